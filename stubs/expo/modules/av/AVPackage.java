// Stand-in for expo-av's AVPackage: it adds nothing here.
package expo.modules.av;

public class AVPackage implements org.unimodules.core.interfaces.Package {
}
