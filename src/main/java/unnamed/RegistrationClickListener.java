/*
 * Handles the buttons of the registration info panel. The right button submits registration with
 * the reply values; any other button redraws the screen. In both cases the screen's dialog
 * reference is cleared.
 */
package unnamed;

import android.view.View;

import ru.zalvolia.keeper.mobile.R;

final class RegistrationClickListener implements View.OnClickListener {

    final RegistrationScreen screen;
    final String[] operators;

    RegistrationClickListener(RegistrationScreen args_screen, String[] args_operators) {
        this.screen = args_screen;
        this.operators = args_operators;
    }

    @Override
    public final void onClick(final View v) {
        switch (v.getId()) {
            case R.id.button_right:
                screen.submitRegistration(operators);
                break;
            default:
                screen.redraw(null);
                break;
        }
        screen.dialog = null;
    }
}
