// Stand-in for com.apollographql.apollo.api.InputType under its shrunk name (Apollo Android 2.x).
package f.c.a.j;

public interface k_2 {
    f.c.a.j.u.f_2 a();
}
