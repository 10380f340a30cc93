/*
 * Finishes the given activity when the dialog it listens to is dismissed, so the activity closes
 * together with its dialog.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the widget's menu activity with its dialog.
 */
public final class MenuDismissListener implements DialogInterface.OnDismissListener {
    private final Activity activity;

    public MenuDismissListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
