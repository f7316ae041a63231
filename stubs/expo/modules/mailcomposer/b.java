// Stand-in for expo-mail-composer's package (shrunk name): it adds nothing here.
package expo.modules.mailcomposer;

public class b implements l.d.a.j.l_2 {
}
