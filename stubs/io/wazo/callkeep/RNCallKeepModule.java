// Stand-in for react-native-callkeep's RNCallKeepModule (its JS side is not part of this project).
package io.wazo.callkeep;

public class RNCallKeepModule {
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
