// Stand-in for com.apollographql.apollo.api.internal.QueryDocumentMinifier under its shrunk name (Apollo Android 2.x).
package f.c.a.j.u;

import com.apollographql.apollo.api.internal.QueryDocumentMinifier;

public final class k_2 {
    private k_2() {
    }

    public static String a(String queryDocument) {
        return QueryDocumentMinifier.minify(queryDocument);
    }
}
