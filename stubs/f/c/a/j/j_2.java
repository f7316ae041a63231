// Stand-in for com.apollographql.apollo.api.Input under its shrunk name (Apollo Android 2.x); it is a real-named Input too.
package f.c.a.j;

import com.apollographql.apollo.api.Input;

public final class j_2<V> extends Input<V> {
    public final V a;
    public final boolean b;

    public j_2(V value, boolean defined) {
        super(value, defined);
        this.a = value;
        this.b = defined;
    }

    /** fromNullable: the value is sent even when null. */
    public static <V> j_2<V> a(V value) {
        return new j_2<>(value, true);
    }
}
