// Stand-in for React Native's JSIModulePackage (the host runs no JS here, so it has no members).
package com.facebook.react.bridge;

public interface JSIModulePackage {
}
