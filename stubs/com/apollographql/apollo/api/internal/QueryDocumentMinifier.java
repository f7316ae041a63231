// Stand-in for com.apollographql.apollo.api.internal.QueryDocumentMinifier (Apollo Android 2.x).
package com.apollographql.apollo.api.internal;

public final class QueryDocumentMinifier {
    private QueryDocumentMinifier() {
    }

    // Each whitespace character with the spaces after it becomes one space.
    public static String minify(String queryDocument) {
        return queryDocument.replaceAll("\\s *", " ");
    }
}
