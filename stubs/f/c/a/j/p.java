// Stand-in for com.apollographql.apollo.api.Response under its shrunk name (Apollo Android 2.x); it is a real-named Response too.
package f.c.a.j;

import com.apollographql.apollo.api.Response;

public class p<T> extends Response<T> {
    public p(T data) {
        super(data);
    }

    public T a() {
        return data();
    }
}
