// Stand-in for React Native's ReactRootView (shrunk name): the view the JS app would draw into.
package f.e.n;

import android.content.Context;
import android.widget.FrameLayout;

public class y extends FrameLayout {
    public y(Context context) {
        super(context);
    }
}
