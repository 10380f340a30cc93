/*
 * Registers in two steps. The apply button checks the phone length and the agreement checkbox,
 * then RegistrationTask sends a "prereg" request with the phone. A status 0 reply opens an
 * InfoPanel, and its RegistrationClickListener calls submitRegistration with the reply values.
 * That call stores the phone, registers an SMS receiver on the parent screen, sends a registration
 * SMS to values[1] and shows a dialog whose listener calls returnToParent. While the panel is
 * visible, the back key presses its OK button instead of leaving.
 */
package unnamed;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import ru.zalvolia.keeper.mobile.R;

/**
 * "Registration" screen.
 * 
 */
public final class RegistrationScreen extends BaseScreen implements View.OnClickListener, ResultCallback {

    /**
     * Holds the info panel while it exists. RegistrationClickListener resets it to null, and
     * handleBackKey checks it.
     */
    InfoPanel dialog = null;

    public RegistrationScreen(Activity activity) {
        super(R.layout.input_form, activity);
        setTitleRes(R.string.t_174);
        View v = inflateLayout(R.layout.registration, activity);
        ((ViewGroup) view.findViewById(R.id.scrollLayout)).addView(v, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

        ((EditText) v.findViewById(R.id.edt_phone)).setKeyListener(PhoneKeyListener.INSTANCE);
        CheckBox c = (CheckBox) v.findViewById(R.id.checkbox);
        // The checkbox text indent comes from a dimension resource and is applied as left padding
        // in pixels.
        ViewStyler.setPaddingPx(c, activity.getResources().getDimension(R.dimen.checkBoxTextIndent), 0f, 0f, 0f);
        v.findViewById(R.id.help).setOnClickListener(this);
    }

    @Override
    public final void showView() {
        super.showView();
        ButtonBar.addButtonBar(activity, view, R.id.scrollLayout,
                R.layout.status_bar, 1, Prefs.isStandardButtonsShown(activity) ? 3 : 2,
                Prefs.isStatusBarCenterSingleButton(activity),
                this);
        ButtonBar.findButton(view, 2).setText(R.string.apply_button_text);
    }

    @Override
    public final void onResult(final Reply reply) {
        // Every reply re-enables apply; nonzero statuses show nothing else.
        ButtonBar.findButton(view, 2).setEnabled(true);
        if (reply != null) {
            switch (reply.getStatus()) {
                case 0:
                    final String[] values = reply.getValues();
                    dialog = new InfoPanel(activity, R.layout.info, R.string.app_title,
                            new String[]{activity.getString(R.string.t_200)}, null, new RegistrationClickListener(this, values));
                    dialog.showView();
                    break;
            }
        }
    }

    final void submitRegistration(String[] values) {
        final String lang = LocaleHelper.getIso3Language();
        ApiSessionHolder.getInstance();
        // With ISO3 language "eng", the SMS body is "10#reg;lang=eng;v=G2.4.6ANDR;".
        final String request = "10#reg;lang=" + lang + ";v=G2.4.6ANDR;";
        // values must have at least two entries; values[1] is the number that the SMS goes to.
        final String smsNumber = values[1];
        final EditText phoneEd = (EditText) view.findViewById(R.id.edt_phone);
        final String phone = phoneEd.getText().toString();
        // The phone is saved under "tempphone" in preferences, so it is available after this
        // screen is gone.
        Prefs.putString(activity, "tempphone", phone);
        // The receiver is registered on the parent with mode 0 (restore uses 1), before the SMS is
        // sent.
        SmsHelper.registerSmsReceiver(activity, parent, 0);
        SmsSender.send(activity, smsNumber, request);
        DialogHelper.show(activity, R.string.t_341, R.string.t_189, android.R.drawable.ic_dialog_info,
                new RegistrationRetryListener(this), DialogHelper.BUTTONS_OK);
    }

    @Override
    public final boolean handleBackKey(int key) {
        boolean result;
        if (KeyEvent.KEYCODE_BACK == key) {
            // A visible panel takes the back press through its OK button; the key is consumed in
            // both branches.
            if (dialog != null && dialog.view.isShown()) {
                dialog.clickOkButton();
            } else {
                goBack();
            }
            result = true;
        } else {
            // Keys other than back are reported unhandled.
            result = false;
        }
        return result;
    }

    /**
     * Navigates to the parent screen.
     */
    final void returnToParent() {
        BaseScreen next = parent;
        // Navigates by dispatching an event that names the parent screen as the next screen.
        dispatchResult(new NavEvent(0, null, next));
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.help:
                DialogHelper.show(activity, R.string.t_341, R.string.t_192,
                        android.R.drawable.ic_dialog_info);
                break;
            case R.id.button_left:
                goBack();
                break;
            case R.id.button_right:
                final EditText e = (EditText) view.findViewById(R.id.edt_phone);
                final String phone = e.getText().toString();
                // The length check runs before the checkbox check, so a short number is reported
                // first.
                if (phone.length() < 9) {
                    DialogHelper.show(activity, R.string.t_45,
                            R.string.t_145, android.R.drawable.ic_dialog_alert);
                } else if (!((CheckBox) view.findViewById(R.id.checkbox)).isChecked()) {
                    DialogHelper.show(activity, R.string.t_341,
                            R.string.t_250, android.R.drawable.ic_dialog_info);
                } else {
                    v.clearFocus();
                    String lang = LocaleHelper.getIso3Language();
                    // The capacity exactly fits the request, for example
                    // "prereg;phone=9123456789;lang=eng;" (13 + 10 + 6 + 3 + 1 = 33 characters).
                    final int len = "prereg;phone=".length() + phone.length() + ";lang=".length() + lang.length() + 1;
                    final String request = new StringBuffer(len).append("prereg;phone=").append(phone)
                            .append(";lang=").append(lang).append(';').toString();
                    // Apply stays disabled until onResult re-enables button 2.
                    v.setEnabled(false);
                    Keyboard.hide(activity, view);
                    // The task receives the phone so it can build the query with it.
                    new RegistrationTask(this, activity, this, phone).execute(
                            new RequestParams(request, new BaseReplyParser(1), activity));
                }
                break;
        }
    }
}
