// Stand-in for expo-updates' package (shrunk name): it adds nothing here.
package i.a.p;

public class j_2 implements l.d.a.j.l_2 {
}
