/*
 * Builds and shows the app's alert dialogs in the app's dialog theme. Every overload ends in the
 * six-argument show: message resources are turned into text first, and the shorter forms fill in a
 * null listener and the OK button set.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import ru.zalvolia.keeper.mobile.R;

/**
 * Alert dialogs of the app. The last int is the button set: 6 asks yes or no, anything else
 * shows a single OK. Without a listener a button only closes the dialog.
 */
public final class DialogHelper {
    /**
     * Any value other than BUTTONS_YES_NO, this one included, gives the single OK button.
     */
    public static final int BUTTONS_OK = 1;
    public static final int BUTTONS_YES_NO = 6;

    public static AlertDialog show(Context context, int title, CharSequence message, int icon,
                                   DialogInterface.OnClickListener listener, int buttons) {
        // setCancelable(false) stops Back from closing the dialog, so one of its buttons is the
        // only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style._AlertDialogTheme)
                .setTitle(title).setMessage(message).setIcon(icon).setCancelable(false);
        // With no listener a default one just dismisses the dialog. Yes and no share one listener,
        // so a caller tells them apart by the which argument, positive or negative.
        DialogInterface.OnClickListener l = listener != null ? listener : new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        if (buttons == BUTTONS_YES_NO) {
            builder.setPositiveButton(R.string.yes_button_text, l);
            builder.setNegativeButton(R.string.no_button_text, l);
        } else {
            builder.setPositiveButton(R.string.ok_button_text, l);
        }
        // builder.show() creates and displays the dialog in one step. Only this overload returns
        // it; the others drop it.
        return builder.show();
    }

    public static void show(Context context, int title, CharSequence message, int icon, DialogInterface.OnClickListener listener) {
        show(context, title, message, icon, listener, BUTTONS_OK);
    }

    public static void show(Context context, int title, int message, int icon, DialogInterface.OnClickListener listener, int buttons) {
        show(context, title, context.getText(message), icon, listener, buttons);
    }

    public static void show(Context context, int title, int message, int icon, DialogInterface.OnClickListener listener) {
        show(context, title, context.getText(message), icon, listener, BUTTONS_OK);
    }

    public static void show(Context context, int title, CharSequence message, int icon) {
        show(context, title, message, icon, null, BUTTONS_OK);
    }

    public static void show(Context context, int title, int message, int icon) {
        show(context, title, context.getText(message), icon, null, BUTTONS_OK);
    }
}
