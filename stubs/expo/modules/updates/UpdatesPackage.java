// Stand-in for expo-updates' UpdatesPackage: it adds nothing here.
package expo.modules.updates;

public class UpdatesPackage implements org.unimodules.core.interfaces.Package {
}
