/*
 * A form for a phone number and a ten-digit master code. The constructor builds the form into the
 * shared input layout, fills the phone from the tempphone preference and the code from the
 * argument, and adds the button bar. onMasterCode can fill the code in later, for example when the
 * SMS arrives. On OK the inputs are checked and stored, then the password screen is pushed.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import ru.zalvolia.keeper.mobile.R;

/**
 * Login of a registered phone: the phone and the master code (typed, or caught from the SMS)
 * are stored, then the PIN is set.
 */
public final class MasterCodeScreen extends BaseScreen {

    public MasterCodeScreen(Activity a, String code) {
        super(R.layout.input_form, a);
        setTitleRes(R.string.t_191);

        View form = inflateLayout(R.layout.master_code, a);
        ((ViewGroup) this.view.findViewById(R.id.scrollLayout)).addView(form,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        EditText phone = (EditText) form.findViewById(R.id.edt_phone);
        // Typing in the phone field is limited to what PhoneKeyListener accepts.
        phone.setKeyListener(PhoneKeyListener.INSTANCE);
        phone.setText(Prefs.getString(a, "tempphone", ""));
        onMasterCode(code);

        // The bar has 3 or 2 buttons, depending on the standard-buttons setting, and button 2 is
        // relabelled OK.
        ButtonBar.addButtonBar(a, this.view, R.id.scrollLayout, R.layout.status_bar, 1,
                Prefs.isStandardButtonsShown(a) ? 3 : 2, Prefs.isStatusBarCenterSingleButton(a), this);
        ButtonBar.findButton(this.view, 2).setText(R.string.ok_button_text);
    }

    public final void onMasterCode(String code) {
        // A null code leaves the field as it is, so the screen can be built before any code is
        // known.
        if (code != null)
            ((EditText) this.view.findViewById(R.id.edt_code)).setText(code);
    }

    @Override
    public final void onClick(View v) {
        // Every button other than the right one leaves the screen without saving.
        if (v.getId() != R.id.button_right) {
            goBack();
            return;
        }
        String phone = ((EditText) this.view.findViewById(R.id.edt_phone)).getText().toString().trim();
        String code = ((EditText) this.view.findViewById(R.id.edt_code)).getText().toString().trim();
        // The checks run in order and stop at the first failure: first a trimmed phone shorter
        // than 9 characters, then a code that is not exactly ten digits. For example, "12345" and
        // "12345 67890" both fail.
        if (phone.length() < 9) {
            DialogHelper.show(activity, R.string.t_45, R.string.t_145, android.R.drawable.ic_dialog_alert);
        } else if (!code.matches("\\d{10}")) {
            DialogHelper.show(activity, R.string.t_45, R.string.master_code_format, android.R.drawable.ic_dialog_alert);
        } else {
            Keyboard.hide(activity, this.view);
            // The phone and code are stored before the session holder is reset and the password
            // screen is pushed.
            Prefs.savePhoneAndCode(activity, phone, code);
            ApiSessionHolder.resetPhone();
            pushScreen(0, new SetPasswordScreen(activity), true);
        }
    }
}
