// Stand-in for expo-splash-screen's SplashScreenPackage: it adds nothing here.
package expo.modules.splashscreen;

public class SplashScreenPackage implements org.unimodules.core.interfaces.Package {
}
