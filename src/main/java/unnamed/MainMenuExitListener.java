/*
 * Dismisses the exit dialog and, only when the positive button was pressed, leaves the menu screen
 * through goBackWithCode(2).
 */
package unnamed;

import android.content.DialogInterface;

final class MainMenuExitListener implements DialogInterface.OnClickListener {

    final ResultForm screen;

    MainMenuExitListener(ResultForm screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        if (DialogInterface.BUTTON_POSITIVE == which) {
            screen.goBackWithCode(2);
        }
    }
}
