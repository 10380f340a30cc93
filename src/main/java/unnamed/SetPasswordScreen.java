/*
 * Form for setting a password of at least four characters, typed twice. The button bar is built in
 * showView, not in the constructor. On confirm it sends a controlpin set command through
 * RequestTask. On status 0 it stores "IsRegDone" in Prefs and dispatches an event that opens a
 * ResultForm, with true as data.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import ru.zalvolia.keeper.mobile.R;

public final class SetPasswordScreen extends BaseScreen
                                        implements View.OnClickListener,
                                                    ResultCallback {

    public SetPasswordScreen( Activity a) {
        super(R.layout.input_form, a);

        setTitleRes(R.string.t_284);

        View view = inflateLayout(R.layout.set_password, a);
        ViewGroup scroller = (ViewGroup) this.view.findViewById(R.id.scrollLayout);
        // Zero height with weight 1 lets the form fill the remaining space.
        scroller.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                        0, 1.0f));
    }

    @Override
    public final void showView() {
        super.showView();
        boolean standardButtons = Prefs.isStandardButtonsShown(activity);
        int buttonBarMode = 2;
        if (standardButtons) {
            buttonBarMode |= 1;
        }
        ButtonBar.addButtonBar(activity, this.view, R.id.scrollLayout, R.layout.status_bar, 1, buttonBarMode, Prefs.isStatusBarCenterSingleButton(activity), this);
        ButtonBar.findButton(this.view, 2).setText(R.string.ok_button_text);
    }

    @Override
    public final void onResult( Reply reply) {
        // The button is re-enabled for any reply, so the password can be sent again after a
        // failure.
        ButtonBar.findButton(this.view, 2).setEnabled(true);
        if (reply != null && reply.getStatus() == 0) {
            Prefs.putBoolean(activity, "IsRegDone", true);

             BaseScreen screen = new ResultForm(activity);
            // The event has a null from, a ResultForm as its target and true as its data.
            dispatchResult(new NavEvent(0, null, screen, true));
        }
    }

    @Override
    public final void onClick(View v) {
         int id = v.getId();

        switch (id) {
            // Any id other than the right button, including the left one, goes back.
            case R.id.button_left:
            default: {
                goBack();
                break;
            }
            case R.id.button_right: {
                // Example: "abc" is too short; "abcd" with a different confirmation gives the
                // mismatch dialog.
                int minLen = 4;

                v.clearFocus();

                 EditText edit = (EditText) this.view.findViewById(R.id.edt_password);
                 String payload = edit.getText().toString();

                edit = (EditText) this.view.findViewById(R.id.edt_password_confirm);
                 String payloadConfirm = edit.getText().toString();

                if (payload.length() < minLen) {
                    DialogHelper.show(activity, R.string.t_45, this.activity.getString(R.string.password_too_short, minLen), android.R.drawable.ic_dialog_alert);

                } else if (payload.compareTo(payloadConfirm) != 0) {
                    // compareTo requires an exact, case-sensitive match.
                    DialogHelper.show(activity, R.string.t_45, this.activity.getString(R.string.t_288), android.R.drawable.ic_dialog_alert);

                } else {

                     String password = payload;
                     String cmd;
                     RequestTask task;
                     RequestParams params;

                    // The password is escaped before it is placed between the ';'-separated
                    // fields.
                    password = TextEscaper.escape(password);

                    StringBuffer buf = new StringBuffer(28 + password.length());
                    buf.append("controlpin;").append("mode=").append("set;").append("pin=").append(password).append(';');
                    cmd = buf.toString();

                    // The button stays disabled until onResult.
                    v.setEnabled(false);

                    Keyboard.hide(this.activity, this.view);

                    params = new RequestParams(cmd, new BaseReplyParser(), this.activity);
                    task = new RequestTask(activity,  this);
                    task.execute(params);
                }
                break;
            }
        }
    }
}
