// Stand-in for com.apollographql.apollo.api.Mutation under its shrunk name (Apollo Android 2.x).
package f.c.a.j;

public interface l_2<D extends m.b, T, V extends m.c> extends m<D, T, V> {
}
