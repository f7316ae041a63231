// Stand-in for com.apollographql.apollo.api.OperationName under its shrunk name (Apollo Android 2.x).
package f.c.a.j;

import com.apollographql.apollo.api.OperationName;

public interface n extends OperationName {
}
