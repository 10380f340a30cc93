/*
 * Restores an account in two steps. The apply button checks the phone length, then RestoreTask
 * sends a "prerestore" request with the phone. A status 0 reply opens an InfoPanel whose
 * RestoreClickListener calls submitRestore. submitRestore saves the phone, registers an SMS
 * receiver on the parent in mode 1, sends the restore SMS to values[1] and shows a dialog that
 * leads back to the parent. The back key presses the panel's OK button while the panel is visible.
 */
package unnamed;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import ru.zalvolia.keeper.mobile.R;

/**
 * "Restore" screen.
 * 
 */
public final class RestoreScreen extends BaseScreen implements View.OnClickListener, ResultCallback {

    /**
     * Holds the info panel while it exists. RestoreClickListener clears it, and handleBackKey
     * reads it.
     */
    InfoPanel dialog = null;

    public RestoreScreen(Activity activity) {
        super(R.layout.input_form, activity);
        setTitleRes(R.string.t_175);
        View v = inflateLayout(R.layout.restore, activity);
        ((ViewGroup) view.findViewById(R.id.scrollLayout)).addView(v, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        ((EditText) v.findViewById(R.id.edt_phone)).setKeyListener(PhoneKeyListener.INSTANCE);
        v.findViewById(R.id.help).setOnClickListener(this);
    }

    @Override
    public final void showView() {
        super.showView();
        final boolean standardButtons = Prefs.isStandardButtonsShown(activity);
        ButtonBar.addButtonBar(activity, view, R.id.scrollLayout,
                R.layout.status_bar, 1, standardButtons ? 3 : 2, Prefs.isStatusBarCenterSingleButton(activity),
                this);
        ButtonBar.findButton(view, 2).setText(R.string.apply_button_text);
    }

    @Override
    public final void onResult(final Reply reply) {
        // Apply is re-enabled for every reply; only status 0 opens the panel.
        ButtonBar.findButton(view, 2).setEnabled(true);
        if (reply != null) {

            switch (reply.getStatus()) {
                case 0:
                    final String[] values = reply.getValues();
                    dialog = new InfoPanel(activity, R.layout.info, R.string.app_title,
                            new String[]{activity.getString(R.string.t_201)}, null, new RestoreClickListener(this, values));
                    dialog.showView();
                    break;
            }
        }
    }

    final void submitRestore(String[] values) {
        final String lang = LocaleHelper.getIso3Language();
        ApiSessionHolder.getInstance();
        // With language "eng", the SMS body is "10#restore;lang=eng;v=G2.4.6ANDR;".
        final String request = "10#restore;lang=" + lang + ";v=G2.4.6ANDR;";
        // values needs at least two entries; values[1] is the SMS destination.
        final String smsNumber = values[1];
        final EditText phoneEd = (EditText) view.findViewById(R.id.edt_phone);
        final String phone = phoneEd.getText().toString();
        Prefs.putString(activity, "tempphone", phone);
        // Mode 1 distinguishes the restore receiver from registration's mode 0.
        SmsHelper.registerSmsReceiver(activity, parent, 1);
        SmsSender.send(activity, smsNumber, request);
        DialogHelper.show(activity, R.string.t_341, R.string.t_189, android.R.drawable.ic_dialog_info,
                new RestoreRetryListener(this), DialogHelper.BUTTONS_OK);
    }

    @Override
    public final boolean handleBackKey(int key) {
        boolean result;
        if (KeyEvent.KEYCODE_BACK == key) {
            // A visible panel consumes back through its OK button; otherwise back leaves the
            // screen.
            if (dialog != null && dialog.view.isShown()) {
                dialog.clickOkButton();
            } else {
                goBack();
            }
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Navigates to the parent screen.
     */
    final void returnToParent() {
        BaseScreen next = parent;
        // Dispatches a navigation event naming the parent screen as the next screen.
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
                // There is no agreement checkbox here; only the nine-character minimum is checked.
                if (phone.length() < 9) {
                    DialogHelper.show(activity, R.string.t_45,
                            R.string.t_145, android.R.drawable.ic_dialog_alert);
                } else {
                    v.clearFocus();
                    String lang = LocaleHelper.getIso3Language();
                    final int len = phone.length() + 20 + lang.length();
                    // Builds, for example, "prerestore;phone=9123456789;lang=eng;".
                    final String request = new StringBuffer(len).append("prerestore;phone=").append(phone)
                            .append(";lang=").append(lang).append(';').toString();
                    // The button stays disabled until onResult re-enables button 2.
                    v.setEnabled(false);
                    Keyboard.hide(activity, view);
                    new RestoreTask(this, activity, this, phone).execute(
                            new RequestParams(request, new BaseReplyParser(1), activity));

                }
                break;
        }
    }

}
