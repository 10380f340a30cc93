/*
 * Handles the buttons of the restore info panel. The right button submits the restore with the
 * reply values; any other button redraws the screen. Afterwards the screen's dialog reference is
 * always cleared.
 */
package unnamed;

import android.view.View;

import ru.zalvolia.keeper.mobile.R;

final class RestoreClickListener implements View.OnClickListener {

    final RestoreScreen screen;
    final String[] operators;

    RestoreClickListener(RestoreScreen screen, String[] operators) {
        this.screen = screen;
        this.operators = operators;
    }

    @Override
    public final void onClick(final View v) {
        switch (v.getId()) {
            case R.id.button_right:
                screen.submitRestore(operators);
                break;
            default:
                screen.redraw(null);
                break;
        }
        screen.dialog = null;
    }

}
