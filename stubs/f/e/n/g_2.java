// Stand-in for React Native's autolinked PackageList (shrunk name): no library here links a package.
package f.e.n;

import java.util.ArrayList;

public class g_2 {
    public g_2(u reactNativeHost) {
    }

    public ArrayList<v> a() {
        return new ArrayList<>();
    }
}
