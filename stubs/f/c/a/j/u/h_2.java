// Stand-in for com.apollographql.apollo.api.internal.OperationRequestBodyComposer under its shrunk name (Apollo Android 2.x).
package f.c.a.j.u;

import com.apollographql.apollo.api.internal.OperationRequestBodyComposer;

public final class h_2 {
    private h_2() {
    }

    public static k.i_2 a(f.c.a.j.m<?, ?, ?> operation, boolean autoPersistQueries, boolean withQueryDocument,
            f.c.a.j.s scalarTypeAdapters) {
        return new k.i_2(OperationRequestBodyComposer.compose(f.c.a.j.m.operation(operation), autoPersistQueries,
                withQueryDocument, scalarTypeAdapters));
    }
}
