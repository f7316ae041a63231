// Stand-in for React Native's ReactApplication (shrunk name): an Application that has a ReactNativeHost.
package f.e.n;

public interface p {
    u a();
}
