package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard; with no view given, the window's focused view is used.
 */
public final class Keyboard {
    public static void hide(Activity activity, View view) {
        if (view == null)
            view = activity.getCurrentFocus();
        // With no view and no focused view there is no window token, and nothing is done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
