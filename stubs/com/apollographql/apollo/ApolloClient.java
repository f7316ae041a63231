// Stand-in for com.apollographql.apollo.ApolloClient (Apollo Android 2.x): POSTs operations as JSON over HttpURLConnection.
package com.apollographql.apollo;

import android.util.Log;

import com.apollographql.apollo.api.Mutation;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ScalarTypeAdapters;
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer;
import com.apollographql.apollo.api.internal.ResponseReader;
import com.apollographql.apollo.exception.ApolloException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApolloClient {
    private static final ExecutorService DISPATCHER = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Apollo Dispatcher");
        thread.setDaemon(true);
        return thread;
    });

    private final String serverUrl;
    private final Map<String, String> headers;

    ApolloClient(String serverUrl, Map<String, String> headers) {
        this.serverUrl = serverUrl;
        this.headers = headers;
    }

    public static Builder builder() {
        return new Builder();
    }

    public <D extends Operation.Data, T, V extends Operation.Variables> ApolloCall<T> query(Query<D, T, V> query) {
        return call(query);
    }

    public <D extends Operation.Data, T, V extends Operation.Variables> ApolloCall<T> mutate(Mutation<D, T, V> mutation) {
        return call(mutation);
    }

    /** The call runs when enqueued, and calls back on a worker thread. */
    private <D extends Operation.Data, T> ApolloCall<T> call(Operation<D, T, ?> operation) {
        return callback -> DISPATCHER.execute(() -> execute(operation, callback));
    }

    private <D extends Operation.Data, T> void execute(Operation<D, T, ?> operation, ApolloCall.Callback<T> callback) {
        T data;
        try {
            JsonObject json = post(operation);
            data = json == null ? null : operation.wrapData(operation.responseFieldMapper().map(new JsonResponseReader(json)));
        } catch (ApolloException e) {
            callback.onFailure(e);
            return;
        } catch (RuntimeException e) {
            // Parse failures reach the callback as a plain ApolloException, where Apollo uses its
            // ApolloParseException subclass.
            callback.onFailure(new ApolloException("Failed to parse http response", e));
            return;
        }
        // Only the wrapped data is kept: GraphQL errors are just logged in post, unlike Apollo,
        // whose Response also carries the errors list.
        callback.onResponse(new Response<>(data));
    }

    /** Returns the response's "data", null for errors without data; a network or HTTP error fails the call. */
    private JsonObject post(Operation<?, ?, ?> operation) throws ApolloException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                OperationRequestBodyComposer.compose(operation, false, true, ScalarTypeAdapters.DEFAULT).write(out);
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                // A non-2xx status gives a plain ApolloException, where Apollo throws
                // ApolloHttpException with the code and raw response.
                throw new ApolloException("HTTP " + code + " " + connection.getResponseMessage());
            }
            JsonObject response;
            try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                response = JsonParser.parseReader(in).getAsJsonObject();
            }
            JsonElement data = response.get("data");
            if (data == null || data.isJsonNull()) {
                Log.w("ApolloClient", "No data, errors: " + response.get("errors"));
                return null;
            }
            return data.getAsJsonObject();
        } catch (IOException e) {
            throw new ApolloException("Failed to execute http call", e);
        }
    }

    /** A reader over a JSON object; an ID is read as its string. */
    private static final class JsonResponseReader implements ResponseReader {
        private final JsonObject json;

        JsonResponseReader(JsonObject json) {
            this.json = json;
        }

        private JsonElement value(ResponseField field) {
            JsonElement value = json.get(field.responseName);
            return value == null || value.isJsonNull() ? null : value;
        }

        @Override
        public String readString(ResponseField field) {
            JsonElement value = value(field);
            return value != null ? value.getAsString() : null;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T readCustomType(ResponseField.CustomTypeField field) {
            // The raw JSON string is returned with no scalar adapter, unlike Apollo, which
            // converts custom scalars through its type adapters.
            return (T) readString(field);
        }

        @Override
        public Boolean readBoolean(ResponseField field) {
            JsonElement value = value(field);
            return value != null ? value.getAsBoolean() : null;
        }

        @Override
        public <T> T readObject(ResponseField field, ObjectReader<T> objectReader) {
            JsonElement value = value(field);
            return value != null ? objectReader.read(new JsonResponseReader(value.getAsJsonObject())) : null;
        }

        @Override
        public <T> List<T> readList(ResponseField field, ListReader<T> listReader) {
            JsonElement value = value(field);
            if (value == null) {
                return null;
            }
            List<T> items = new ArrayList<>();
            for (JsonElement item : value.getAsJsonArray()) {
                items.add(listReader.read(new ListItemReader() {
                    @Override
                    public <I> I readObject(ObjectReader<I> objectReader) {
                        return objectReader.read(new JsonResponseReader(item.getAsJsonObject()));
                    }
                }));
            }
            return items;
        }
    }

    public static final class Builder {
        private String serverUrl;
        private final Map<String, String> headers = new LinkedHashMap<>();

        Builder() {
        }

        public Builder serverUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public ApolloClient build() {
            // serverUrl is not checked, unlike Apollo, whose build() fails on a null server URL;
            // here a missing URL only fails once a call runs.
            return new ApolloClient(serverUrl, new LinkedHashMap<>(headers));
        }
    }
}
