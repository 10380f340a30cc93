/*
 * Creates an invoice addressed to a WMID and, after success, may offer to add that WMID as a
 * contact. The right button checks the amount and WMID and sends an "invwmid;" command through
 * RequestTask. On success, onResult shows the reply values in bold, and WmInvoiceInfoListener then
 * calls validateAndSubmit. That method either returns the result at once or asks through
 * AddContactDialogListener, whose buttons lead to openContactEditor or returnResult. The contact
 * button opens a ContactPickerDialog, and the chosen contact comes back through onContactSelected.
 */
package unnamed;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ru.zalvolia.keeper.mobile.R;

public final class WmInvoiceForm
extends BaseScreen
implements View.OnClickListener, AdapterView.OnItemSelectedListener, ItemSelectListener, ResultCallback
{
	public WmInvoiceForm(Activity activity)
	{
		this(activity, null);
	}

	/**
	 * wmid, when given, prefills the WMID field.
	 */
	public WmInvoiceForm(Activity activity, String wmid)
	{
		super(R.layout.input_form, activity);
		setTitleRes(R.string.t_67);

		View pageView = BaseScreen.inflateLayout(R.layout.new_wm_invoice, activity);
		ViewGroup layout = (ViewGroup) view.findViewById(R.id.scrollLayout);
		layout.addView(pageView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		CurrencyPair pairs[] = WmCurrencies.getPairs();
		ArrayAdapter<CurrencyPair> adapter = new ArrayAdapter<CurrencyPair>(this.activity,
				R.layout.simple_spinner_item, pairs);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		Spinner spinner = (Spinner) view.findViewById(R.id.currency_list);
		spinner.setAdapter(adapter);

		// Preselects the "WMZ" pair when present; otherwise the spinner keeps its first item.
		for(int i=0; i<pairs.length; i++)
		{
			if(pairs[i].wmCode.compareTo("WMZ") == 0)
			{
				spinner.setSelection(i);
				break;
			}
		}

		spinner.setOnItemSelectedListener(this);

		AmountInput.setup((EditText) pageView.findViewById(R.id.edt_sum));

		View selectContactButton = pageView.findViewById(R.id.select_contact_button);
		selectContactButton.setOnClickListener(this);

		if(wmid != null)
		{
			TextView tv = (TextView) view.findViewById(R.id.edt_wmid);
			tv.setText(wmid);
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

	@Override
	public final void onContactSelected(Contact c)
	{
		// A contact without a WMID leaves the field unchanged and shows an alert instead.
		String value = c.wmid;

		if(value != null && value.length() != 0)
		{
			TextView tv = (TextView) view.findViewById(R.id.edt_wmid);
			tv.setText(value);
		}
		else
		{
			DialogHelper.show(activity,
					R.string.alert ,
					R.string.selected_contact_not_contains_wmid,
					android.R.drawable.ic_dialog_info);
		}
	}

	@Override
	public final void onResult(Reply response)
	{
		// Re-enables the apply button on both success and failure; a failed reply shows nothing
		// else.
		ButtonBar.findButton(view, 2).setEnabled(true);

		if(response != null && response.getStatus() == 0)
		{
			String params[] = response.getValues();
			// Every reply value is wrapped in <b> and </b> before being placed into t_127 and
			// parsed as HTML.
			params = HtmlWrapper.wrap(params, "<b>", "</b>");
			String text = activity.getString(R.string.t_127);
			text = BaseReplyParser.fillPlaceholders(text, params, null, 0);
			Spanned msg = Html.fromHtml(text);
			DialogHelper.show(activity, R.string.alert, msg, android.R.drawable.ic_dialog_info, new WmInvoiceInfoListener(this));
		}
	}

	/**
	 * The editor is built with the two-argument ContactEditForm constructor, so saving appends the
	 * contact to the contact book. It takes this form's parent as its own.
	 */
	final void openContactEditor(String wmid)
	{
		Contact c = new Contact();
		c.wmid = wmid;
		BaseScreen editForm = new ContactEditForm(activity, c);
		editForm.parent = parent;
		dispatchResult(new NavEvent(0, null, editForm));
	}

	@Override protected final void onLeave()
	{
		Keyboard.hide(activity, view);
	}

	/**
	 * No add-contact offer is made when it is disabled, when the form was opened from a
	 * ContactsScreen, or when the WMID is already a contact. In each of these cases the result
	 * returns at once.
	 */
	final void validateAndSubmit()
	{
		if(!Prefs.getBoolean(activity, "AddContactPropose", true))
		{
			returnResult();
			return;
		}

		// Matches this form's ancestors by the class's simple name.
		if(BaseScreen.findAncestorByName(this, ContactsScreen.class.getSimpleName()) != null)
		{
			returnResult();
			return;
		}

		// The WMID is read from the field now, when the info dialog is dismissed.
		String wmid = ((EditText) view.findViewById(R.id.edt_wmid)).getText().toString();

		if(true == ContactBook.containsContact(wmid, activity))
		{
			returnResult();
			return;
		}

		// t_251 takes the WMID as its format argument and is rendered as HTML.
		String text = activity.getString(R.string.t_251, wmid);
		Spanned msg = Html.fromHtml(text);
		DialogHelper.show(activity, R.string.t_341, msg, android.R.drawable.ic_dialog_info, new AddContactDialogListener(this, wmid), DialogHelper.BUTTONS_YES_NO);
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

	@Override public final void onClick(View view)
	{
		switch(view.getId())
		{
		case R.id.select_contact_button:
			// The button is disabled and handed to the picker along with this form as the
			// selection listener.
			view.setEnabled(false);
			new ContactPickerDialog(activity, this, view).show();
			break;
		case R.id.button_left:
			goBack();
			break;
		case R.id.button_right:
			view.clearFocus();

			String amount = ((EditText) this.view.findViewById(R.id.edt_sum)).getText().toString();

			Spinner spinner = (Spinner) this.view.findViewById(R.id.currency_list);

			CurrencyPair selcurr = (CurrencyPair) spinner.getSelectedItem();
			String currency = selcurr.wmCode;

			String wmid = ((EditText) this.view.findViewById(R.id.edt_wmid)).getText().toString();

			// The amount is checked before the WMID; either failure shows its alert and leaves the
			// button enabled.
			if(amount.length() == 0 || 0 == NumberParser.parse(amount))
			{
				DialogHelper.show(activity, R.string.t_45, R.string.sum_required, android.R.drawable.ic_dialog_alert);
				return;
			}

			if(wmid.length() == 0)
			{
				DialogHelper.show(activity, R.string.t_45, R.string.wmid_required, android.R.drawable.ic_dialog_alert);
				return;
			}

			// The apply button stays disabled until onResult.
			view.setEnabled(false);
			Keyboard.hide(activity, this.view);

			amount = AmountFormat.formatAmount(amount);

			// Capacity covers the command's fixed text plus its variable parts. For example, WMID
			// "123", WMZ and amount "5.00" give "invwmid;wmid:123;curr:WMZ;amount:5.00;".
			StringBuffer buf = new StringBuffer(currency.length() + 29 + wmid.length() + amount.length());

			buf.append("invwmid;");
			buf.append("wmid:").append(wmid).append(";");
			buf.append("curr:").append(currency).append(";");
			buf.append("amount:").append(amount).append(";");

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
