// Stand-in for com.apollographql.apollo.api.ScalarTypeAdapters (Apollo Android 2.x); custom scalars are sent as their string form.
package com.apollographql.apollo.api;

public class ScalarTypeAdapters {
    public static final ScalarTypeAdapters DEFAULT = new ScalarTypeAdapters();
}
