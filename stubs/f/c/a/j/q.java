// Stand-in for com.apollographql.apollo.api.ResponseField under its shrunk name (Apollo Android 2.x); it is a real-named ResponseField too.
package f.c.a.j;

import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ScalarType;

import java.util.List;
import java.util.Map;

public class q extends ResponseField {
    q(String responseName) {
        super(responseName);
    }

    /** forString. */
    public static q d(String responseName, String fieldName, Map<String, Object> arguments, boolean optional,
            List<?> conditions) {
        return new q(responseName);
    }

    /** forBoolean. */
    public static q a(String responseName, String fieldName, Map<String, Object> arguments, boolean optional,
            List<?> conditions) {
        return new q(responseName);
    }

    /** forCustomType. */
    public static d_2 a(String responseName, String fieldName, Map<String, Object> arguments, boolean optional,
            ScalarType scalarType, List<?> conditions) {
        return new d_2(responseName);
    }

    /** forList. */
    public static q b(String responseName, String fieldName, Map<String, Object> arguments, boolean optional,
            List<?> conditions) {
        return new q(responseName);
    }

    /** forObject. */
    public static q c(String responseName, String fieldName, Map<String, Object> arguments, boolean optional,
            List<?> conditions) {
        return new q(responseName);
    }

    /** ResponseField.CustomTypeField. */
    public static final class d_2 extends q {
        d_2(String responseName) {
            super(responseName);
        }
    }
}
