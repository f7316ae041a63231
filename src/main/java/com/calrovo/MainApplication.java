/*
 * Process-wide setup. onCreate stores the application context in the static appContext and then
 * initializes native library loading, Branch, Expo updates, notification channels, analytics
 * identity and two broadcast receivers. The ReactNativeHost turns developer support off and adds
 * the Expo module registry plus the app's four native packages to the autolinked list. It takes
 * the JS bundle file and asset name from UpdatesController.
 */
package com.calrovo;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JSIModulePackage;
import com.facebook.soloader.SoLoader;
import com.calrovo.modules.ModuleRegistry;
import com.calrovo.receivers.ConnectivityReceiver;
import com.calrovo.utils.Analytics;
import com.calrovo.utils.NotificationHelper;
import com.calrovo.utils.SessionReader;
import com.swmansion.reanimated.ReanimatedJSIModulePackage;

import expo.modules.updates.UpdatesController;

import io.branch.rnbranch.RNBranchModule;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.unimodules.adapters.react.ModuleRegistryAdapter;
import org.unimodules.adapters.react.ReactModuleRegistryProvider;

public class MainApplication extends Application implements ReactApplication {
  /**
   * Assigned at the top of onCreate; getAppContext returns null before that runs.
   */
  private static Context appContext;

  public static Context getAppContext() {
    return appContext;
  }

  /**
   * Expo's module registry, built once when the field is initialized and handed to React as a
   * package in getPackages.
   */
  private final ReactModuleRegistryProvider moduleRegistryProvider = new ReactModuleRegistryProvider(new ModuleRegistry().getModules(), null);

  private final ReactNativeHost reactNativeHost = new ReactNativeHost(
      this) {

    @Override
    protected String getJSMainModuleName() {
      return "index";
    }

    @Override
    public boolean getUseDeveloperSupport() {
      return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      // Starts with the autolinked packages, then appends the packages that are registered by
      // hand.
      List<ReactPackage> packages = new PackageList(this).getPackages();

      packages.add(new ModuleRegistryAdapter(moduleRegistryProvider));
      packages.add(new RallyOverlayPackage());
      packages.add(new RallyVoicePackage());
      packages.add(new NotificationsPackage());
      packages.add(new AppUpdatePackage());

      return packages;
    }

    @Override
    protected String getJSBundleFile() {
      // UpdatesController must already have been initialized in onCreate by the time React asks
      // for the bundle location.
      return UpdatesController.getInstance().getLaunchAssetFile();
    }

    @Override
    protected String getBundleAssetName() {
      return UpdatesController.getInstance().getBundleAssetName();
    }

    @Override
    protected JSIModulePackage getJSIModulePackage() {
      return new ReanimatedJSIModulePackage();
    }
  };

  /**
   * Listens for connectivity-change broadcasts through the application context for the life of the
   * process.
   */
  private void registerConnectivityReceiver() {
    IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    registerReceiver(connectivityReceiver, intentFilter);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Set first, because the modules and helpers initialized below read it through getAppContext.
    MainApplication.appContext = getApplicationContext();

    // SoLoader must be initialized before any React Native native library is loaded.
    SoLoader.init(this, /* native exopackage */ false);
    RNBranchModule.getAutoInstance(this);
    UpdatesController.initialize(this);
    NotificationHelper.createNotificationChannels(this);

    // The session's user id is used both as the overlay module's userId and as the analytics user
    // id.
    String deviceId = SessionReader.getUserId();
    String testBucket = SessionReader.getBucket();
    RallyOverlayModule.userId = deviceId;
    Analytics.init();
    Analytics.setUserId(deviceId);
    RallyOverlayModule.registerGameInstallReceiver();
    registerConnectivityReceiver();

    // The test bucket becomes the "Bucket" user property only when one is stored; a JSONException
    // skips the property and does not stop startup.
    if (testBucket != null) {
      JSONObject properties = new JSONObject();
      try {
        properties.put("Bucket", JSONObject.wrap(testBucket));
        Analytics.setUserProperties(properties);
      } catch (JSONException err) {

      }
    }

    setupDebugTools(this, getReactNativeHost().getReactInstanceManager());
  }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }

  private static void setupDebugTools(Context context, ReactInstanceManager reactInstanceManager) {
  }
}
