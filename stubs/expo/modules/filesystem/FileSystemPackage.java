// Stand-in for expo-file-system's FileSystemPackage: it adds nothing here.
package expo.modules.filesystem;

public class FileSystemPackage implements org.unimodules.core.interfaces.Package {
}
