/*
 * Collects the user's name and place fields and checks that all five are filled. It then sends
 * them as a personaldata request, and this form receives the reply. A "67" reply sends an approve
 * request built from its first value. A "71" reply records PrivateDataSaved and offers to open the
 * phone contact picker. Contacts returned from the picker are added to the ContactBook list and
 * saved, and a second dialog then offers pickContacts. A "21" reply is parsed into contacts and
 * opens a SynchroPanel.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

import ru.zalvolia.keeper.mobile.PhoneContact;
import ru.zalvolia.keeper.mobile.PhoneContacts;
import ru.zalvolia.keeper.mobile.R;

/**
 * Form for entering the user's private data.
 */
public final class PrivateDataForm extends BaseScreen implements View.OnClickListener, ActivityResultListener, ResultCallback {
    /**
     * Build a new BaseScreen instance to view/edit various profile
     * information about the client.
     */

    public PrivateDataForm(Activity parentActivity) {
        // The private_data fields go inside the input_form's scrollLayout with weight 1 and zero
        // height, so they fill the space the other children leave.
        super(R.layout.input_form, parentActivity);
        setTitleRes(R.string.t_276);
        final View input = BaseScreen.inflateLayout(R.layout.private_data, parentActivity);
        final ViewGroup layout = (ViewGroup) this.view.findViewById(R.id.scrollLayout);
        layout.addView(input, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, 0, 1));
    }

    /**
     * Invoked when this screen is ready to be shown.
     */
    @Override
    public final void showView() {
        super.showView();
        // Passes 3 as the button count when standard buttons are shown and 2 otherwise, with this
        // form as the click listener.
        ButtonBar.addButtonBar(this.activity,
                this.view, R.id.scrollLayout, R.layout.status_bar, 1,
                Prefs.isStandardButtonsShown(this.activity) ? 3 : 2,
                Prefs.isStatusBarCenterSingleButton(this.activity), this);
        ButtonBar.findButton(this.view, 2).setText(R.string.ok_button_text);
    }

    @Override
    public final void onResult(int resultCode, Intent data) {
        // 1001: contacts were picked in PhoneContacts
        if (1001 != resultCode) {
            this.goBackWithCode(0);
        } else {
            Parcelable[] p = null;
            try {
                // Any exception while reading the extra leaves p null, which is handled like an
                // empty result: the form goes back with code 0.
                p = data.getParcelableArrayExtra("Selected");
            } catch (Exception e) {
            }
            if (p == null) this.goBackWithCode(0);
            else {
                // Each picked contact is added with only its name and phone to the list returned
                // by ContactBook, and the list is then saved with saveContacts; every array
                // element must be a PhoneContact or the cast fails.
                List contactList = ContactBook.getContacts(this.activity);
                int index = 0;
                while (index < p.length) {
                    PhoneContact contact = (PhoneContact) p[index++];
                    contactList.add(new Contact(contact.name, null, contact.phone, null));
                }

                ContactBook.saveContacts(this.activity, true);
                DialogHelper.show(this.activity, R.string.alert, this.activity.getString(R.string.t_304), android.R.drawable.ic_dialog_info,
                        new ImportDialogListener(this), DialogHelper.BUTTONS_YES_NO);
            }
        }
    }

    /**
     * Invoked when a server response arrives.
     */
    @Override
    public final void onResult(Reply response) {
        // Re-enabled on every reply, including null or failed ones, so the user can send again.
        ButtonBar.findButton(this.view, 2).setEnabled(true);
        // A null reply or a nonzero status is ignored apart from re-enabling the button, and so
        // are unknown message codes.
        if (response != null && response.getStatus() == 0) {
            final String message = response.getMessage();
            if ("67".compareTo(message) == 0) {
                final String[] vals = response.getValues();

                // For values {A1} the request text is approve;A1; and it is parsed with
                // BaseReplyParser(1); its reply comes back to this method.
                final String messageTxt = "approve;" + vals[0] + ";";
                final RequestParams req = new RequestParams(messageTxt,
                        new BaseReplyParser(1), this.activity);
                final RequestTask task = new RequestTask(this.activity, this);
                task.execute(new RequestParams[]{req});
            } else if ("71".compareTo(message) == 0) {
                Prefs.putBoolean(this.activity, "PrivateDataSaved", true);

                DialogHelper.show(this.activity, R.string.alert, this.activity.getString(R.string.t_280),
                        android.R.drawable.ic_dialog_info,
                        new FormSaveDialogListener(this), DialogHelper.BUTTONS_YES_NO);
            } else if ("21".compareTo(message) == 0) {
                final String[] vals;
                vals = response.getValues();
                // Missing or empty values open nothing.
                if (vals != null && vals.length > 0) {
                    final Contact[] arr = ContactUtils.parseContacts(vals);

                    final SynchroPanel panel = new SynchroPanel(this.activity, arr, null);
                    this.pushScreen(0, panel, true);
                }
            }
        }
    }


    /**
     * Called from the save dialog's positive button; starts PhoneContacts with request code 0.
     */
    final void openContactPicker() {
        this.activity.startActivityForResult(new Intent(this.activity, PhoneContacts.class), 0);
    }

    final void pickContacts() {
        ContactUtils.fetchContacts(this.activity, this);
    }

    final void cancelForm() {
        this.goBackWithCode(0);
    }

    /**
     * Invoked when one of the button bar buttons is clicked.
     */
    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_right:
                // Validate the input and send the personal data request.
                view.clearFocus();
                final EditText firstNameInput = (EditText) this.view.findViewById(R.id.edt_fname);
                final EditText text1 = (EditText) this.view.findViewById(R.id.edt_iname);
                final EditText text2 = (EditText) this.view.findViewById(R.id.edt_oname);
                final EditText text3 = (EditText) this.view.findViewById(R.id.edt_pcity);
                final EditText text4 = (EditText) this.view.findViewById(R.id.edt_pcountry);
                final String firstName = firstNameInput.getText().toString();
                final String iname = text1.getText().toString();
                final String oname = text2.getText().toString();
                final String pcity = text3.getText().toString();
                final String pcountry = text4.getText().toString();
                // All five fields are required; an empty one shows an alert and nothing is sent.
                if (firstName.length() == 0 || iname.length() == 0 ||
                        oname.length() == 0 || pcity.length() == 0 ||
                        pcountry.length() == 0) {
                    final String message = this.activity.getString(R.string.not_filled_required_fields);
                    DialogHelper.show(this.activity, R.string.t_45, message, android.R.drawable.ic_dialog_alert);
                    return;
                }

                // For escaped fields F, I, O, C and K the text is
                // request;[personaldata;fname=F;iname=I;oname=O;bdate=;bplace=;pnomer=;pbywhom=;pcity=C;pcountry=K;pdate=;]
                // and the keys not filled are sent empty.
                final StringBuffer stringBuffer = new StringBuffer(200);
                stringBuffer.append("request;[personaldata;");
                stringBuffer.append("fname=").append(TextEscaper.escape(firstName)).append(';');
                stringBuffer.append("iname=").append(TextEscaper.escape(iname)).append(';');
                stringBuffer.append("oname=").append(TextEscaper.escape(oname)).append(';');
                stringBuffer.append("bdate=").append(";");
                stringBuffer.append("bplace=").append(";");
                stringBuffer.append("pnomer=").append(";");
                stringBuffer.append("pbywhom=").append(";");
                stringBuffer.append("pcity=").append(TextEscaper.escape(pcity)).append(';');
                stringBuffer.append("pcountry=").append(TextEscaper.escape(pcountry)).append(';');
                stringBuffer.append("pdate=").append(";]");
                // The pressed button stays disabled while the request runs; onResult(Reply)
                // re-enables bar button 2.
                view.setEnabled(false);
                Keyboard.hide(this.activity, this.view);
                final BaseReplyParser type = new BaseReplyParser(3);
                final RequestParams request = new RequestParams(stringBuffer.toString(), type, this.activity);
                final RequestTask task = new RequestTask(this.activity, this);
                task.execute(new RequestParams[]{request});
                break;
            default:
                // Any other button leaves the screen without sending.
                this.goBack();
                break;
        }
    }
}
