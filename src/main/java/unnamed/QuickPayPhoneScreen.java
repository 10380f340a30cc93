/*
 * Collects a phone number and asks the server which operator serves it. submitPhone sends a
 * "detectcontr" request; onResult re-enables the apply button, then either pushes a payment form
 * (status 0, message "75") or shows a dialog (status 3). If the message is "102", the dialog's
 * OperatorChoiceListener calls openOperatorScreen with the reply values, which picks an id for the
 * current language and moves to a SubcontractorsScreen. A contact picker can also supply the
 * number through onPhoneReceived, which removes the displayed prefix and submits at once.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.zalvolia.keeper.mobile.R;

/**
 * "Quick pay phone" screen.
 * 
 */
public final class QuickPayPhoneScreen extends BaseScreen implements View.OnClickListener, PhoneReceiver, ResultCallback {

    /**
     * sourceTag is used only for the SubcontractorsScreen; phonePrefix is the prefix label's text,
     * read once at construction.
     */
    private final String sourceTag, phonePrefix;
    private final EditText phoneInput;

    public QuickPayPhoneScreen(Activity activity, String sourceTag) {
        super(R.layout.input_form, activity);
        this.sourceTag = sourceTag;
        setTitleRes(R.string.quick_phone_title);

        View mainLayout = inflateLayout(R.layout.quickpay, activity);
        ((ViewGroup) view.findViewById(R.id.scrollLayout)).addView(mainLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        TextView t = (TextView) mainLayout.findViewById(R.id.phone_prefix);
        String str = t.getText().toString();
        if (str == null) {
            str = "";
        }
        phonePrefix = str;
        phoneInput = (EditText) mainLayout.findViewById(R.id.edt_phone);
        // Key input into the phone field is restricted by the shared phone key listener.
        phoneInput.setKeyListener(PhoneKeyListener.INSTANCE);
        mainLayout.findViewById(R.id.select_contact_button).setOnClickListener(this);

    }

    private void submitPhone(View button) {
        // Reads the same field as phoneInput, looked up again through the screen view.
        final EditText e = (EditText) view.findViewById(R.id.edt_phone);
        final String phone = e.getText().toString();
        // Numbers shorter than nine characters, for example eight digits, produce an alert and no
        // request.
        if (phone.length() < 9) {
            DialogHelper.show(activity, R.string.t_45,
                    R.string.t_173, android.R.drawable.ic_dialog_alert);
        } else {
            // The pressed button stays disabled until onResult re-enables ButtonBar button 2.
            button.setEnabled(false);
            String lang = LocaleHelper.getLanguage2();
            final int len = phone.length() + "detectcontr;num=".length() + ";lang=".length() + phonePrefix.length()
                    + lang.length() + 1;
            // Produces, for example, "detectcontr;num=9123456789;lang=en;" for that number and
            // language "en".
            final String request = new StringBuffer(len).append("detectcontr;num=").append(phone).append(";lang=")
                    .append(lang).append(';').toString();
            ArrayReplyParser parser = new ArrayReplyParser(3, true, false);
            parser.disableDefaultString(false);
            parser.setArrayMode(2);
            // Raw storage is enabled so the reply's raw field can be passed to PaymentServiceForm.
            parser.enableRawStore(true);
            Keyboard.hide(activity, view);
            new RequestTask(activity, this).execute(new RequestParams(request, parser, activity));
        }
    }

    @Override
    public final void showView() {
        super.showView();
        // Three buttons appear when standard buttons are shown, otherwise two; button 2 is then
        // relabelled as apply.
        ButtonBar.addButtonBar(activity, view, R.id.scrollLayout,
                R.layout.status_bar, 1, Prefs.isStandardButtonsShown(activity) ? 3 : 2,
                Prefs.isStatusBarCenterSingleButton(activity),
                this);
        ButtonBar.findButton(view, 2).setText(R.string.apply_button_text);
        phoneInput.requestFocus();
    }

    @Override
    public final void onResult(final Reply reply) {
        // The button is re-enabled before the status is checked, so every reply unlocks it again.
        ButtonBar.findButton(view, 2).setEnabled(true);

        // Any other status, and status 0 with a message other than "75", only re-enables the
        // button.
        switch (reply.getStatus()) {
            case 0:
                if ("75".compareTo(reply.getMessage()) == 0) {
                    ArrayReply r = (ArrayReply) reply;
                    pushScreen(0,
                            new PaymentServiceForm(activity, r.items, phoneInput.getText().toString(), r.raw), true);
                }
                break;
            case 3:
                // Message "102" offers the operator choice with the reply values; any other
                // status-3 message shows a plain error.
                if ("102".compareTo(reply.getMessage()) == 0) {
                    String[] values = reply.getValues();
                    DialogHelper.show(activity, R.string.alert, R.string.operator_not_detected, android.R.drawable.ic_dialog_info, new OperatorChoiceListener(this, values));
                } else {
                    DialogHelper.show(activity, R.string.alert, R.string.e_45, android.R.drawable.ic_dialog_info);
                }
                break;
        }
    }

    @Override
    public final void onPhoneReceived(final String phone) {
        // A null or empty number from the picker is ignored.
        if (phone != null && phone.length() != 0) {
            String str;
            // A leading display prefix is removed. With prefix "+1", "+15551234567" becomes
            // "5551234567"; a number without the prefix is kept unchanged.
            if (phone.startsWith(phonePrefix)) {
                str = phone.substring(phonePrefix.length());
            } else {
                str = phone;
            }
            phoneInput.setText(str);
            // Submits at once through button 2, so the usual length check still applies.
            submitPhone(ButtonBar.findButton(view, 2));
        }
    }

    final void openOperatorScreen(String[] values) {
        // Used when values[0] is missing or has no entry for the current language.
        String curid = "48";
        if (values != null && values.length > 0 && values[0] != null) {
            final String current = values[0];
            final String lng = LocaleHelper.getLanguage2() + ":";
            // Looks for "<lang>:" and takes the text up to the next '|' or the end. With language
            // "en", "ru:12|en:34|de:56" yields "34".
            int idx = current.indexOf(lng);
            if (idx >= 0) {
                idx += lng.length();
                int end = current.indexOf('|', idx);
                curid = current.substring(idx, end == -1 ? current.length() : end);
            }
        }
        final SubcontractorsScreen next = new SubcontractorsScreen(activity, curid, null, sourceTag);
        // The next screen takes this screen's parent and is dispatched as a navigation event
        // instead of being pushed on top.
        next.parent = this.parent;
        dispatchResult(new NavEvent(0, null, next));
    }

    @Override
    protected final void onLeave() {
        // The keyboard is hidden whenever the screen is left.
        Keyboard.hide(activity, view);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_left:
                super.onClick(v);
                break;
            case R.id.button_right:
                submitPhone(v);
                break;
            case R.id.select_contact_button:
                // The contact button stays disabled while the picker dialog is open; the dialog
                // receives the button.
                v.setEnabled(false);
                new PhonePickerDialog(activity, this, v).show();
                break;
        }
    }
}
