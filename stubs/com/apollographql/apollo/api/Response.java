// Stand-in for com.apollographql.apollo.api.Response (Apollo Android 2.x): the operation's wrapped data.
package com.apollographql.apollo.api;

public class Response<T> {
    private final T data;

    public Response(T data) {
        this.data = data;
    }

    public T data() {
        return data;
    }
}
