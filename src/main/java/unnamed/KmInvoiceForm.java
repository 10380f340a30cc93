/*
 * Builds an invoice request from a currency, amount and comment, sends it and leads the user
 * through the reply. The right button checks the amount, disables itself and sends a
 * "request;[createinv...]" command through RequestTask. onResult then opens one of three things: a
 * confirmation InfoPanel backed by KmInvoiceConfirmListener, a plain alert when no phone was
 * given, or an SMS panel backed by KmSmsConfirmListener. Those listeners call back into approve,
 * sendInvoiceSms, returnResult and enableApplyButton, and they clear confirmDialog. handleBackKey
 * uses confirmDialog to send the back key to an open panel.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ru.zalvolia.keeper.mobile.R;

public final class KmInvoiceForm
extends BaseScreen
implements
	DialogInterface.OnClickListener, View.OnClickListener, AdapterView.OnItemSelectedListener, ResultCallback
{
	/**
	 * Phone given by the caller, possibly null. In onResult it chooses between the alert and the
	 * SMS panel, and it is the SMS destination.
	 */
	private final String phone;

	/**
	 * InfoPanel currently shown, or null; set in onResult and cleared by the panel listeners.
	 */
	InfoPanel confirmDialog = null;

	public KmInvoiceForm(Activity activity)
	{
		this(activity, null);
	}

	public KmInvoiceForm(Activity activity, String phone)
	{
		super(R.layout.input_form, activity);
		setTitleRes(R.string.t_121);

		View pageView = BaseScreen.inflateLayout(R.layout.new_km_invoice, activity);
		ViewGroup layout = (ViewGroup) view.findViewById(R.id.scrollLayout);
		layout.addView(pageView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		this.phone = phone;

		CurrencyPair pairs[] = WmCurrencies.getPairs();
		ArrayAdapter<CurrencyPair> adapter = new ArrayAdapter<CurrencyPair>(this.activity,
				R.layout.simple_spinner_item, pairs);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Preselects "WMZ" when it is among the pairs; otherwise the spinner keeps its first item.
		selectCurrency(R.id.currency_list, adapter, "WMZ", pairs);

		AmountInput.setup((EditText) pageView.findViewById(R.id.edt_sum));

		String comment = null;

		// The last saved comment is restored only while the SaveComments preference is on, which
		// defaults to true.
		if(Prefs.getBoolean(this.activity, "SaveComments", true))
			comment = Prefs.getString(this.activity, "NewKMInvoiceComment", null);

		if(comment != null && comment.length() > 0)
		{
			EditText edittext = (EditText) view.findViewById(R.id.edt_comment);
			edittext.setText(comment);
		}
	}

	/**
	 * Attaches the adapter, selects the first pair whose wmCode equals currency, and registers
	 * this form for selection changes.
	 */
	private final void selectCurrency(int viewId, ArrayAdapter<CurrencyPair> adapter, String currency, CurrencyPair pairs[])
	{
		Spinner spinner = (Spinner) view.findViewById(R.id.currency_list);

		if(spinner != null)
		{
			spinner.setAdapter(adapter);

			for(int i=0; i<pairs.length; i++)
			{
				if(pairs[i].wmCode.compareTo(currency) == 0)
				{
					spinner.setSelection(i);
					break;
				}
			}

			spinner.setOnItemSelectedListener(this);
		}
	}

	@Override public final void showView()
	{
		super.showView();
		ButtonBar.addButtonBar(activity, view,
				R.id.scrollLayout,
				R.layout.status_bar,
				1,
				Prefs.isStandardButtonsShown(activity) ? 3 : 2,
				Prefs.isStatusBarCenterSingleButton(activity),
				this);

		ButtonBar.findButton(view, 2).setText(R.string.apply_button_text);
	}

	/**
	 * A null reply or a non-zero status only re-enables the apply button. On success, the message
	 * code compared below chooses the confirmation panel, and any other message reports the
	 * created invoice.
	 */
	@Override public final void onResult(Reply response)
	{
		if(response != null && response.getStatus() == 0)
		{
			String msg = response.getMessage();
			String params[] = response.getValues();

			// The reply values go to the panel, and its confirm listener later uses values[0] as
			// the invoice id.
			if(msg.compareTo("67") == 0)
			{
				confirmDialog = new InfoPanel(activity,
						R.layout.new_km_invoice_confirm,
						R.string.t_8,
						params,
						null,
						new KmInvoiceConfirmListener(this, params));
				confirmDialog.show();
			}
			else
			{
				// Without a phone, the text is t_123 filled from the reply values, followed by
				// t_124 and the third value in bold. The dialog's buttons come back to
				// onClick(DialogInterface, int).
				if(phone == null)
				{
					String text = activity.getString(R.string.t_123);
					text = BaseReplyParser.fillPlaceholders(text, params, null, 0);

					StringBuffer buf = new StringBuffer(60);
					buf.append(text);
					buf.append(' ');
					buf.append(activity.getString(R.string.t_124)).append(" <b>").append(params[2]).append("</b>");

					Spanned msg2 = Html.fromHtml(buf.toString());

					DialogHelper.show(activity, R.string.alert, msg2, android.R.drawable.ic_dialog_info, this);
				}
				else
				{
					// With a phone, params[0] is passed to the panel and both buttons are
					// relabelled before it shows.
					confirmDialog = new InfoPanel(activity,
							R.layout.new_km_invoice_sms_confirm,
							R.string.t_8,
							params,
							params[0],
							new KmSmsConfirmListener(this, params));
					confirmDialog.setButtonText(2, R.string.t_108);
					confirmDialog.setButtonText(1, R.string.t_109);
					confirmDialog.show();
				}
			}
		}
		else
			enableApplyButton();
	}

	/**
	 * Sends "approve;<id>;"; its reply comes back to onResult again.
	 */
	final void approve(String invoiceId)
	{
		StringBuilder sb = invoiceId != null ? new StringBuilder(invoiceId.length() + 20) : new StringBuilder(20);

		sb.append("approve;");
		sb.append(invoiceId);
		sb.append(';');

		RequestParams request = new RequestParams(sb.toString(), new BaseReplyParser(1), activity);
		new RequestTask(activity, this).execute(new RequestParams[]{request});
	}

	/**
	 * Builds the destination from the prefix resource: with prefix "+1", phone "5551234" is sent
	 * to "+15551234". A phone that already starts with the prefix, or a null prefix, is used as it
	 * is. Does nothing when phone is null.
	 */
	final void sendInvoiceSms(String params[])
	{
		String fullPhone = activity.getString(R.string.phone_prefix);

		if(phone != null)
		{
			if(fullPhone != null && !phone.startsWith(fullPhone))
				fullPhone = fullPhone + phone;
			else
				fullPhone = phone;

			String text = activity.getString(R.string.new_km_invoice_sms);
			text = BaseReplyParser.fillPlaceholders(text, params, null, 0);
			SmsSender.send(activity, fullPhone, text);
		}
	}

	@Override public final boolean handleBackKey(int keyCode)
	{
		if(KeyEvent.KEYCODE_BACK == keyCode)
		{
			// While a panel is showing, back goes to the panel's clickOkButton instead of leaving
			// the form.
			if(confirmDialog != null && confirmDialog.view.isShown())
				confirmDialog.clickOkButton();
			else
				goBack();

			return true;
		}

		return false;
	}

	@Override protected final void onLeave()
	{
		Keyboard.hide(activity, view);
	}

	final void enableApplyButton()
	{
		ButtonBar.findButton(view, 2).setEnabled(true);
	}

	/**
	 * Returns to a ResultForm parent with its state marked showRoot; otherwise goes back with code
	 * 0.
	 */
	final void returnResult()
	{
		if(parent != null && parent instanceof ResultForm)
		{
			ResultForm form = (ResultForm) parent;
			FormResult result = form.createState();
			result.showRoot = true;
			dispatchResult(new NavEvent(0, form, null, result));
		}
		else
			goBackWithCode(0);
	}

	/**
	 * Alert buttons: positive leaves with the result, and negative re-enables apply so the user
	 * can retry.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		switch(which)
		{
		case DialogInterface.BUTTON_POSITIVE:
			returnResult();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			enableApplyButton();
			break;
		}

		dialog.dismiss();
	}

	@Override public final void onClick(View view)
	{
		switch(view.getId())
		{
		case R.id.button_left:
			goBack();
			break;
		case R.id.button_right:
			view.clearFocus();

			EditText edittext = (EditText) this.view.findViewById(R.id.edt_sum);
			String amount = edittext.getText().toString();

			Spinner spinner = (Spinner) this.view.findViewById(R.id.currency_list);

			CurrencyPair selcurr = (CurrencyPair) spinner.getSelectedItem();
			String currency = selcurr.wmCode;

			edittext = (EditText) this.view.findViewById(R.id.edt_comment);
			String comment = edittext.getText().toString();

			// An empty amount, or one that NumberParser.parse turns into 0, stops here with an
			// alert and leaves the button enabled.
			if(amount.length() == 0 || 0 == NumberParser.parse(amount))
			{
				DialogHelper.show(activity, R.string.t_45, R.string.sum_required, android.R.drawable.ic_dialog_alert);
				return;
			}

			// The button stays disabled until onResult or a panel listener calls
			// enableApplyButton.
			view.setEnabled(false);
			Keyboard.hide(activity, this.view);

			amount = AmountFormat.formatAmount(amount);

			// The comment is saved before escaping, so the stored text is what the user typed.
			if(comment.length() > 0 && Prefs.getBoolean(activity, "SaveComments", true))
				Prefs.putString(activity, "NewKMInvoiceComment", comment);

			comment = TextEscaper.escape(comment);

			// Initial capacity is the 47 fixed characters appended below plus the variable parts.
			// For example, WMZ with an empty comment and amount "10.00" gives
			// "request;[createinv;phone:;curr:WMZ;rem:;amount:10.00;];".
			StringBuffer buf = new StringBuffer(currency.length() + 47 + comment.length() + amount.length());

			buf.append("request;");
			buf.append("[createinv;phone:;curr:").append(currency).append(";");
			buf.append("rem:").append(comment).append(";");
			buf.append("amount:").append(amount).append(";];");

			RequestParams request = new RequestParams(buf.toString(), new BaseReplyParser(1), activity);
			new RequestTask(activity, this).execute(new RequestParams[]{request});
		}
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id)
	{
		// Shows the selected pair's currencyCode in the currency label.
		ArrayAdapter<CurrencyPair> adapter = (ArrayAdapter<CurrencyPair>) parent.getAdapter();
		CurrencyPair currency = adapter.getItem(position);
		((TextView) this.view.findViewById(R.id.currency)).setText(currency.currencyCode);
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent)
	{
	}
}
