/*
 * Lists the saved contacts and drives every action on them from the options menu, a context menu
 * and an optional button bar. showView loads the contacts from ContactBook into a list handed to
 * the adapter. Adding, editing, deleting, importing from the phone and syncing all change that
 * list or adapter, sort by ContactBook.comparator and mark the book changed, and onLeave saves it.
 * Transfer and invoice actions choose a form from the contact's purses, wmid or phone. A phone
 * first goes through a userexist request, whose reply is handled in onResult(Reply) using lastId
 * and the still-selected row.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import ru.zalvolia.keeper.mobile.PhoneContact;
import ru.zalvolia.keeper.mobile.PhoneContacts;
import ru.zalvolia.keeper.mobile.R;

public class ContactsScreen extends BaseScreen implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener, ActivityResultListener, ItemCallback,
        ItemTextCallback, MenuHandler, ResultCallback {
    /**
     * Created in showView; the menu and result handlers use it without a null check, so they
     * assume showView has run.
     */
    ContactsAdapter adapter;
    private ListView listView;
    /**
     * Menu item id of the action waiting on a userexist reply; onResult(Reply) uses it to choose
     * between the transfer panel and the invoice form.
     */
    private int lastId;
    /**
     * Tracks the row the context menu refers to; getSelectedContact reads its position.
     */
    private ContextMenuHelper selector;
    /**
     * Loaded from ContactBook in showView; contacts from phone import and the add form are
     * appended here before the adapter is sorted.
     */
    private List contacts;
    /**
     * Menu item ids cached once per process in onCreateMenu, and used to tell whether the menu
     * must be rebuilt.
     */
    private static int[] menuIds = null;

    public ContactsScreen(Activity activity) {
        super(R.layout.list, activity);
        
        setTitleRes(R.string.t_14);

        // The bar is added only when standard buttons are enabled; button 2 is then relabelled
        // t_48, and the bar's clicks come to onClick.
        if (true == Prefs.isStandardButtonsShown(activity)) {
            ButtonBar.addButtonBar(
                    activity,
                    view,
                    R.id.scrollLayout,
                    R.layout.status_bar,
                    1,
                    3,
                    Prefs.isStatusBarCenterSingleButton(this.activity),
                    this);
            ButtonBar.findButton(view, 2).setText(R.string.t_48);
        }
    }

    /**
     * Builds a request such as "userexist;phone:123;" for phone 123 and runs it with this screen
     * as callback, so the reply arrives in onResult(Reply).
     */
    private void checkUserExists(String phone) {
        RequestParams params;
        BaseReplyParser parser = new BaseReplyParser();
        parser.disableDefaultString(false);

        StringBuffer request = new StringBuffer(48);
        request.append("userexist;phone:");
        request.append(phone);
        request.append(';');
        params = new RequestParams(request.toString(), parser, this.activity);

        new RequestTask(this.activity, this).execute(params);
    }

    /**
     * Items that act on contacts are enabled only when the adapter has rows; with an empty list,
     * new account, change, delete and delete all are greyed. Items missing from the menu are
     * skipped.
     */
    private void updateMenuState(Menu menu) {
        boolean hasItems = adapter.getCount() != 0;

        final int[] itemIds = {R.id.contacts_menu_new_account, R.id.contacts_menu_change, R.id.contacts_menu_del, R.id.contacts_menu_del_all};
        MenuItem item;

        for (int j = 0; j < itemIds.length; j++) {
            item = menu.findItem(itemIds[j]);
            if (null != item)
                item.setEnabled(hasItems);
        }
    }

    /**
     * Returns null when the helper's position is out of range, for example -1 with no selection or
     * 5 on a list of 5 rows, so callers must handle null.
     */
    private Contact getSelectedContact() {
        int pos = selector.getPosition();

        return pos >= 0 && pos < adapter.getCount() ? (Contact) adapter.getItem(pos) : null;
    }

    @Override
    public final void showView() {
        super.showView();

        listView = (ListView) view.findViewById(R.id.list_view);

        contacts = ContactBook.getContacts(this.activity);
        adapter = new ContactsAdapter(this.activity, R.layout.list_item_text_medium, contacts, this.activity.getResources().getDrawable(R.drawable.ic_list_contacts_user), false);
        listView.setAdapter(adapter);
        listView.setOnCreateContextMenuListener(this);
        listView.setLongClickable(false);

        // The empty text is optional in the layout; when present it stands in for the list while
        // there are no contacts.
        TextView emptyText = (TextView) view.findViewById(R.id.empty);
        if (null != emptyText) {
            emptyText.setText(R.string.contacts_empty_list);
            listView.setEmptyView(emptyText);
        }

        selector = new ContextMenuHelper(listView, true, this.activity);
        listView.requestFocus();
    }

    /**
     * Back on the list, which may have changed while another screen showed: the list, now in the
     * window again, rechecks its rows and its empty view.
     */
    @Override
    public final void redraw(Object data) {
        super.redraw(data);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Handles the phone contact picker's return. Only result code 1001 is read, and each
     * parcelable in "Selected" becomes a contact holding just a name and a phone.
     */
    @Override
    public final void onResult(int resultCode, Intent data) {
        if (1001 == resultCode) {
            Parcelable[] params;

            // A failure reading the extra is logged and treated as no selection, so nothing is
            // added and the book is not marked changed.
            try {
                params = data.getParcelableArrayExtra("Selected");
            } catch (Exception e) {
                Log.e("ru.zalvolia.Contacts", "getPhoneContacts error: " + e.toString());
                params = null;
            }

            if (null != params) {
                for (int k = 0; k < params.length; k++) {
                    PhoneContact phoneContact = (PhoneContact) params[k];
                    this.contacts.add(new Contact(phoneContact.name, null, phoneContact.phone, null));
                }

                ContactBook.markContactsChanged(this.activity);
                // The adapter is sorted once after the whole batch is appended, not once per
                // contact.
                adapter.sort(ContactBook.comparator);
            }
        }
    }

    /**
     * Receives a contact created by the add form, started with this screen as callback; it is
     * appended, then sorted into name order.
     */
    @Override
    public final void onItem(Contact contact) {
        contacts.add(contact);
        adapter.sort(ContactBook.comparator);
        ContactBook.markContactsChanged(this.activity);
    }

    /**
     * The adapter is resorted only when text is non-null and differs from item's name; the book is
     * marked changed in either case.
     */
    @Override
    public final void onItemText(Contact item, String text) {
        if (null != text && text.compareTo(item.name) != 0)
            adapter.sort(ContactBook.comparator);

        ContactBook.markContactsChanged(this.activity);
    }

    /**
     * Handles userexist and sync replies. With status 0, message "0" opens the transfer panel or
     * invoice form for the selected contact's phone, chosen by lastId, and message "21" with
     * values opens SynchroPanel on the parsed server contacts. Status 0 with any other message,
     * and status 3, fall through to the "90" check; every other status is ignored.
     */
    @Override
    public final void onResult(Reply reply) {
        if (null == reply)
            return;

        String statusMessage = reply.getMessage();

         switch (reply.getStatus()) {
            case 0:
                if ("0".compareTo(statusMessage) == 0) {
                    Contact contact = getSelectedContact();
                    switch (lastId) {
                        case R.id.contacts_menu_transfer:
                            pushScreen(0, new TransferToMobilePanel(this.activity, contact.phone, null), true);
                            break;
                        case R.id.contacts_menu_new_account:
                            pushScreen(0, new KmInvoiceForm(this.activity, contact.phone), true);
                            break;
                    }
                    return;
                }
                if ("21".compareTo(statusMessage) == 0) {
                    String[] contactStrings = reply.getValues();
                    if (null != contactStrings && contactStrings.length > 0) {
                        Contact[] serverContacts = ContactUtils.parseContacts(contactStrings);
                        pushScreen(0, new SynchroPanel(this.activity, serverContacts, new SortContactsCallback(this)), true);
                    }
                    return;
                }
                break;
            case 3:
                break;
            default:
                return;
        }

        // Message "90" asks a yes/no question; ConfirmTransferClickListener receives the contact
        // selected at this moment.
        if ("90".compareTo(statusMessage) == 0) {
            Contact contact = getSelectedContact();
            DialogHelper.show(
                    activity,
                    R.string.t_341,
                    R.string.t_312,
                    android.R.drawable.ic_dialog_info,
                    new ConfirmTransferClickListener(this, contact), DialogHelper.BUTTONS_YES_NO);
        }
    }

    @Override
    public final boolean onPrepareMenu(Menu menu) {
        // Rebuilds the menu when its item ids differ from those cached in menuIds, then enables
        // items by list state.
        if (false == MenuHelper.hasSameItems(menu, menuIds)) {
            menu.clear();
            onCreateMenu(menu);
        }

        updateMenuState(menu);
        return true;
    }

    @Override
    protected final void onLeave() {
    	// Hands the contact book to ContactBook.saveContacts on every exit, before the base
    	// class's own leave handling.
    	ContactBook.saveContacts(activity, false);
		super.onLeave();
    }

    @Override
    public final boolean onCreateMenu(Menu menu) {
        this.activity.getMenuInflater().inflate(R.menu.menu_contacts, menu);
        MenuItem item;

        // Hides transfer, new account, change and delete, which act on one contact and are offered
        // in the context menu instead.
        final int[] itemIds = {R.id.contacts_menu_transfer, R.id.contacts_menu_new_account, R.id.contacts_menu_change, R.id.contacts_menu_del};
        for (int j = 0; j < itemIds.length; j++) {
            item = menu.findItem(itemIds[j]);
            if (null != item)
                item.setVisible(false);
        }

        // Ids are cached from the first menu built in the process and never refreshed, so
        // onPrepareMenu compares every later menu with this first set.
        if (null == menuIds)
            menuIds = MenuHelper.getItemIds(menu);

        return true;
    }

    /**
     * Removes the selected contact from both the adapter and the list so that neither keeps it;
     * does nothing when no row is selected.
     */
    protected final void deleteSelected() {
        Contact contact = getSelectedContact();
        if (null != contact) {
            adapter.remove(contact);
            contacts.remove(contact);

            ContactBook.markContactsChanged(this.activity);
        }
    }

    /**
     * Empties both the list and the adapter, then marks the book changed even if it was already
     * empty.
     */
    protected final void deleteAll() {
        contacts.clear();
        adapter.clear();

        ContactBook.markContactsChanged(this.activity);
    }

    @Override
    public void onClick(View v) {
        // The right bar button opens the options menu and the left one goes back; other views are
        // ignored.
        switch (v.getId()) {
            case R.id.button_right:
                activity.openOptionsMenu();
                break;
            case R.id.button_left:
                goBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        this.activity.getMenuInflater().inflate(R.menu.menu_contacts, menu);
        // Enabling runs before hiding, so the list-wide items are hidden whether or not they were
        // greyed; the header then shows the selected contact's name and the adapter's icon.
        updateMenuState(menu);

        MenuItem item;
        int[] itemIds = {R.id.contacts_menu_add, R.id.contacts_menu_del_all, R.id.contacts_menu_synchronize, R.id.contact_menu_load_from_sim};
        for (int j = 0; j < itemIds.length; j++) {
            item = menu.findItem(itemIds[j]);
            if (null != item)
                item.setVisible(false);
        }

        Contact contact = getSelectedContact();
        if (null != contact) {
            menu.setHeaderTitle(contact.name);
            menu.setHeaderIcon(adapter.getIcon());
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean isHandled = true;
        switch (item.getItemId()) {
            case R.id.contacts_menu_transfer:
                Contact contact = getSelectedContact();
                String[] values = contact.purses;
                if (null != values && values.length > 0) {
                    String purse = null;
                    // Takes the first non-empty purse, so a contact with purses {"", "X1"} opens
                    // TransferForm for "X1".
                    for (String value : values) {
                        if (null != value && value.length() > 0) {
                            purse = value;
                            break;
                        }
                    }
                    if (null != purse) {
                        pushScreen(0, new TransferForm(this.activity, purse, null), true);
                        break;
                    }
                }

                // Without a purse, a phone starts a userexist check whose reply opens the panel
                // later, a wmid opens an empty transfer form, and a contact with neither opens the
                // mobile transfer panel.
                if (null != contact.phone && contact.phone.length() > 0) {
                    checkUserExists(contact.phone);
                    lastId = R.id.contacts_menu_transfer;
                } else if (null != contact.wmid && contact.wmid.length() > 0) {
                    pushScreen(0, new TransferForm(this.activity), true);
                } else {
                    pushScreen(0, new TransferToMobilePanel(this.activity), true);
                }

                break;
            case R.id.contacts_menu_new_account:
                contact = getSelectedContact();
                // Invoices prefer the wmid; otherwise a phone goes through the same userexist
                // check, and a contact with neither gets an info dialog.
                String wmid = contact.wmid;
                if (null != wmid && wmid.length() > 0)
                    pushScreen(0, new WmInvoiceForm(this.activity, wmid), true);
                else {
                    String phone = contact.phone;
                    if (null != phone && phone.length() > 0) {
                        checkUserExists(phone);
                        lastId = R.id.contacts_menu_new_account;
                    } else {
                        DialogHelper.show(
                                activity,
                                R.string.t_341,
                                R.string.contact_need_wmid_or_phone,
                                android.R.drawable.ic_dialog_info);
                    }
                }

                break;
            case R.id.contacts_menu_add:
                pushScreen(0, new ContactEditForm(this.activity, this), true);
                break;
            case R.id.contacts_menu_change:
                pushScreen(0, new ContactEditForm(this.activity, this.getSelectedContact(), (ItemTextCallback) this), true);
                break;
            case R.id.contacts_menu_del:
                DialogHelper.show(
                        activity,
                        R.string.t_341,
                        R.string.t_110,
                        android.R.drawable.ic_dialog_info,
                        new DeleteSelectedContactsListener(this),
                        DialogHelper.BUTTONS_YES_NO);
                break;
            case R.id.contacts_menu_del_all:
                DialogHelper.show(
                        activity,
                        R.string.t_341,
                        R.string.contacts_delete_all_warning,
                        android.R.drawable.ic_dialog_info,
                        new DeleteAllContactsListener(this),
                        DialogHelper.BUTTONS_YES_NO);
                break;
            case R.id.contacts_menu_synchronize:
                // Sync is refused while the last sync time is later than the last contact change;
                // with both unset, both read 0, they tie, and the fetch runs.
                if (Prefs.getLong(this.activity, Prefs.LAST_SYNCHRONIZATION_TIME, 0) > Prefs.getLong(this.activity, Prefs.LAST_CONTACT_CHANGED_TIME, 0)) {
                    DialogHelper.show(
                            activity,
                            R.string.t_45,
                            R.string.no_syncho_contact,
                            android.R.drawable.ic_dialog_info);
                } else {
                    ContactUtils.fetchContacts(this.activity, this);
                }
                break;
            case R.id.contact_menu_load_from_sim:
                Activity activity = this.activity;
                // Starts the phone contacts picker with request code 0; onResult(int, Intent)
                // reads its selection.
                Intent intent = new Intent(this.activity, PhoneContacts.class);
                activity.startActivityForResult(intent, 0);
                break;
            default:
                isHandled = false;
        }

        return isHandled;
    }
}
