package ru.zalvolia.keeper.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import unnamed.ContactChoiceAdapter;
import unnamed.DialogHelper;
import unnamed.ExitDialogListener;

/**
 * Picks numbers from the phone's address book; Back asks whether to hand the ticked ones back
 * (result code 1001, extra "Selected").
 */
public final class PhoneContacts extends Activity implements AdapterView.OnItemClickListener {
    private ArrayList<PhoneContact> contacts;

    public static ArrayList<PhoneContact> loadPhoneContacts(Context context) {
        ArrayList<PhoneContact> list = new ArrayList<PhoneContact>();
        Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        if (c != null) {
            while (c.moveToNext())
                list.add(new PhoneContact(c.getString(0), c.getString(1)));
            c.close();
        }
        return list;
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setTitle(R.string.t_14);
        contacts = loadPhoneContacts(this);
        ListView list = new ListView(this);
        list.setAdapter(new ContactChoiceAdapter(this, android.R.layout.simple_list_item_multiple_choice, contacts, true));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PhoneContact contact = contacts.get(position);
        contact.checked = !contact.checked;
        ((ContactChoiceAdapter) parent.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogHelper.show(this, R.string.t_341, R.string.import_selected,
                    android.R.drawable.ic_dialog_info, new ExitDialogListener(this), DialogHelper.BUTTONS_YES_NO);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void returnSelection() {
        ArrayList<Parcelable> selected = new ArrayList<Parcelable>();
        for (PhoneContact contact : contacts)
            if (contact.checked)
                selected.add(contact);
        setResult(1001, new Intent().putExtra("Selected", selected.toArray(new Parcelable[0])));
    }
}
