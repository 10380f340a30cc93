/*
 * Dismisses the dialog shown after the restore SMS is sent and returns the restore screen to its
 * parent.
 */
package unnamed;

import android.content.DialogInterface;

final class RestoreRetryListener implements DialogInterface.OnClickListener {

    final RestoreScreen screen;

    RestoreRetryListener(RestoreScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        screen.returnToParent();
    }
}
