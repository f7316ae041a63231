// Stand-in for com.apollographql.apollo.ApolloCall under its shrunk name (Apollo Android 2.x); it is a real-named ApolloCall too.
package f.c.a;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.exception.ApolloException;

public interface a<T> extends ApolloCall<T> {
    /** enqueue. */
    void a(b<T> callback);

    @Override
    default void enqueue(ApolloCall.Callback<T> callback) {
        a(callback);
    }

    /** ApolloCall.Callback: called on a worker thread. */
    abstract class b<T> {
        public abstract void a(f.c.a.j.p<T> response);

        public abstract void a(ApolloException e);
    }
}
