// Stand-in for expo-updates' UpdatesController: there is no downloaded bundle.
package expo.modules.updates;

import android.content.Context;

public class UpdatesController {
    private static final UpdatesController sInstance = new UpdatesController();

    public static void initialize(Context context) {
    }

    public static UpdatesController getInstance() {
        return sInstance;
    }

    /**
     * Always null here; expo-updates gives the launch bundle's file path.
     */
    public String getLaunchAssetFile() {
        return null;
    }

    public String getBundleAssetName() {
        return null;
    }
}
