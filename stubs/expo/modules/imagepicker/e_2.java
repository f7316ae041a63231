// Stand-in for expo-image-picker's package (shrunk name): it adds nothing here.
package expo.modules.imagepicker;

public class e_2 implements l.d.a.j.l_2 {
}
