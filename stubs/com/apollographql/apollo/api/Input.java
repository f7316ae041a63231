// Stand-in for com.apollographql.apollo.api.Input (Apollo Android 2.x): an optional variable value.
package com.apollographql.apollo.api;

public class Input<V> {
    public final V value;
    public final boolean defined;

    public Input(V value, boolean defined) {
        this.value = value;
        this.defined = defined;
    }

    /** The value is sent even when null. */
    public static <V> Input<V> fromNullable(V value) {
        return new Input<>(value, true);
    }
}
