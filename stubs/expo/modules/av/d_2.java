// Stand-in for expo-av's package (shrunk name): it adds nothing here.
package expo.modules.av;

public class d_2 implements l.d.a.j.l_2 {
}
