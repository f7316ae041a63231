// Stand-in for com.apollographql.apollo.api.internal.ResponseFieldMarshaller (Apollo Android 2.x).
package com.apollographql.apollo.api.internal;

public interface ResponseFieldMarshaller {
    void marshal(ResponseWriter writer);
}
