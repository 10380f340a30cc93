/*
 * Dismisses the dialog shown after the registration SMS is sent, then returns the registration
 * screen to its parent.
 */
package unnamed;

import android.content.DialogInterface;

final class RegistrationRetryListener implements DialogInterface.OnClickListener {

    final RegistrationScreen screen;

    RegistrationRetryListener(RegistrationScreen args_screen) {
        this.screen = args_screen;
    }

    @Override
    public final void onClick(DialogInterface dialog, int clicked_item) {
        dialog.dismiss();
        screen.returnToParent();
    }
}
