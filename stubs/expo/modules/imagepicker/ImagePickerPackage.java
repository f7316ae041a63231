// Stand-in for expo-image-picker's ImagePickerPackage: it adds nothing here.
package expo.modules.imagepicker;

public class ImagePickerPackage implements org.unimodules.core.interfaces.Package {
}
