/*
 * Invitation screen where the user enters a phone number, or picks one through PhonePickerDialog,
 * and chooses a language. The right button sends an "invite;phone=...;lang=...;" request through
 * RequestTask. On a successful reply with a phone and a message, onResult sends the SMS and leaves
 * the screen. The layout shows a phone prefix beside the field; it is stripped from numbers put
 * into the field and added back before the SMS is sent.
 */
package unnamed;

import android.app.Activity;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ru.zalvolia.keeper.mobile.R;

public final class InviteForm extends BaseScreen implements View.OnClickListener, PhoneReceiver, ResultCallback
{
	/**
	 * Text taken from the layout's prefix view; stripped from incoming numbers and prepended to
	 * the SMS target.
	 */
	private final String phonePrefix;
	private final EditText phoneField;
	
	public InviteForm(Activity activity, String phone)
	{
		super(R.layout.input_form, activity);
		
		setTitleRes(R.string.t_176);

		final View inviteView = BaseScreen.inflateLayout(R.layout.invite, activity);
		((ViewGroup)view.findViewById(R.id.scrollLayout)).addView(inviteView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));		

		final TextView phoneTextView = (TextView)inviteView.findViewById(R.id.phone_prefix);
		final String localPhonePrefix = phoneTextView.getText().toString();
		phonePrefix = localPhonePrefix == null ? "" : localPhonePrefix;
		
		final TextView text = (TextView)inviteView.findViewById(R.id.invite_text);
		
		Linkify.addLinks(text, Linkify.WEB_URLS);

		phoneField = (EditText)inviteView.findViewById(R.id.edt_phone);
		phoneField.setKeyListener(PhoneKeyListener.INSTANCE);
		// A contact's phone loses the prefix that the layout shows beside it.
		onPhoneReceived(phone);
		
		final String[] languages = activity.getResources().getStringArray(R.array.languages_array);
		final LanguageItem[] languageItems = new LanguageItem[languages.length];
		
        // Each entry is split at its first '|' into the two LanguageItem constructor arguments; an
        // entry without '|' stops the loop, leaving that slot and all later slots null.
        for(int i = 0; i < languages.length; ++i)
        {
        	String s = languages[i];
        	int j = s.indexOf('|');
        	if(j == -1)
        	{
        		break;
        	}
        	languageItems[i] = new LanguageItem(s.substring(0, j), s.substring(j + 1));
        }
		
		final ArrayAdapter<LanguageItem> langAdapter = new ArrayAdapter<LanguageItem>(this.activity, R.layout.simple_spinner_item, languageItems);
		langAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner spinnerLang = (Spinner)inviteView.findViewById(R.id.spinner_lang);
		spinnerLang.setAdapter(langAdapter);
		spinnerLang.setSelection(0);
		
		inviteView.findViewById(R.id.select_contact_button).setOnClickListener(this);
	}
	
	@Override
	public final void showView()
	{
		super.showView();
		
		// The bar is added on showView, after the base view is shown; its button at index 2 is
		// labelled Apply.
		ButtonBar.addButtonBar(activity, view, R.id.scrollLayout, R.layout.status_bar, 1,
				Prefs.isStandardButtonsShown(activity) ? 3 : 2,
				Prefs.isStatusBarCenterSingleButton(activity), this);
		ButtonBar.findButton(view, 2).setText(R.string.apply_button_text);

		phoneField.requestFocus();
	}
	
	@Override
	public final void onResult(Reply reply)
	{
		// Needs status 0 and at least two values, phone then message; otherwise the screen stays
		// open and only the submit button is re-enabled.
		if( (null != reply) && (reply.getStatus() == 0) )
		{
			final String[] replyValues = reply.getValues();
			if( (null != replyValues) && (replyValues.length > 1) )
			{
				String phone = replyValues[0];
				final String message = replyValues[1];
				if( null != phone &&  null != message )
				{
					// Puts back the prefix removed in onPhoneReceived, unless the reply's number
					// already carries it.
					if (!phone.startsWith(phonePrefix))
					{
						phone = phonePrefix.concat(phone);
					}
					SmsSender.send(activity, phone, message);
				}
				// Leaves even when the phone or message is null, in which case no SMS is sent.
				goBackWithCode(Activity.RESULT_CANCELED);
			}
		}
		
		// Runs for every reply, undoing the disable done in onClick before the request.
		ButtonBar.findButton(view, 2).setEnabled(true);
	}
	
	@Override
	public final void onPhoneReceived(String phone)
	{
		// A null or empty phone leaves the field unchanged.
		if( (null != phone) )
		{
			if(phone.length() != 0)
			{
				if (phone.startsWith(phonePrefix))
				{
					phone = phone.substring(phonePrefix.length());
				}
				phoneField.setText(phone);
			}
		}
	}
	
	@Override
	protected final void onLeave()
	{
		Keyboard.hide(activity, view);
	}
	
	@Override
	public final void onClick(View view)
	{
        switch(view.getId())
        {
        case R.id.select_contact_button:
        	// The picker button is disabled before the dialog opens; the dialog receives this form
        	// and the button.
        	view.setEnabled(false);
            new PhonePickerDialog(activity, this, view).show();
            break;
        case R.id.button_left:
            super.onClick(view);
            break;
        case R.id.button_right:
            // The field holds the number without its prefix; fewer than 9 characters, for example
            // 8, shows an error and sends nothing.
            String wmid = phoneField.getText().toString();
            final int length = wmid.length();
            if(length < 9)
            {
            	DialogHelper.show(activity, R.string.t_45, 
            			R.string.t_173, android.R.drawable.ic_dialog_alert);
            } 
            else
            {
            	view.setEnabled(false);
				
    		    final Spinner spinnerLang = (Spinner)this.view.findViewById(R.id.spinner_lang);
    		    final LanguageItem langObj = (LanguageItem)spinnerLang.getSelectedItem();
    		    final String lang = langObj.code;
    		    // Builds, for example, "invite;phone=123456789;lang=<code>;" without the phone
    		    // prefix; the buffer capacity is only a size hint.
    		    final StringBuffer buffer = new StringBuffer(phonePrefix.length() + length + lang.length() + 24);
    		    buffer.append("invite;phone=").append(wmid).append(";lang=").append(lang).append(';');
    		    final String invite = buffer.toString();

    		    // The reply comes back through onResult.
    		    new RequestTask(activity, this).execute(new RequestParams(invite, new BaseReplyParser(1), activity));
            }
            break;
        }
	}
}
