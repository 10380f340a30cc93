/*
 * Sends money to a purse. The constructor builds the currency spinner, prefills the purse and
 * currency from optional arguments, restores a saved comment and hides the protection fields;
 * showView adds the button bar. The right button validates input and sends a "transferpurse"
 * request. onResult shows a confirmation panel for reply "67" with more than two values, whose
 * right button calls approve; any other successful reply shows an alert that leads into
 * proposeContact. proposeContact may offer to save the purse as a contact, and returnToPrevious
 * then navigates according to the parent screen's type.
 */
package unnamed;

import android.app.Activity;
import android.text.Html;
import android.text.method.KeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import ru.zalvolia.keeper.mobile.R;

public final class TransferForm extends BaseScreen implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, ItemSelectListener, ResultCallback {
    /**
     * This holds the confirmation panel while it is open and is null otherwise.
     * TransferConfirmListener clears it, and handleBackKey checks it.
     */
    InfoPanel confirmDialog = null;
    /**
     * The first selection callback keeps a prefilled purse number, and later currency changes
     * clear the number.
     */
    private boolean skipFirstSelection = true;

    public TransferForm(Activity activity) {
        this(activity, null, null);
    }

    public TransferForm(Activity activity, String initialPurse, String initialCurrency) {
        super(R.layout.input_form, activity);
        setTitleRes(R.string.t_8);
        String purseType;
        String purseNumber;
        ArrayAdapter<CurrencyPair> adapter;
        View companyPanel = inflateLayout(R.layout.transfer_wm, activity);
        ((ViewGroup) this.view.findViewById(R.id.scrollLayout)).addView(companyPanel,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        CurrencyPair[] currencies = WmCurrencies.getPairs();
        ArrayAdapter<CurrencyPair> currencyAdapter = new ArrayAdapter<CurrencyPair>(this.activity, R.layout.simple_spinner_item, currencies);
        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // With no purse the currency defaults to WMZ unless initialCurrency is given. A purse such
        // as "Z123" is split into "WMZ" and the number "123".
        if (initialPurse == null || initialPurse.length() <= 0) {
            purseType = "WMZ";
            if (initialCurrency != null) {
                purseType = initialCurrency;
                purseNumber = null;
                adapter = currencyAdapter;
            } else {
                adapter = currencyAdapter;
                purseNumber = null;
            }
        } else {
            purseNumber = initialPurse.substring(1);
            adapter = currencyAdapter;
            purseType = "WM" + initialPurse.charAt(0);
        }
        this.skipFirstSelection = true;
        Spinner currencySpinner = (Spinner) this.view.findViewById(R.id.currency_list);
        currencySpinner.setAdapter(adapter);
        // The spinner is set to the first currency whose code matches; if none matches, it keeps
        // its default position.
        for (int i = 0; i < currencies.length; i++) {
            if (currencies[i].wmCode.compareTo(purseType) == 0) {
                currencySpinner.setSelection(i);
                break;
            }
        }
        currencySpinner.setOnItemSelectedListener(this);
        KeyListener numbersOnly = PhoneKeyListener.digitsOnly;
        EditText purseNumberEdit = (EditText) this.view.findViewById(R.id.edt_purse_number);
        if (purseNumber != null) {
            purseNumberEdit.setText(purseNumber);
        }
        purseNumberEdit.setKeyListener(numbersOnly);
        ((EditText) this.view.findViewById(R.id.edt_interval)).setKeyListener(numbersOnly);
        ((EditText) this.view.findViewById(R.id.edt_protection_code)).setInputType(15);
        AmountInput.setup((EditText) companyPanel.findViewById(R.id.edt_sum));
        String userComment = null;
        // A stored comment is restored only while the SaveComments preference is on, which is the
        // default.
        if (Prefs.getBoolean(this.activity, "SaveComments", true)) {
            userComment = Prefs.getString(this.activity, "TransferToWMUserComment", null);
        }
        if (userComment != null && userComment.length() > 0) {
            ((EditText) this.view.findViewById(R.id.edt_comment)).setText(userComment);
        }
        companyPanel.findViewById(R.id.select_contact_button).setOnClickListener(this);
        CheckBox protectGift = (CheckBox) companyPanel.findViewById(R.id.checkbox);
        protectGift.setOnCheckedChangeListener(this);
        ViewStyler.setPaddingPx(protectGift,
                activity.getResources().getDimension(R.dimen.checkBoxTextIndent), 0.0f, 0.0f, 0.0f);
        // This is called with false so the protection fields start hidden.
        onCheckedChanged(protectGift, false);
    }

    @Override
    public final void showView() {
        super.showView();
        // The bar has 3 buttons in standard-button mode and 2 otherwise, and button 2 is labelled
        // as the apply button.
        ButtonBar.addButtonBar(this.activity, this.view, R.id.scrollLayout, R.layout.status_bar, 1,
                Prefs.isStandardButtonsShown(this.activity) ? 3 : 2,
                Prefs.isStatusBarCenterSingleButton(this.activity), this);
        ButtonBar.findButton(this.view, 2).setText(R.string.apply_button_text);
    }

    @Override
    public final void onContactSelected(Contact contact) {
        String[] purses = contact.purses;
        // This label holds the one letter set by onItemSelected, for example "Z".
        String purseType = ((TextView) this.view.findViewById(R.id.purse_type)).getText().toString();
        boolean set = false;
        // The first purse starting with that letter fills the number field with the rest of it, so
        // "Z123456" gives "123456".
        if (purses != null && purses.length != 0 && purseType != null) {
            int len = purses.length;
            int i = 0;
            while (true) {
                if (i >= len) {
                    break;
                } else if (purses[i].startsWith(purseType)) {
                    ((EditText) this.view.findViewById(R.id.edt_purse_number)).setText(purses[i].substring(purseType.length()));
                    set = true;
                    break;
                } else {
                    i++;
                }
            }
        }
        // The alert also appears for a contact with no purses or none of the selected type.
        if (!set) {
            DialogHelper.show(this.activity, R.string.alert, R.string.selected_contact_not_contains_purses, android.R.drawable.ic_dialog_info);
        }
    }

    @Override
    public final void onResult(Reply response) {
        // Submit is re-enabled on any reply, including failures, so the form stays usable.
        enableSubmitButton();
        if (response != null && response.getStatus() == 0) {
            String[] items = response.getValues();
            // A successful reply that is not "67", or that has at most two values, shows an alert.
            // Its button passes values[2] to proposeContact through ContactAddListener.
            if (response.getMessage().compareTo("67") != 0 || items == null || items.length <= 2) {
                DialogHelper.show(this.activity, R.string.alert, Html.fromHtml(BaseReplyParser.fillPlaceholders(this.activity.getString(R.string.t_212), HtmlWrapper.wrap(items, "<b>", "</b>"), null, 0)), android.R.drawable.ic_dialog_info, new ContactAddListener(this, items));
                return;
            }
            this.confirmDialog = new InfoPanel(this.activity, R.layout.transfer_confirm_wm,
                    R.string.t_8, items, items[0], new TransferConfirmListener(this));
            this.confirmDialog.show();
        }
    }

    final void approve(String password) {
        // The confirmation step sends "approve;<password>;", and its reply returns through
        // onResult.
        new RequestTask(this.activity, this).execute(new RequestParams("approve;" + password + ";", new BaseReplyParser(1), this.activity));
    }

    @Override
    public final boolean handleBackKey(int keyCode) {
        // Key code 4 is KeyEvent.KEYCODE_BACK. While the confirmation panel is shown, back presses
        // its OK button.
        if (4 != keyCode) {
            return false;
        }
        if (this.confirmDialog == null || !this.confirmDialog.view.isShown()) {
            goBack();
        } else {
            this.confirmDialog.clickOkButton();
        }
        return true;
    }

    @Override
    protected final void onLeave() {
        // The keyboard is hidden when the form is left so it does not stay open over the next
        // screen.
        Keyboard.hide(this.activity, this.view);
    }

    final void proposeContact(String purse) {
        // No offer is made when AddContactPropose is off or when a ContactsScreen is among this
        // form's ancestors.
        if (!Prefs.getBoolean(this.activity, "AddContactPropose", true)) {
            returnToPrevious();
        } else if (findAncestorByName(this, ContactsScreen.class.getSimpleName()) != null) {
            returnToPrevious();
        } else {
            // If any saved contact already holds exactly this purse, the form returns without
            // asking.
            for (Contact contact : (List<Contact>) ContactBook.getContacts(this.activity)) {
                String[] p = contact.purses;
                if (p != null) {
                    for (String known : p) {
                        if (known.compareTo(purse) == 0) {
                            returnToPrevious();
                            return;
                        }
                    }
                }
            }
            // This yes/no dialog hands the answer to ContactProposeListener.
            DialogHelper.show(this.activity, R.string.t_341, Html.fromHtml(this.activity.getString(R.string.ta_251, purse)), android.R.drawable.ic_dialog_info, new ContactProposeListener(this, purse), DialogHelper.BUTTONS_YES_NO);
        }
    }

    final void enableSubmitButton() {
        ButtonBar.findButton(this.view, 2).setEnabled(true);
    }

    final void showMessage(String purse) {
        Contact c = new Contact();
        c.purses = new String[]{purse};
        BaseScreen form = new ContactEditForm(this.activity, c);
        // The editor takes this form's parent, so leaving it returns past this form.
        form.parent = this.parent;
        dispatchResult(new NavEvent(0, null, form));
    }

    final void returnToPrevious() {
        // There are three cases. A PurseListScreen parent is asked to reload and navigated to. A
        // ResultForm parent gets its state back with showRoot set. Anything else, including no
        // parent, leads to goBackWithCode(0).
        if (this.parent == null || !(this.parent instanceof PurseListScreen)) {
            if (this.parent != null && (this.parent instanceof ResultForm)) {
                ResultForm form = (ResultForm) this.parent;
                FormResult state = form.createState();
                state.showRoot = true;
                dispatchResult(new NavEvent(0, form, null, state));
                return;
            }
            goBackWithCode(0);
            return;
        }
        if (this.parent != null) {
            ((PurseListScreen) this.parent).requestReload(true);
        }
        dispatchResult(new NavEvent(0, this.parent, null));
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // These are the protection labels and inputs; ids missing from the layout are skipped.
        int[] ids = {R.id.label2, R.id.label3, R.id.label_4, R.id.edt_protection_code, R.id.edt_interval};
        int visibility = isChecked ? View.VISIBLE : View.GONE;
        int n = ids.length;
        for (int i = 0; i < n; i++) {
            View v = this.view.findViewById(ids[i]);
            if (v != null) {
                v.setVisibility(visibility);
            }
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_contact_button:
                // The button is disabled on tap and handed to the picker, which reports the choice
                // to onContactSelected.
                v.setEnabled(false);
                new ContactPickerDialog(this.activity, this, v).show();
                return;
            case R.id.button_left:
                goBack();
                return;
            case R.id.button_right:
                v.clearFocus();
                String sum = ((EditText) this.view.findViewById(R.id.edt_sum)).getText().toString();
                String purseNumber = ((EditText) this.view.findViewById(R.id.edt_purse_number)).getText().toString();
                String comment = ((EditText) this.view.findViewById(R.id.edt_comment)).getText().toString();
                String accessCode = "";
                String protectDays = "";
                // The access code and days are checked and sent only while the checkbox is ticked;
                // otherwise empty strings go into the request.
                if (true == ((CheckBox) this.view.findViewById(R.id.checkbox)).isChecked()) {
                    accessCode = ((EditText) this.view.findViewById(R.id.edt_protection_code)).getText().toString();
                    protectDays = ((EditText) this.view.findViewById(R.id.edt_interval)).getText().toString();
                    if (accessCode.length() == 0 || protectDays.length() == 0) {
                        DialogHelper.show(this.activity, R.string.t_45, R.string.protection_check_error, android.R.drawable.ic_dialog_alert);
                        return;
                    }
                }
                String wmCode = ((CurrencyPair) ((Spinner) this.view.findViewById(R.id.currency_list)).getSelectedItem()).wmCode;
                // The sum must be non-empty and must not parse to zero, so "0" is rejected before
                // the purse number is checked.
                if (sum.length() == 0 || 0.0d == NumberParser.parse(sum)) {
                    DialogHelper.show(this.activity, R.string.t_45, R.string.sum_required, android.R.drawable.ic_dialog_alert);
                    return;
                } else if (purseNumber.length() == 0) {
                    DialogHelper.show(this.activity, R.string.t_45, R.string.purse_number_required, android.R.drawable.ic_dialog_alert);
                    return;
                } else {
                    // Submit stays disabled until onResult or the confirmation's left button calls
                    // enableSubmitButton.
                    v.setEnabled(false);
                    Keyboard.hide(this.activity, this.view);
                    String formattedSum = AmountFormat.formatAmount(sum);
                    // The comment is remembered only when it is non-empty and SaveComments is on.
                    if (comment.length() > 0 && Prefs.getBoolean(this.activity, "SaveComments", true)) {
                        Prefs.putString(this.activity, "TransferToWMUserComment", comment);
                    }
                    // User text is escaped before it goes into the semicolon-separated request.
                    String escapedComment = TextEscaper.escape(comment);
                    String escapedAccessCode = accessCode.length() > 0 ? TextEscaper.escape(accessCode) : accessCode;
                    // The capacity is only a sizing hint and does not limit the length.
                    String pendingRequest = new StringBuffer(67 + wmCode.length() + purseNumber.length() + formattedSum.length() + escapedComment.length() + escapedAccessCode.length() + protectDays.length()).append("request;[").append("transferpurse").append(';').append("curr:").append(wmCode).append(';').append("purse:").append(purseNumber).append(';').append("amount:").append(formattedSum).append(';').append("rem:").append(escapedComment).append(';').append("cprot:").append(escapedAccessCode).append(';').append("dprot:").append(protectDays).append(';').append("]").toString();
                    // With WMZ, purse 123, an empty comment and no protection, the request reads
                    // "request;[transferpurse;curr:WMZ;purse:123;amount:<formatted
                    // sum>;rem:;cprot:;dprot:;]".
                    new RequestTask(this.activity, this).execute(new RequestParams(pendingRequest, new BaseReplyParser(1), this.activity));
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view2, int realPosition, long id) {
        CurrencyPair item = (CurrencyPair) adapterView.getAdapter().getItem(realPosition);
        // The label shows the last character of the code, so "WMZ" becomes "Z", and
        // onContactSelected uses it.
        String wmCode = item.wmCode;
        ((TextView) this.view.findViewById(R.id.purse_type)).setText(wmCode.substring(wmCode.length() - 1));
        // The first callback keeps a prefilled number; every later selection empties the field
        // because the old number belongs to another currency.
        if (true == this.skipFirstSelection) {
            this.skipFirstSelection = false;
        } else {
            ((EditText) this.view.findViewById(R.id.edt_purse_number)).setText("");
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
