// Stand-in for com.apollographql.apollo.api.OperationName (Apollo Android 2.x).
package com.apollographql.apollo.api;

public interface OperationName {
    String name();
}
