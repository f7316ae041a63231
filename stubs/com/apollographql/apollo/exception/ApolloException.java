// Stand-in for com.apollographql.apollo.exception.ApolloException (Apollo Android 2.x): a failed call.
package com.apollographql.apollo.exception;

public class ApolloException extends Exception {
    public ApolloException(String message) {
        super(message);
    }

    public ApolloException(String message, Throwable cause) {
        super(message, cause);
    }
}
