/*
 * Handles a dialog button press. It closes the dialog, then gives the string values it was built
 * with to the quick-pay phone screen, which opens its operator-choice step.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * "Choice operator" listener.
 * 
 */
final class OperatorChoiceListener implements DialogInterface.OnClickListener {

    final QuickPayPhoneScreen screen;
    final String[] operators;

    OperatorChoiceListener(QuickPayPhoneScreen screen, String[] operators) {
        this.screen = screen;
        this.operators = operators;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        screen.openOperatorScreen(operators);
    }
}
