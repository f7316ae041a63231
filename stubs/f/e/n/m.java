// Stand-in for React Native's ReactActivity (shrunk name): an activity run by its ReactActivityDelegate.
package f.e.n;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class m extends AppCompatActivity {
    private final n mDelegate;

    protected m() {
        mDelegate = s();
    }

    /** getMainComponentName */
    protected String t() {
        return null;
    }

    /** createReactActivityDelegate */
    protected n s() {
        return new n(this, t());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDelegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDelegate.onDestroy();
    }
}
