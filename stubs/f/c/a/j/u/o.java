// Stand-in for com.apollographql.apollo.api.internal.ResponseReader under its shrunk name (Apollo Android 2.x).
package f.c.a.j.u;

import java.util.List;

public interface o {
    String b(f.c.a.j.q field);

    Boolean a(f.c.a.j.q field);

    <T> T a(f.c.a.j.q.d_2 field);

    <T> T a(f.c.a.j.q field, c<T> objectReader);

    <T> List<T> a(f.c.a.j.q field, b<T> listReader);

    interface c<T> {
        T a(o reader);
    }

    interface b<T> {
        T a(a listItemReader);
    }

    interface a {
        <T> T a(c<T> objectReader);
    }
}
