// Stand-in for com.apollographql.apollo.api.internal.InputFieldWriter (Apollo Android 2.x).
package com.apollographql.apollo.api.internal;

import com.apollographql.apollo.api.ScalarType;

import java.io.IOException;

public interface InputFieldWriter {
    /**
     * Apollo's version also writes numbers, lists and maps.
     */
    void writeString(String fieldName, String value) throws IOException;

    void writeBoolean(String fieldName, Boolean value) throws IOException;

    void writeCustom(String fieldName, ScalarType scalarType, Object value) throws IOException;

    void writeObject(String fieldName, InputFieldMarshaller marshaller) throws IOException;
}
