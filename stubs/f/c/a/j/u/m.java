// Stand-in for com.apollographql.apollo.api.internal.ResponseFieldMapper under its shrunk name (Apollo Android 2.x).
package f.c.a.j.u;

import com.apollographql.apollo.api.internal.ResponseFieldMapper;
import com.apollographql.apollo.api.internal.ResponseReader;

public interface m<T> extends ResponseFieldMapper<T> {
    T a(o reader);

    @Override
    default T map(ResponseReader reader) {
        return a(reader);
    }
}
