// Stand-in for com.apollographql.apollo.api.ScalarTypeAdapters under its shrunk name (Apollo Android 2.x).
package f.c.a.j;

import com.apollographql.apollo.api.ScalarTypeAdapters;

public class s extends ScalarTypeAdapters {
}
