// Stand-in for com.apollographql.apollo.api.internal.ResponseFieldMapper (Apollo Android 2.x).
package com.apollographql.apollo.api.internal;

public interface ResponseFieldMapper<T> {
    T map(ResponseReader reader);
}
