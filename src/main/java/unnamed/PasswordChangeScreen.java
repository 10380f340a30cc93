/*
 * Changes the PIN in two server steps. The OK button checks that both entries are at least 4
 * characters long and that the new ones match, then sends a controlpin check of the old value. The
 * first successful reply in onResult sends controlpin change with the new value and sets
 * passwordSent. The next success shows a dialog whose OK returns with code 0 through
 * ChangeDialogListener.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import ru.zalvolia.keeper.mobile.R;

public final class PasswordChangeScreen extends BaseScreen implements View.OnClickListener, ResultCallback {
	public PasswordChangeScreen(Activity activity) {
        super(R.layout.input_form, activity);
        
        this.setTitleRes(R.string.t_30);
        
        View passPanel = BaseScreen.inflateLayout(R.layout.change_password, activity);
        ViewGroup scrollLayout = (ViewGroup) view.findViewById(R.id.scrollLayout);
        
        // Height 0 with weight 1 lets the panel fill the space left in the scroll layout.
        scrollLayout.addView(passPanel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f));
    }
    
    @Override
    public final void showView() {
        super.showView();
        
        // Three buttons when standard buttons are enabled, two otherwise; button 2 is labelled OK
        // and is the one onResult re-enables.
        ButtonBar.addButtonBar(
                this.activity,
                view,
                R.id.scrollLayout,
                R.layout.status_bar,
                1,
                Prefs.isStandardButtonsShown(this.activity) ? 3 : 2,
                Prefs.isStatusBarCenterSingleButton(this.activity),
                this);
        ButtonBar.findButton(view, 2)
                 .setText(R.string.ok_button_text);
    }
    
    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_right:
            	v.clearFocus();
            	String oldpassword = ((EditText) view.findViewById(R.id.old_pwd)).getText().toString();
                String newPassword = ((EditText) view.findViewById(R.id.edt_password)).getText().toString();
                String newPasswordConfirm = ((EditText) view.findViewById(R.id.edt_password_confirm)).getText().toString();
                // For example, "123" is rejected; both length checks show the same message, and
                // the confirmation match uses compareTo, so case and spaces count.
                if (oldpassword.length() < 4) {
                    DialogHelper.show(this.activity, R.string.t_45, this.activity.getString(R.string.password_too_short, new Object[] {Integer.valueOf(4)}), android.R.drawable.ic_dialog_alert);
                } else if (newPassword.length() < 4) {
                    DialogHelper.show(this.activity, R.string.t_45, this.activity.getString(R.string.password_too_short, new Object[] {Integer.valueOf(4)}), android.R.drawable.ic_dialog_alert);
                } else if (newPassword.compareTo(newPasswordConfirm) != 0) {
                    DialogHelper.show(this.activity, R.string.t_45, this.activity.getString(R.string.t_288), android.R.drawable.ic_dialog_alert);
                } else {
                	// The pressed button is disabled while the request runs; onResult re-enables
                	// button 2 on any reply.
                	v.setEnabled(false);
                    Keyboard.hide(this.activity, view);
                    
                    // Reset so the next successful reply is treated as the check step, even after
                    // an earlier attempt reached the change step.
                    passwordSent = false;
                    String encPass = TextEscaper.escape(oldpassword);
                    // The capacity is the escaped length plus 28, enough for the 27 fixed
                    // characters of the check command and the 28 of the change command.
                    StringBuffer cmd = new StringBuffer(encPass.length() + 28);
                    cmd.append("controlpin;mode=check;pin=");
                    cmd.append(encPass);
                    cmd.append(';');
                    new RequestTask(this.activity, this).execute(
                            new RequestParams(cmd.toString(), new BaseReplyParser(), this.activity));
                }
                break;
            default:
                goBack();
                break;
        }
    }
    
    /**
     * False while waiting for the check reply, true once the change request has been sent.
     */
    boolean passwordSent = false;
    @Override
    public final void onResult(Reply reply) {
        ButtonBar.findButton(view, 2).setEnabled(true);
        
        // A null reply or a non-zero status only re-enables the button; no message is shown from
        // here.
        if (reply != null && 0 == reply.getStatus()) {
        	if (!passwordSent){
                // The new PIN is read from the field again at this point, so the text present when
                // the check reply arrives is what gets sent.
                String encPass = TextEscaper.escape(((EditText) view.findViewById(R.id.edt_password)).getText().toString());
                StringBuffer cmd = new StringBuffer(encPass.length() + 28);
                cmd.append("controlpin;mode=change;pin=");
                cmd.append(encPass);
                cmd.append(';');

                new RequestTask(this.activity, this).execute(
                        new RequestParams(cmd.toString(), new BaseReplyParser(), this.activity));
                passwordSent = true;
        	}else{
                DialogHelper.show(
                        this.activity,
                        R.string.alert,
                        this.activity.getString(R.string.t_291),
                        android.R.drawable.ic_dialog_info,
                        new ChangeDialogListener(this));
        	}
        }
    }
    final void goBackAfterChange(){
    	goBackWithCode(0);
    }
    
}
