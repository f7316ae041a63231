// Stand-in for React Native's ReactNativeHost (shrunk name): holds the app's one ReactInstanceManager.
package f.e.n;

import android.app.Application;

import com.facebook.react.bridge.JSIModulePackage;

import java.util.List;

public abstract class u {
    private final Application mApplication;
    private r mReactInstanceManager;

    protected u(Application application) {
        mApplication = application;
    }

    /** getReactInstanceManager */
    public synchronized r h() {
        if (mReactInstanceManager == null) {
            mReactInstanceManager = new r(mApplication, this);
        }
        return mReactInstanceManager;
    }

    /** getJSMainModuleName */
    protected String e() {
        return "index.android";
    }

    /** getUseDeveloperSupport */
    public abstract boolean k();

    /** getPackages */
    protected abstract List<v> g();

    /** getJSBundleFile */
    protected String b() {
        return null;
    }

    /** getBundleAssetName */
    protected String c() {
        return "index.android.bundle";
    }

    /** getJSIModulePackage */
    protected JSIModulePackage d() {
        return null;
    }
}
