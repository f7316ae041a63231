// Stand-in for com.apollographql.apollo.ApolloCall (Apollo Android 2.x).
package com.apollographql.apollo;

import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;

import org.jetbrains.annotations.NotNull;

public interface ApolloCall<T> {
    void enqueue(Callback<T> callback);

    /** Called on a worker thread. */
    abstract class Callback<T> {
        public abstract void onResponse(@NotNull Response<T> response);

        public abstract void onFailure(@NotNull ApolloException e);
    }
}
