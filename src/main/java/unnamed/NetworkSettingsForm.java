/*
 * Lets the user pick a connection protocol and keeps it only if a request over it succeeds. The
 * right button, with a changed choice, applies it with setConnectionType(..., false) and sends a
 * "balprop;" request. On success, onResult stores the choice with true, restarts message checking
 * if it is running, and shows a confirmation whose button leaves the form. On failure, onResult
 * restores the saved index in both the settings and the spinner.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import ru.zalvolia.keeper.mobile.CheckMessages;
import ru.zalvolia.keeper.mobile.R;

public final class NetworkSettingsForm
extends BaseScreen implements	DialogInterface.OnClickListener, View.OnClickListener, ResultCallback
{
	/**
	 * Protocol index in effect when the form opened. It is the fallback after a failed request and
	 * the baseline for detecting a change.
	 */
	private final int savedProtocolIndex;

	public NetworkSettingsForm(Activity activity)
	{
		super(R.layout.input_form, activity);
		setTitleRes(R.string.t_214);

		View pageView = BaseScreen.inflateLayout(R.layout.network_settings, activity);
		ViewGroup layout = (ViewGroup) view.findViewById(R.id.scrollLayout);
		layout.addView(pageView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		ArrayAdapter<CharSequence> adapter =
			ArrayAdapter.createFromResource(this.activity, R.array.protocols_array, R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		Spinner spinner = (Spinner) view.findViewById(R.id.spinner_select_protocol);
		spinner.setAdapter(adapter);

		savedProtocolIndex = ConnectionTypeHelper.getConnectionType(this.activity);
		spinner.setSelection(savedProtocolIndex);

		ButtonBar.addButtonBar(activity, view,
				R.id.scrollLayout,
				R.layout.status_bar,
				1,
				Prefs.isStandardButtonsShown(activity) ? 3 : 2,
				Prefs.isStatusBarCenterSingleButton(this.activity),
				this);

		ButtonBar.findButton(view, 2).setText(R.string.ok_button_text);

		if(spinner != null)
			spinner.requestFocus();
	}

	@Override
	public final void onResult(Reply response)
	{
		// Button 2 is re-enabled whatever the outcome.
		ButtonBar.findButton(view, 2).setEnabled(true);

		final Spinner spinner = (Spinner) view.findViewById(R.id.spinner_select_protocol);

		if(response != null && response.getStatus() == 0)
		{
			final int index = spinner.getSelectedItemPosition();
			// The index is read from the spinner again when the reply arrives.
			ConnectionTypeHelper.setConnectionType(activity, index, true);

			// A running message check is restarted after the connection type changes.
			if(CheckMessages.isRunning(activity))
				CheckMessages.restart(activity);
			
			String text = activity.getString(R.string.t_360);
			DialogHelper.show(activity, R.string.t_341, text, android.R.drawable.ic_dialog_info, this);
		}
		else
		{
			ConnectionTypeHelper.setConnectionType(activity, savedProtocolIndex, true);
			spinner.setSelection(savedProtocolIndex);
		}
	}

	/**
	 * Confirmation button: dismisses the dialog and leaves the form.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		goBack();
	}

	@Override public final void onClick(View view)
	{
		switch(view.getId())
		{
		case R.id.button_left:
			goBack();
			break;
		case R.id.button_right:
			final Spinner spinner = (Spinner) this.view.findViewById(R.id.spinner_select_protocol);
			final int newProtocolIx = spinner.getSelectedItemPosition();

			// An unchanged selection leaves without sending any request.
			if(newProtocolIx != savedProtocolIndex)
			{
				ConnectionTypeHelper.setConnectionType(activity, newProtocolIx, false);
				RequestParams request = new RequestParams("balprop;", new BaseReplyParser(), activity);
				new RequestTask(activity, this).execute(new RequestParams[]{request});
			}
			else
				goBack();
		}
	}
}
