/*
 * Form for sending an amount in a chosen currency to a phone number. The constructor builds the
 * form and restores defaults; the right button validates input and sends a transferphone request,
 * and onResult either opens a confirmation panel or shows an error. The layout's phone prefix is
 * kept in phonePrefix, stripped from phones put into the field and prepended when sending or
 * looking up contacts. openAddContact, checkContactProposal, approveContact and returnToParent are
 * package-visible and not called inside this class.
 */
package unnamed;

import android.app.Activity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ru.zalvolia.keeper.mobile.R;

public final class TransferToMobilePanel extends BaseScreen implements View.OnClickListener, PhoneReceiver, ResultCallback
{
    /**
     * Text of the layout's phone_prefix view, read once in the constructor.
     */
    private final String phonePrefix;
	/**
	 * Set when a confirmation is shown; handleBackKey routes back presses to it while it is
	 * visible.
	 */
	InfoPanel confirmPanel = null;

    public TransferToMobilePanel(Activity activity)
	{
		this(activity, null/*phone*/, null/*currency*/);
	}
	
	
    public TransferToMobilePanel(Activity activity, String phone, String currencyCode)
	{
        super(R.layout.input_form, activity);
        setTitleRes(R.string.t_8);

        final View v = BaseScreen.inflateLayout(R.layout.transfer_mobile, activity);
		{
			final ViewGroup vg = (ViewGroup)this.view.findViewById(R.id.scrollLayout);
            // Zero height with weight 1 lets the form take the remaining height of scrollLayout.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f);
            vg.addView(v, lp);
		}
		
        final EditText edtAmount = (EditText)this.view.findViewById(R.id.edt_sum);
        AmountInput.setup(edtAmount);

        {
            final TextView tv = (TextView)v.findViewById(R.id.phone_prefix);
            String s = tv.getText().toString();
            if(s == null) s = "";
            this.phonePrefix = s;
        }

        final CurrencyPair[] currencies = WmCurrencies.getPairs();
        final ArrayAdapter currencyAdapter = new ArrayAdapter(
            this.activity, R.layout.simple_spinner_item, currencies);
        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final Spinner spin = (Spinner)this.view.findViewById(R.id.currency_list);
        spin.setAdapter(currencyAdapter);

        // Without a code "WMZ" is preselected; a code matching no pair leaves the spinner's
        // selection untouched.
        if(currencyCode == null) currencyCode = "WMZ";
        for(int i = 0; i < currencies.length; i++)
        {
            if(currencies[i].wmCode.compareTo(currencyCode) == 0)
            {
                spin.setSelection(i);
                break;
            }
        }

        ((EditText)v.findViewById(R.id.edt_phone)).setKeyListener(PhoneKeyListener.INSTANCE);

        if(phone != null && phone.length() != 0)
        {
            this.setPhone(phone);
        }

        String s = null;
        // The previous session's comment is restored only when SaveComments is on, which defaults
        // to true.
        if(Prefs.getBoolean(this.activity, "SaveComments", true))//prev.session
        {
            s = Prefs.getString(this.activity, "TransferToMobileUserComment", null);
        }
        if(s != null && s.length() > 0)
        {
            final EditText edt = (EditText)this.view.findViewById(R.id.edt_comment);
            edt.setText(s);
        }

		v.findViewById(R.id.select_contact_button).setOnClickListener(this);
	}//TransferToMobilePanel;


    private void setPhone(String phone)
    {
        if(phone == null) return;
        // Strips a leading prefix so the field holds only the rest; with prefix "7", "79001234567"
        // becomes "9001234567". Phones without it are used unchanged.
        if(phone.startsWith(this.phonePrefix)) phone = phone.substring(this.phonePrefix.length());
        ((EditText)view.findViewById(R.id.edt_phone)).setText(phone);
    }//setPhone;


    @Override
    public final void showView()
	{
		super.showView();

        // Button count is 3 with standard buttons, else 2; the bar is added on each showView.
        ButtonBar.addButtonBar(
            this.activity, this.view, R.id.scrollLayout, R.layout.status_bar,
            1, 
            Prefs.isStandardButtonsShown(this.activity)
                ? 3
                : 2,
            Prefs.isStatusBarCenterSingleButton(this.activity), this);

        ButtonBar.findButton(this.view, 2/*centerOrRightButton*/).setText(R.string.apply_button_text);
	}//showView;


