// Stand-in for com.apollographql.apollo.api.internal.ResponseFieldMarshaller under its shrunk name (Apollo Android 2.x).
package f.c.a.j.u;

import com.apollographql.apollo.api.internal.ResponseFieldMarshaller;
import com.apollographql.apollo.api.internal.ResponseWriter;

public interface n extends ResponseFieldMarshaller {
    void a(p writer);

    @Override
    default void marshal(ResponseWriter writer) {
        a(writer);
    }
}
