package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning progress dialog with a message, shown while content loads.
 */
public final class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context, CharSequence message) {
        super(context);
        setMessage(message);
        // Indeterminate: it spins without showing an amount.
        setIndeterminate(true);
    }
}