    @Override
    public final void onResult(Reply r)
    {
        // Re-enables the send button disabled in onClick before any checks, so it comes back even
        // for a null or failed reply; replies to approveContact also arrive here.
        ButtonBar.findButton(this.view, 2/*centerOrRightButton*/).setEnabled(true);

        if(r == null) return;
        if(r.getStatus() != 0) return;

        final String[] params = r.getValues();
        String s = r.getMessage();
        // Message "67" with at least three values opens the confirmation; params serve both as
        // text inserts and, through params[0], as a separate argument to the panel.
        if(s.compareTo("67") == 0
        && params != null && params.length > 2)
        {
        this.confirmPanel = new InfoPanel(this.activity,
            R.layout.transfer_confirm_mobile,
            R.string.t_8,
            params,//вставки в текст
            params[0],
            new ConfirmClickListener(this));

            this.confirmPanel.show();
        }
        else
        {//Ошибка
            s = this.activity.getString(R.string.t_213);
            // Each value is wrapped in bold tags before filling the placeholders, and the result
            // is rendered as HTML.
            s = BaseReplyParser.fillPlaceholders(s, HtmlWrapper.wrap(params, "<b>","</b>"), null, '\0');
    		DialogHelper.show(this.activity,
                R.string.alert,
                Html.fromHtml(s),
                android.R.drawable.ic_dialog_info,
                new CancelDialogListener(this));
        }
    }//onResult;


    //Реализация PhoneReceiver;
    @Override
    public final void onPhoneReceived(String phone)
    {
        // Null or empty phones leave the field unchanged.
        if(phone != null && phone.length() != 0)
            this.setPhone(phone);
    }//onPhoneReceived;


    @Override
    public final boolean handleBackKey(int keyCode)
    {
        if(KeyEvent.KEYCODE_BACK != keyCode)
            return false;

        // With a confirmation open, back presses its left button, which closes it unsent.
        if(this.confirmPanel != null && this.confirmPanel.view.isShown())
            this.confirmPanel.clickOkButton();
        else
            this.goBack();
        return true;
    }//handleBackKey;


    @Override
    protected final void onLeave() {
        // Hides the soft keyboard when the panel is left.
        Keyboard.hide(activity, view);
    }

	
    /**
     * Opens a ContactEditForm prefilled with the phone, with its parent set to this panel's parent
     * rather than to this panel.
     */
    final void openAddContact(String phone)
    {
        Contact c = new Contact();
        c.phone = phone;
        BaseScreen f = new ContactEditForm(this.activity, c);
        f.parent = this.parent;
        this.dispatchResult(new NavEvent(0, null, f));
    }//openAddContact;


    /**
     * Offers to save the recipient as a contact: it returns at once when AddContactPropose is off,
     * when an ancestor screen is a ContactsScreen, or when a saved contact already has the phone
     * with or without the prefix; otherwise a yes/no dialog showing the prefixed phone is opened.
     */
    final void checkContactProposal()
    {
        if(!Prefs.getBoolean(this.activity, "AddContactPropose", true))
        {
            this.returnToParent();
            return;
        }

        if(null != BaseScreen.findAncestorByName(this, ContactsScreen.class.getSimpleName()))
        {
            //Открыто из окна контактов
            this.returnToParent();
        }
        else
        {
            final String phone = ((EditText)this.view.findViewById(R.id.edt_phone)).getText().toString();
            final String prefixedPhone = this.phonePrefix + phone;

            //проверяем наличие телефона среди контактов
            for(Object obj : ContactBook.getContacts(this.activity))
            {
                final String p = ((Contact)obj).phone;
                if(p != null && (
                    p.compareTo(prefixedPhone) == 0
                    || p.compareTo(phone) == 0
                )) {
                    this.returnToParent();
                    return;
                }
            }

            //добавить в контакты?;
            final String s = this.activity.getString(
                R.string.t_211, new Object[]{prefixedPhone});

            DialogHelper.show(this.activity,
                R.string.t_341, Html.fromHtml(s),
                android.R.drawable.ic_dialog_info,
                new ContactDialogListener(this, prefixedPhone),
                DialogHelper.BUTTONS_YES_NO);
        }
    }//checkContactProposal;


