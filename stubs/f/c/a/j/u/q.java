// Stand-in for com.apollographql.apollo.api.internal.UnmodifiableMapBuilder under its shrunk name (Apollo Android 2.x).
package f.c.a.j.u;

import com.apollographql.apollo.api.internal.UnmodifiableMapBuilder;

import java.util.Map;

public final class q<K, V> extends UnmodifiableMapBuilder<K, V> {
    public q(int initialCapacity) {
        super(initialCapacity);
    }

    public q<K, V> a(K key, V value) {
        put(key, value);
        return this;
    }

    public Map<K, V> a() {
        return build();
    }
}
