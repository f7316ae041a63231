// Stand-in for expo-file-system's package (shrunk name): it adds nothing here.
package expo.modules.filesystem;

public class c implements l.d.a.j.l_2 {
}
