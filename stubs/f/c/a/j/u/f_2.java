// Stand-in for com.apollographql.apollo.api.internal.InputFieldMarshaller under its shrunk name (Apollo Android 2.x).
package f.c.a.j.u;

import com.apollographql.apollo.api.internal.InputFieldMarshaller;
import com.apollographql.apollo.api.internal.InputFieldWriter;

public interface f_2 extends InputFieldMarshaller {
    void a(g_2 writer);

    @Override
    default void marshal(InputFieldWriter writer) {
        a(writer);
    }
}
