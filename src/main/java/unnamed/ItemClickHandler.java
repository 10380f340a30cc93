/*
 * When a row in the picker's source list is clicked, closes that dialog and asks the picker to
 * load choices for that position, passing the row's text as the title.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

final class ItemClickHandler implements AdapterView.OnItemClickListener {

	final PhonePickerDialog picker;
	final Context context;

	ItemClickHandler(PhonePickerDialog dialog, Context ctx) {
		this.picker = dialog;
		this.context = ctx;
	}

	@Override
	public final void onItemClick(AdapterView av, View v, int pos, long id) {
		picker.dialog.dismiss();
		picker.loadChoices(context, pos, av.getItemAtPosition(
				pos).toString());
	}
}
