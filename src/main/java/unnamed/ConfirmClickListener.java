package unnamed;

import android.view.View;

import ru.zalvolia.keeper.mobile.R;

final class ConfirmClickListener implements View.OnClickListener {
    final TransferToMobilePanel screen;

    /**
     * The listener is built for one panel and calls back into that panel only.
     */
    ConfirmClickListener(TransferToMobilePanel screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(View v) {
        // The screen is redrawn first, so every button press ends up the same way.
        screen.redraw(null);
        switch (v.getId()) {
            case R.id.button_right:
                screen.approveContact(screen.confirmPanel.payload.toString());
                break;
        }
        // This is cleared after either button, so a confirmation panel is used for only one
        // decision.
        screen.confirmPanel = null;
    }
}
