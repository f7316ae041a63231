// Stand-in for com.apollographql.apollo.api.ScalarType (Apollo Android 2.x): a GraphQL custom scalar and its Java class.
package com.apollographql.apollo.api;

public interface ScalarType {
    String typeName();

    String className();
}
