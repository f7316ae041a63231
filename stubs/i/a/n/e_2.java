// Stand-in for expo-splash-screen's SplashScreenImageResizeMode (shrunk name).
package i.a.n;

public enum e_2 {
    NATIVE
}
