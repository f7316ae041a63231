// Stand-in for com.apollographql.apollo.api.Operation (Apollo Android 2.x), with only the members the generated classes implement.
package com.apollographql.apollo.api;

import com.apollographql.apollo.api.internal.InputFieldMarshaller;
import com.apollographql.apollo.api.internal.ResponseFieldMapper;
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller;

import java.util.Collections;
import java.util.Map;

import okio.ByteString;

public interface Operation<D extends Operation.Data, T, V extends Operation.Variables> {
    Variables EMPTY_VARIABLES = new Variables();

    String queryDocument();

    V variables();

    ResponseFieldMapper<D> responseFieldMapper();

    T wrapData(D data);

    OperationName name();

    String operationId();

    ByteString composeRequestBody(boolean autoPersistQueries, boolean withQueryDocument,
            ScalarTypeAdapters scalarTypeAdapters);

    interface Data {
        ResponseFieldMarshaller marshaller();
    }

    class Variables {
        public Map<String, Object> valueMap() {
            return Collections.emptyMap();
        }

        public InputFieldMarshaller marshaller() {
            return writer -> { };
        }
    }
}
