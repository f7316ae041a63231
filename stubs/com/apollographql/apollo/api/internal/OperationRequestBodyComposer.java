// Stand-in for com.apollographql.apollo.api.internal.OperationRequestBodyComposer (Apollo Android 2.x): the JSON request body.
package com.apollographql.apollo.api.internal;

import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.ScalarType;
import com.apollographql.apollo.api.ScalarTypeAdapters;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;

import okio.ByteString;

public final class OperationRequestBodyComposer {
    private OperationRequestBodyComposer() {
    }

    /**
     * Writes {"operationName", "variables", "extensions" (persisted query hash, only with
     * autoPersistQueries), "query" (only with withQueryDocument)}. Variables come from the
     * operation's input marshaller.
     */
    public static ByteString compose(Operation<?, ?, ?> operation, boolean autoPersistQueries,
            boolean withQueryDocument, ScalarTypeAdapters scalarTypeAdapters) {
        JsonObject body = new JsonObject();
        body.addProperty("operationName", operation.name().name());
        JsonObject variables = new JsonObject();
        try {
            operation.variables().marshaller().marshal(new JsonInputWriter(variables));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        body.add("variables", variables);
        if (autoPersistQueries) {
            JsonObject persistedQuery = new JsonObject();
            persistedQuery.addProperty("version", 1);
            persistedQuery.addProperty("sha256Hash", operation.operationId());
            JsonObject extensions = new JsonObject();
            extensions.add("persistedQuery", persistedQuery);
            body.add("extensions", extensions);
        }
        if (withQueryDocument) {
            body.addProperty("query", operation.queryDocument());
        }
        return ByteString.encodeUtf8(body.toString());
    }

    /** A defined null is written as JSON null, custom scalars as strings. */
    private static final class JsonInputWriter implements InputFieldWriter {
        private final JsonObject json;

        JsonInputWriter(JsonObject json) {
            this.json = json;
        }

        @Override
        public void writeString(String fieldName, String value) {
            json.addProperty(fieldName, value);
        }

        @Override
        public void writeBoolean(String fieldName, Boolean value) {
            json.addProperty(fieldName, value);
        }

        @Override
        public void writeCustom(String fieldName, ScalarType scalarType, Object value) {
            // The scalar type and compose's adapters are ignored and toString() is sent, where
            // Apollo encodes custom scalars through ScalarTypeAdapters.
            json.addProperty(fieldName, value != null ? value.toString() : null);
        }

        @Override
        public void writeObject(String fieldName, InputFieldMarshaller marshaller) throws IOException {
            if (marshaller == null) {
                json.add(fieldName, JsonNull.INSTANCE);
                return;
            }
            JsonObject object = new JsonObject();
            marshaller.marshal(new JsonInputWriter(object));
            json.add(fieldName, object);
        }
    }
}
