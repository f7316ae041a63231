// Stand-in for com.apollographql.apollo.api.Operation under its shrunk name (Apollo Android 2.x).
package f.c.a.j;

import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.ScalarTypeAdapters;
import com.apollographql.apollo.api.internal.InputFieldMarshaller;
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer;
import com.apollographql.apollo.api.internal.ResponseFieldMapper;
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller;

import java.util.Collections;
import java.util.Map;

import okio.ByteString;

public interface m<D extends m.b, T, V extends m.c> {
    /** Operation.EMPTY_VARIABLES. */
    c a_4 = new c();

    /** operationId. */
    String a();

    /** queryDocument. */
    String c();

    /** variables. */
    V d();

    /** responseFieldMapper. */
    f.c.a.j.u.m<D> b();

    /** wrapData. */
    T a(D data);

    n name();

    /** composeRequestBody. */
    k.i_2 a(boolean autoPersistQueries, boolean withQueryDocument, s scalarTypeAdapters);

    /**
     * The same operation under the real-named API, which the client runs. (Raw implementers could
     * not inherit Operation itself: their erased wrapData would not match.)
     */
    static <D extends b, T, V extends c> Operation<D, T, V> operation(m<D, T, V> operation) {
        return new Operation<D, T, V>() {
            @Override
            public String queryDocument() {
                return operation.c();
            }

            @Override
            public V variables() {
                return operation.d();
            }

            @Override
            public ResponseFieldMapper<D> responseFieldMapper() {
                return operation.b();
            }

            @Override
            public T wrapData(D data) {
                return operation.a(data);
            }

            @Override
            public OperationName name() {
                return operation.name();
            }

            @Override
            public String operationId() {
                return operation.a();
            }

            @Override
            public ByteString composeRequestBody(boolean autoPersistQueries, boolean withQueryDocument,
                    ScalarTypeAdapters scalarTypeAdapters) {
                return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
                        scalarTypeAdapters);
            }
        };
    }

    /** Operation.Data. */
    interface b extends Operation.Data {
        f.c.a.j.u.n a();

        @Override
        default ResponseFieldMarshaller marshaller() {
            return a();
        }
    }

    /** Operation.Variables. */
    class c extends Operation.Variables {
        public f.c.a.j.u.f_2 a() {
            return writer -> { };
        }

        public Map<String, Object> b() {
            return Collections.emptyMap();
        }

        @Override
        public InputFieldMarshaller marshaller() {
            return a();
        }
    }
}
