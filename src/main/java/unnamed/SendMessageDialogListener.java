/*
 * Dialog click handler that, for any button, asks the owning SendMessageScreen to move on to its
 * next screen.
 */
package unnamed;

import android.content.DialogInterface;

final class SendMessageDialogListener implements DialogInterface.OnClickListener {
     final SendMessageScreen screen;

    SendMessageDialogListener( SendMessageScreen owner) {
        this.screen = owner;
    }

    @Override
    public final void onClick( DialogInterface dialog, int which) {
        screen.openNextScreen();
    }
}
