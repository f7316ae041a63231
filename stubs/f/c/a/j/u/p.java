// Stand-in for com.apollographql.apollo.api.internal.ResponseWriter under its shrunk name (Apollo Android 2.x).
package f.c.a.j.u;

import java.util.List;

public interface p {
    void a(f.c.a.j.q field, String value);

    void a(f.c.a.j.q field, Boolean value);

    void a(f.c.a.j.q.d_2 field, Object value);

    void a(f.c.a.j.q field, n marshaller);

    <T> void a(f.c.a.j.q field, List<T> values, b<T> listWriter);

    interface b<T> {
        void a(List<T> items, a listItemWriter);
    }

    interface a {
        void a(n marshaller);
    }
}
