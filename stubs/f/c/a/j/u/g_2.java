// Stand-in for com.apollographql.apollo.api.internal.InputFieldWriter under its shrunk name (Apollo Android 2.x).
package f.c.a.j.u;

import com.apollographql.apollo.api.ScalarType;

public interface g_2 {
    void a(String fieldName, String value);

    void a(String fieldName, Boolean value);

    void a(String fieldName, ScalarType scalarType, Object value);

    void a(String fieldName, f_2 marshaller);
}
