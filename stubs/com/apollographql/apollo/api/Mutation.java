// Stand-in for com.apollographql.apollo.api.Mutation (Apollo Android 2.x).
package com.apollographql.apollo.api;

public interface Mutation<D extends Operation.Data, T, V extends Operation.Variables> extends Operation<D, T, V> {
}
