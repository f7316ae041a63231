// Stand-in for com.apollographql.apollo.ApolloCall (Apollo Android 2.x); its callback is also the shrunk f.c.a.a.b.
package com.apollographql.apollo;

import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;

import org.jetbrains.annotations.NotNull;

public interface ApolloCall<T> {
    void enqueue(Callback<T> callback);

    /** Called on a worker thread. */
    abstract class Callback<T> extends f.c.a.a.b<T> {
        public abstract void onResponse(@NotNull Response<T> response);

        public abstract void onFailure(@NotNull ApolloException e);

        @Override
        public final void a(f.c.a.j.p<T> response) {
            onResponse(response);
        }

        @Override
        public final void a(ApolloException e) {
            onFailure(e);
        }
    }
}
