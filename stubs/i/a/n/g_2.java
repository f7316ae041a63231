// Stand-in for expo-splash-screen's package (shrunk name): it adds nothing here.
package i.a.n;

public class g_2 implements l.d.a.j.l_2 {
}
