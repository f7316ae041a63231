// Stand-in for expo-splash-screen's SplashScreenImageResizeMode.
package expo.modules.splashscreen;

public enum SplashScreenImageResizeMode {
    NATIVE
}
