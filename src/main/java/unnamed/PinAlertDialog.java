/*
 * Themed alert dialog owned by a PinDialog. After super.onCreate, AlertDialog's buttons exist, so
 * onCreate then calls owner.configureButtons to wire them.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import ru.zalvolia.keeper.mobile.R;

final class PinAlertDialog extends ThemedAlertDialog
{
        final PinDialog owner;

        PinAlertDialog(PinDialog pinDialog, Context context, int i)
        {
            super(context, R.style._AlertDialogTheme);
            owner = pinDialog;
        }
        
        @Override
        protected final void onCreate(Bundle savedState)
        {
            super.onCreate(savedState);
            owner.configureButtons();
        }
}