    /**
     * Sends "approve;<phone>;"; the reply comes to this panel's onResult just like a transfer
     * reply.
     */
    final void approveContact(String phone)
    {
        final StringBuffer sb = new StringBuffer();
        sb.append("approve;").append(phone).append(';');

        final RequestTask task = new RequestTask(this.activity, this);
        final String request = sb.toString();
        task.execute(new RequestParams[]{
            new RequestParams(request, new BaseReplyParser(1), this.activity)
        });
    }//approveContact;


    /**
     * A PurseListScreen parent is told to reload before navigating to it, a ResultForm parent gets
     * its state with showRoot set, and any other parent gets a plain back with code 0.
     */
    final void returnToParent()
    {
        if(this.parent instanceof PurseListScreen)
        {
            final BaseScreen parent = this.parent;
            if(parent != null)
                ((PurseListScreen)parent).requestReload(true);
            dispatchResult(new NavEvent(
                0, parent, null));
        }
        else if(this.parent instanceof ResultForm)
        {
            final ResultForm f = (ResultForm)this.parent;
            FormResult result = f.createState();
            result.showRoot = true;

            dispatchResult(new NavEvent(
                0, f, null, result));
        }
        else
        {
            this.goBackWithCode(0);
        }
    }//returnToParent;


    @Override
    public final void onClick(View v)
    {
        switch(v.getId())
        {
        default:
            break;

        case R.id.select_contact_button:
            // The button is disabled while the picker is open, and the picker receives it.
            v.setEnabled(false);
            (new PhonePickerDialog(this.activity, this, v)).show();
            break;

        case R.id.button_left: goBack(); break;
        case R.id.button_right:
            v.clearFocus();

            final String sAmount = ((EditText)this.view.findViewById(R.id.edt_sum)).getText().toString();
            final String sPhone  = ((EditText)this.view.findViewById(R.id.edt_phone)).getText().toString();
            final String sUserComment = ((EditText)this.view.findViewById(R.id.edt_comment)).getText().toString();
            final Spinner  spin  = (Spinner)this.view.findViewById(R.id.currency_list);
            final String sCurr   = ((CurrencyPair)spin.getSelectedItem()).wmCode;

            // An empty amount or one that parses to zero is rejected with a dialog and nothing is
            // sent.
            if(sAmount.length() == 0 || 0.0 == NumberParser.parse(sAmount))
            {
                DialogHelper.show(this.activity,
                    R.string.t_45, R.string.sum_required, android.R.drawable.ic_dialog_alert);
                return;
            }
            // Phones shorter than 9 characters, counted without the prefix, are rejected.
            if(sPhone.length() < 9)
            {
                DialogHelper.show(this.activity,
                    R.string.t_45, R.string.t_173, android.R.drawable.ic_dialog_alert);
                return;
            }
            // Stays disabled until onResult runs, so the request cannot be sent twice meanwhile.
            v.setEnabled(false);
            Keyboard.hide(this.activity, this.view);

            final String sFormattedAmount = AmountFormat.formatAmount(sAmount);

            // An empty comment leaves the previously saved one in place.
            if(sUserComment.length() > 0 && Prefs.getBoolean(this.activity, "SaveComments", true))//prev.session
            Prefs.putString(this.activity, "TransferToMobileUserComment", sUserComment);

            final String sEscapedComment = TextEscaper.escape(sUserComment);

            final StringBuffer sb = new StringBuffer(50 + sCurr.length() + sPhone.length() + phonePrefix.length() + sFormattedAmount.length() + sEscapedComment.length());
            // Resulting form:
            // "request;[transferphone;curr:WMZ;phone:<prefix><phone>;amount:<formatted>;rem:<escaped
            // comment>;]", with the comment escaped by TextEscaper before it sits between the
            // separators.
            sb.append("request;");
            sb.append("[");
            sb.append("transferphone;");
            sb.append("curr:").append(sCurr).append(';');
            sb.append("phone:").append(phonePrefix).append(sPhone).append(';');
            sb.append("amount:").append(sFormattedAmount).append(';');
            sb.append("rem:").append(sEscapedComment).append(';');
            sb.append("]");

            final RequestTask task = new RequestTask(this.activity, this);
            final String request = sb.toString();

            task.execute(new RequestParams[]{
                new RequestParams(request, new BaseReplyParser(1), this.activity)
            });
            break;
        }//switch;
	}//onClick;
}//class TransferToMobilePanel;
