/*
 * Form for sending a text message to an id. The id is fixed when one is passed in; otherwise it is
 * typed or picked from contacts. The right button checks the fields, builds a sendmessage command
 * and runs it in a RequestTask with this screen as callback. onResult re-enables the button, and
 * on status 0 it shows a dialog whose button calls openNextScreen. openNextScreen asks an ancestor
 * MessageListFragment to refresh and dispatches an event back to it. If there is no such ancestor,
 * the event has a null from.
 */
package unnamed;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.zalvolia.keeper.mobile.R;

/**
 * Экран напечатания WMID получателя сообщения и кнопкой InputForm со строкой ввода тела сообщения
 */
public final class SendMessageScreen extends BaseScreen 
                                                implements View.OnClickListener,
                                                            ItemSelectListener,
                                                            ResultCallback {


    public SendMessageScreen( Activity act,
             String wmid,
             String name) {
        super(R.layout.input_form, act);
         Activity activity = act;

        setTitleRes(R.string.t_225);

         View contents = inflateLayout(R.layout.send_message, activity);
         ViewGroup scroller = (ViewGroup) this.view.findViewById(R.id.scrollLayout);

        // Zero height with weight 1 lets the form fill the space the layout leaves.
        scroller.addView(contents, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                                0, 1.0f));

         EditText wmidField = (EditText) contents.findViewById(R.id.edt_wmid);
        // A given id is made read-only with TYPE_NULL, and the contact name is shown when it is
        // non-empty. Otherwise typing in the field goes through PhoneKeyListener.
        if (wmid != null) {
            wmidField.setText(wmid);
            wmidField.setInputType(InputType.TYPE_NULL);
            if (name != null && name.length() > 0) {
                contents.findViewById(R.id.contact_title).setVisibility(View.VISIBLE);
                 TextView contact = (TextView) contents.findViewById(R.id.contact);
                contact.setVisibility(View.VISIBLE);
                contact.setText(name);
            }
        } else {
            wmidField.setKeyListener(PhoneKeyListener.INSTANCE);
        }

         View select = contents.findViewById(R.id.select_contact_button);
        select.setOnClickListener(this);

         boolean standardButtons = Prefs.isStandardButtonsShown(activity);
        // The right (send) button is always shown; the left one only with standard buttons.
        int buttonBarMode = 2;
        if (standardButtons) {
            buttonBarMode |= 1;
        }
        ButtonBar.addButtonBar(activity, this.view, R.id.scrollLayout, R.layout.status_bar, 1, buttonBarMode, Prefs.isStatusBarCenterSingleButton(this.activity), this);
        ButtonBar.findButton(this.view, 2).setText(R.string.send_button_text);
    }

    @Override
    public final void onContactSelected( Contact contact) {
         String wmid = contact.wmid;

        // A contact with no id gets an info dialog, and the field is left unchanged.
        if (wmid == null || wmid.length() == 0) {
            DialogHelper.show(activity, R.string.alert, R.string.selected_contact_not_contains_wmid, android.R.drawable.ic_dialog_info);
        } else {
             EditText edit = (EditText) this.view.findViewById(R.id.edt_wmid);
            edit.setText(wmid);
        }
    }

    @Override
    public final void onResult( Reply reply) {
        // The button is re-enabled for any reply, even null, so a failed send can be tried again.
        ButtonBar.findButton(this.view, 2).setEnabled(true);
        if (reply != null) {
            if (reply.getStatus() == 0) {
                DialogHelper.show(activity, R.string.t_341, R.string.t_227, android.R.drawable.ic_dialog_info, new SendMessageDialogListener(this));
            }
        }
    }

    @Override
    protected final void onLeave() {
        // dispatchResult calls this hook, so the keyboard is hidden on every navigation away from
        // the screen.
        Keyboard.hide(activity, this.view);
    }

    protected final void openNextScreen() {
        // The search starts at this screen's parent.
        BaseScreen screen = findAncestorByName(this, MessageListFragment.class.getSimpleName());

        if (screen != null) {
             MessageListFragment msgList = (MessageListFragment) screen;
            msgList.setForceRefresh(1);
        }

        dispatchResult(new NavEvent(0, screen, null));
    }

    @Override
    public final void onClick( View v) {
         int id = v.getId();
        switch (id) {
            case R.id.button_left: {
                goBack();
                break;
            }
            case R.id.select_contact_button: {
                // The button stays disabled while the picker dialog, which is given the button, is
                // open.
                v.setEnabled(false);
                ContactPickerDialog dlg = new ContactPickerDialog(this.activity, this, v);
                dlg.show();
                break;
            }
            case R.id.button_right: {
                 EditText mid = (EditText) this.view.findViewById(R.id.edt_wmid);
                 String wmid = mid.getText().toString();
                 EditText msg = (EditText) this.view.findViewById(R.id.edt_message_text);
                 String text = msg.getText().toString();

                /**
                 *  delete trailing \n
                 */
                if (text.endsWith("\n")) {
                    // Only one trailing newline is removed, and a text that is just "\n" is kept
                    // as it is. Example: "hi\n\n" becomes "hi\n".
                    int len = text.length();
                    if (len > 1) {
                        text = text.substring(0, len - 1);
                    }
                }

                // Ids shorter than 11 characters are refused before the text is checked.
                if (wmid.length() < 11) {
                    DialogHelper.show(activity, R.string.t_45, R.string.t_172, android.R.drawable.ic_dialog_alert);
                } else if (text.length() == 0) {
                    DialogHelper.show(activity, R.string.t_45, R.string.message_text_required, android.R.drawable.ic_dialog_alert);
                } else {
                    /*
                     * do MessageSend,  wmid and text
                     */
                    v.setEnabled(false);
                     // The button stays disabled until onResult. The text is escaped before it
                     // goes into the ';'-separated command.
                     String quoted = TextEscaper.escape(text);
                     StringBuffer buf = new StringBuffer(37 + wmid.length() + quoted.length());
                    buf.append("sendmessage;").append("rcv=").append(wmid).append(";subj=<c></c>;text=")
                            .append(quoted).append(';');
                     String cmd = buf.toString();
                     RequestParams params = new RequestParams(cmd, new BaseReplyParser(), activity);
                     RequestTask task = new RequestTask(activity,  this);
                    task.execute(params);
                }
                break;
            }
        }
    }
}
