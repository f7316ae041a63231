// Stand-in for com.apollographql.apollo.api.InputType (Apollo Android 2.x).
package com.apollographql.apollo.api;

import com.apollographql.apollo.api.internal.InputFieldMarshaller;

public interface InputType {
    InputFieldMarshaller marshaller();
}
