/*
 * PIN entry screen shown as an alert dialog with a password field, plus a protocol spinner opened
 * by the neutral button. OK or Enter checks that the PIN has at least 4 characters and sends a
 * "controlpin;mode=check;pin=...;" request through RequestTask. onResult dismisses the dialog and
 * pushes the next screen on status 0; on other statuses it refocuses and re-enables OK. Back or
 * Cancel saves the protocol choice and finishes the activity. configureButtons, called from
 * PinAlertDialog.onCreate, replaces the default click handling on OK and the neutral button so
 * they don't dismiss the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ru.zalvolia.keeper.mobile.R;

public final class PinDialog  extends BaseScreen implements DialogInterface.OnClickListener,
		DialogInterface.OnKeyListener, View.OnClickListener,
		TextView.OnEditorActionListener, ResultCallback
{
	final AlertDialog dialog;
	private final Spinner protocolSpinner;
	private final EditText pinField;
	
	/**
	 * Chooses the screen pushed after a successful check: MessageListFragment when true,
	 * ResultForm otherwise.
	 */
	private boolean createMode = false;
	/**
	 * True until an unchanged protocol is first written, with flag false, during a submit.
	 */
	private boolean protocolPending = true;
	/**
	 * Last connection type written; spinner positions double as connection type values.
	 */
	private int lastProtocol;
	
	public PinDialog(Activity activity, boolean createMode)
	{
		super(activity);
		this.createMode = createMode;

		dialog = new PinAlertDialog(this, activity, R.style._AlertDialogTheme);
		dialog.setIcon(R.drawable.ic_launcher_app_icon);
		dialog.setTitle(R.string.t_299);
		
		pinField = new EditText(this.activity);
		pinField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pinField.setTransformationMethod(PasswordTransformationMethod.getInstance());
		pinField.setHint(R.string.t_30);
		pinField.setOnEditorActionListener(this);
		pinField.setOnFocusChangeListener(new SoftInputFocusListener(this));
		// Converts 8dp to pixels with rounding; for example, density 2.0 gives 16.5, truncated to
		// 16.
		final float scale = activity.getResources().getDisplayMetrics().density;
		dialog.setView(pinField, (int)(8 * scale + 0.5f), (int)(8 * scale + 0.5f),
					(int)(8 * scale + 0.5f), (int)(8 * scale + 0.5f));
		
		final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.activity, 
				R.array.protocols_array, R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		protocolSpinner = new Spinner(this.activity);
		protocolSpinner.setAdapter(adapter);
		protocolSpinner.setPromptId(R.string.protocol_select_prompt);
		lastProtocol = ConnectionTypeHelper.getConnectionType(this.activity);
		protocolSpinner.setSelection(lastProtocol);
		
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.ok_button_text), this);
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.select_protocol_button_text), this);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.t_1), this);
		dialog.setOnKeyListener(this);
	}

	/**
	 * A changed selection is written with flag true and becomes lastProtocol. An unchanged one is
	 * written with flag false only on the first submit; a back or cancel never writes it.
	 */
	private void saveProtocol(boolean isBackButtonPressed)
	{
		int connectionType = protocolSpinner.getSelectedItemPosition();
		if(connectionType != lastProtocol)
		{
			lastProtocol = connectionType;
			ConnectionTypeHelper.setConnectionType(activity, connectionType, true);
		}
		else if(true == protocolPending && !isBackButtonPressed)
		{
			protocolPending = false;
			ConnectionTypeHelper.setConnectionType(activity, connectionType, false);
		}
	}
	
	private void cancel()
	{
		saveProtocol(true);
		// Cancelling ends the whole activity, not only the dialog.
		activity.finish();
	}

	private void submitPin()
	{
		final String pin = pinField.getText().toString();
		
		// A PIN of 3 characters, for example, shows a message naming the minimum of 4, and no
		// request is sent.
		if(pin.length() < 4)
		{
			DialogHelper.show(activity, R.string.t_45, 
					activity.getString(R.string.password_too_short, Integer.valueOf(4)), 
					android.R.drawable.ic_dialog_alert);
			pinField.requestFocus();
		}
		else
		{
			/* Disable OK button */
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			
			// The protocol choice is saved before the request is sent.
			saveProtocol(false);
			
			final String pinEscaped = TextEscaper.escape(pin);
			// Capacity hint: the 26-character prefix plus ';' is 27, with one to spare.
			final StringBuffer stringBuffer = new StringBuffer(pinEscaped.length() + 28);
			stringBuffer.append("controlpin;mode=check;pin=");
			stringBuffer.append(pinEscaped).append(';');
			final String cmd = stringBuffer.toString();
	        RequestParams[] request =  {
	        		new RequestParams(cmd, new BaseReplyParser(), activity) };
			new RequestTask(this.activity, this).execute(request);	
		}
	}
	
	@Override
	public final void showView()
	{
		/* Show PIN dialog */
		dialog.show();
		// Focus is requested after show, once the dialog's views exist.
		pinField.requestFocus();
	}
	
	@Override
	public final void onResult(final Reply reply)
	{
		Button focus = null;
		final int status = reply.getStatus();
	    
		switch(status)
		{
		case 0:
    		Keyboard.hide(activity, view);
    		dialog.dismiss();
    		// Which screen is pushed depends on createMode; SmsHelper then starts message checking
    		// unless its mode is 0.
    		pushScreen(0, createMode ? new MessageListFragment(activity) : new ResultForm(activity), false);
    		SmsHelper.checkMessages(activity);
			return;
		// Status 1 refocuses the PIN field, 2 focuses OK, and 3 refocuses and clears the field;
		// other statuses only re-enable OK.
		case 1:
			/* Focus on Password field */
			pinField.requestFocus();
			break;
		case 2:
			focus = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			focus.requestFocus();
			break;
		case 3:
			pinField.requestFocus();
			pinField.setText("");
			break;
		default:
			break;
		}

		// OK, disabled in submitPin, is re-enabled for every status other than 0.
		if(null == focus)
		{
			focus = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		}
		focus.setEnabled(true);
	}
	
	@Override
	public final boolean handleBackKey(int keyCode)
	{
		boolean handled = false;
		
		// Same handling as onKey: Back cancels, which saves the protocol and finishes the
		// activity.
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			cancel();
			handled = true;
		}
		return handled;
	}
	
	/**
	 * Must run after the dialog is created, because getButton returns null before then. View
	 * listeners on OK and the neutral button override AlertDialog's auto-dismiss, so a rejected
	 * PIN or opening the spinner leaves the dialog up. Negative keeps the default path, which runs
	 * cancel and then dismisses.
	 */
	protected final void configureButtons()
	{
		Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		button.setOnClickListener(this);
		final int id = pinField.getId();
		button.setNextFocusUpId(id);
		pinField.setNextFocusDownId(button.getId());

		button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		button.setNextFocusUpId(id);
		button.setOnClickListener(this);
		// The tag must stay non-null, or onClick(View) would route this button's clicks as OK.
		button.setTag("");

		button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		button.setNextFocusUpId(id);
	}
	
	/**
	 * Switching after construction affects only the screen pushed on the next successful reply.
	 */
	public final void enableCreateMode()
	{
		createMode = true;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
	    switch(which)
	    {
	    case DialogInterface.BUTTON_POSITIVE:
			submitPin();
    		break;

	    case DialogInterface.BUTTON_NEUTRAL:
	    	// performClick opens the spinner's selection popup; the spinner itself is never added
	    	// to the dialog's view.
	    	protocolSpinner.performClick();
	    	break;
	    	
	    case DialogInterface.BUTTON_NEGATIVE:
	    	cancel();
	    	break;
	    }
	}

	@Override
	public final void onClick(View v)
	{
		// the neutral button is tagged, the positive one is not
		onClick(dialog, (null == v.getTag()) ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEUTRAL);
	}
	
	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		boolean handled = false;
		
		// Only the key-down of an Enter press with no IME action submits, so one press sends one
		// request.
		if( (actionId == EditorInfo.IME_NULL) && (KeyEvent.KEYCODE_ENTER == event.getKeyCode()) && (KeyEvent.ACTION_DOWN == event.getAction()))
		{
			submitPin();
			handled = true;
		}
		return handled;
	}
	
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		boolean handled = false;
		
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			cancel();
			handled = true;
		}
		return handled;
	}

}
