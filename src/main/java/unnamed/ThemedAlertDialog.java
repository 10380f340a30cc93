/*
 * AlertDialog that takes an explicit theme resource id in its constructor.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

public class ThemedAlertDialog extends AlertDialog {

	public ThemedAlertDialog(Context context, int theme) {
		super(context, theme);
	}

}
