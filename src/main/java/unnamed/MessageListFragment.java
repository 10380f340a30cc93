/*
 * Shows the list of messages. The constructor loads contacts and starts an asynchronous
 * getmessages request, and onResult builds a MessageAdapter from the ListReply and attaches it to
 * the list view. Opening an entry that has no text yet first requests that single message;
 * pendingMessage carries the entry until the SingleReply arrives and the entry is reopened. A
 * refresh sets refreshMode to 1 so redraw fetches the list again instead of redrawing, and
 * onResult resets it to 0. Adding a contact updates the name map and clears the cached labels of
 * matching entries so the adapter rebuilds them.
 */
package unnamed;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import ru.zalvolia.keeper.mobile.CheckMessages;
import ru.zalvolia.keeper.mobile.R;

public class MessageListFragment extends BaseScreen implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener, AdapterView.OnItemClickListener, ItemCallback,
        MenuHandler, ResultCallback {
    /**
     * Shared by all instances and captured only once, when the menu is first created, so
     * onPrepareMenu can tell when the menu must be rebuilt.
     */
    private static int[] menuState = null;
    /**
     * Set once at construction from whether the message check is running; decides whether onResult
     * clears the notification.
     */
    private final boolean checkEnabled;
    private MessageAdapter adapter;
    /**
     * True from a list request until onResult; read through isLoading.
     */
    private boolean loading = false;
    private NotificationManager notificationManager = null;
    /**
     * 0 makes redraw and onResult redraw normally; 1 makes the next redraw fetch the list again.
     */
    private int refreshMode = 0;
    private ListView listView = null;
    private ListReply loadedResult = null;
    /**
     * Entry whose text is being fetched; the SingleReply branch of onResult fills it and reopens
     * it.
     */
    private ListEntry pendingMessage;
    private List messages, contacts = null;
    /**
     * WMID to contact name, rebuilt by loadContacts and null when there are no contacts.
     */
    private HashMap contactNames = null;

    //  Constructor
    public MessageListFragment(Activity parent) {
        super(R.layout.list, parent);
        setTitleRes(R.string.t_217);

        // Button bar
        if (true == Prefs.isStandardButtonsShown(parent)) {
            ButtonBar.addButtonBar(parent, this.view, R.id.scrollLayout,
                    R.layout.status_bar, 1, 3, Prefs.isStatusBarCenterSingleButton(this.activity), this);
            ButtonBar.findButton(this.view, 2).setText(R.string.t_48);
        }
        loadContacts();

        checkEnabled = CheckMessages.isRunning(parent);
        // Request the message list
        requestMessages();
    }

    //  Menu commands
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_messages_message_details:
                // Message details
                openMessage(getMessageFromMenuInfo(item.getMenuInfo()));
                return true;

            case R.id.menu_messages_message_new:
                // Send message
                pushScreen(0, new SendMessageScreen(this.activity, null, null), true);
                return true;

            case R.id.menu_messages_message_answer:
                // Quick-reply
                ListEntry entry = getMessageFromMenuInfo(item.getMenuInfo());
                pushScreen(0, new SendMessageScreen(this.activity, entry.title, entry.subtitle), true);
                return true;

            // Only the WMID is filled in; this screen is passed as the callback so onItem receives
            // the saved contact.
            case R.id.menu_messages_add_to_contacts:
                // Add address to contact storage
                entry = getMessageFromMenuInfo(item.getMenuInfo());

                if (null != entry) {
                    Contact contact = new Contact();
                    contact.wmid = entry.title;
                    pushScreen(0, new ContactEditForm(this.activity, contact, this), true);
                }
                return true;

            case R.id.menu_messages_refresh:
                // Refresh messages
                setForceRefresh(1);
                redraw(null);
                return true;

            default:
                return false;
        }
    }

    @Override
    public final boolean onPrepareMenu(Menu menu) {
        // The menu is rebuilt only when its items differ from the ids captured on first creation.
        if (false == MenuHelper.hasSameItems(menu, MessageListFragment.menuState)) {
            menu.clear();
            onCreateMenu(menu);
        }
        return true;
    }

    @Override
    public final boolean onCreateMenu(Menu menu) {
        this.activity.getMenuInflater().inflate(R.menu.menu_messages_opt, menu);

        if (null == MessageListFragment.menuState) {
            MessageListFragment.menuState = MenuHelper.getItemIds(menu);
        }
        return true;
    }

    //  Context menu handling (click on message list entries)
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        this.activity.getMenuInflater().inflate(R.menu.menu_messages, menu);

        ListEntry entry = getMessageFromMenuInfo(menuInfo);

        if (null != entry) {
            // Show only allowed context menu commands on demand
            boolean incoming = (entry.url.compareTo("1") == 0) ? true : false;
            MenuItem item = menu.findItem(R.id.menu_messages_message_answer);
            item.setVisible(incoming);
            item = menu.findItem(R.id.menu_messages_add_to_contacts);
            item.setVisible(incoming && null == entry.subtitle);

            // Set dialog header
            menu.setHeaderIcon(entry.icon);
            menu.setHeaderTitle(entry.description);
        }
    }

    // Event handler for back-navigation
    @Override
    final void goBack() {
        // Action 0 leaves normally; onResult uses action 1 when the list request fails.
        sendAction(0);
    }

    // Event handler for clicks on virtual buttons
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_left:
                sendAction(0);
                break;
            case R.id.button_right:
                this.activity.openOptionsMenu();
                break;
            default:
                break;
        }
    }

    // Open message details
    @Override
    public void onItemClick(AdapterView av, View v, int position, long id) {
        openMessage(getMessage(position));
    }

    private ListEntry getMessageFromMenuInfo(ContextMenu.ContextMenuInfo menuInfo) {
        // The menu info must come from the list view, whose position indexes the adapter.
        return getMessage(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
    }

    // Send requested action
    private void sendAction(int actionId) {
        // The result goes to the parent screen, or to a new ResultForm when there is none.
        NavEvent event = new NavEvent(actionId, (null != this.parent) ? this.parent : new ResultForm(this.activity), null);
        dispatchResult(event);
    }

    private ListEntry getMessage(int position) {
        ListEntry entry = null;

        // Out-of-range positions give null, which openMessage and the context menu then ignore.
        if (position >= 0 && position < this.adapter.getCount()) {
            entry = (ListEntry) this.adapter.getItem(position);
        }
        return entry;
    }

    private void openMessage(ListEntry entry) {
        if (null != entry) {
            // Text already fetched opens the details screen at once; otherwise the message is
            // requested by its date field as the id.
            if (entry.shortText != null)
                pushScreen(0, new MessageInfoScreen(this.activity, entry, this), true);
            else {
                pendingMessage = entry;
                // The request line is "getmessages;id=<date>;" and its reply is parsed as a
                // SingleReply.
                RequestParams params = new RequestParams("getmessages;id=" + entry.date + ";", new SingleReplyParser(), this.activity);
                RequestTask task = new RequestTask(this.activity, this);
                task.execute(new RequestParams[]{params});
            }
        }
    }

    private void requestMessages() {
        // Stays true until onResult handles the reply.
        loading = true;
        RequestParams params = new RequestParams("getmessages;", new ListReplyParser(), this.activity);
        RequestTask task = new RequestTask(this.activity, this);
        task.execute(new RequestParams[]{params});
    }

    private void loadContacts() {
        contacts = ContactBook.getContacts(this.activity);

        // A null or empty contact store leaves no names; the adapter accepts a null map.
        if ((null != contacts) && (false == contacts.isEmpty())) {
            // Sized to the contact count, since each contact with a WMID adds one name.
            this.contactNames = new HashMap(contacts.size());

            for (Iterator it = contacts.iterator(); it.hasNext(); ) {
                Contact contact = (Contact) it.next();

                // Contacts with a null or empty WMID get no name entry.
                if ((null != contact.wmid) && (contact.wmid.length() > 0)) {
                    this.contactNames.put(contact.wmid, contact.name);
                }
            }
        } else
            this.contactNames = null;
    }

    @Override
    public final void showView() {
    }

    @Override
    public final void onItem(Contact contact) {
        // Becomes 1 when any listed entry's title matches the new contact's WMID.
        int mark = 0;
        String wmid = null;
        // The contact joins the list loaded by loadContacts, and the store is flagged as changed
        // before onLeave saves it.
        this.contacts.add(contact);
        ContactBook.markContactsChanged(this.activity);
        wmid = contact.wmid;

        if ((null != wmid) && (wmid.length() > 0)) {
            if (null == this.contactNames)
                this.contactNames = new HashMap();

            this.contactNames.put(wmid, contact.name);
        }
        // Clearing entry.label makes the adapter rebuild that label, with the new name, on its
        // next getView.
        int cnt = this.adapter.getCount();

        for (int i = 0; i < cnt; i++) {
            ListEntry entry = (ListEntry) this.adapter.getItem(i);

            if (entry.title.compareTo(wmid) == 0) {
                entry.label = null;
                mark = 1;
            }
        }

        if (1 == mark) {
            // The map is handed over again because it may have just been created here while the
            // adapter still holds null.
            this.adapter.setContactNames(this.contactNames);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onResult(Reply result) {
        // Any nonzero status is a failure, e.g. status 1 from a cancelled RequestTask.
        if ((result != null) && (result.getStatus() == 0)) {
            if (result instanceof ListReply) {
                this.loadedResult = (ListReply) result;

                // When the background check is running, a fresh list cancels notification 101 and
                // clears the check's notified flag.
                if (true == checkEnabled) {
                    if (null == this.notificationManager)
                        this.notificationManager = (NotificationManager) this.activity.getSystemService(Context.NOTIFICATION_SERVICE);

                    if (null != this.notificationManager) {
                        this.notificationManager.cancel(101);
                    }
                    CheckMessages.setNotified(false);
                }
                // super.redraw is called directly so this class's redraw does not start another
                // request while refreshMode is still 1.
                if (refreshMode == 0)
                    super.showView();
                else
                    super.redraw(null);
                this.messages = this.loadedResult.items;
                // Names are reloaded so each new adapter sees the current contact store.
                loadContacts();
                this.adapter = new MessageAdapter(this, this.activity, R.layout.list_item_text_multiline, this.messages, this.contactNames);

                // The first reply finds and sets up the list view; later replies only swap in the
                // new adapter.
                if (null != this.listView) {
                    this.listView.setAdapter(this.adapter);
                    this.listView.requestFocus();
                } else {
                    this.listView = (ListView) view.findViewById(R.id.list_view);
                    // 10 dp converted to pixels and rounded, e.g. density 1.5 gives 10 * 1.5 + 0.5
                    // = 15.5, truncated to 15.
                    int padding = (int) ((activity.getResources()).getDisplayMetrics().density * 10.0f + 0.5f);
                    this.listView.setPadding(this.listView.getPaddingLeft(), padding, this.listView.getPaddingRight(), padding);
                    this.listView.setAdapter(this.adapter);
                    TextView empty = (TextView) view.findViewById(R.id.empty);

                    if (null != empty) {
                        empty.setText(R.string.t_229);
                        this.listView.setEmptyView(empty);
                    }
                    this.listView.setOnCreateContextMenuListener(this);
                    this.listView.setOnItemClickListener(this);
                    this.listView.requestFocus();
                }
                refreshMode = 0;
            } else {
                // Any other successful reply is taken as the single message requested by
                // openMessage.
                SingleReply sr = (SingleReply) result;

                if (sr.text != null) {
                    // With the text stored, openMessage now goes straight to the details screen.
                    pendingMessage.shortText = sr.text;
                    openMessage(pendingMessage);
                }
            }
        } else {
            // A failed list load leaves the screen with action 1; a null reply or a failed
            // single-message request does nothing.
            if (result instanceof ListReply)
                sendAction(1);
        }
        loading = false;
    }

    @Override
    public final void redraw(Object data) {
        // refreshMode 1 turns a redraw into a new list request, whose onResult resets the mode.
        if (refreshMode == 0)
            super.redraw(data);
        else
            requestMessages();
    }

    @Override
    protected final void onLeave() {
        this.loading = false;
        // Saves the contact store when leaving, which includes contacts added through onItem.
        ContactBook.saveContacts(this.activity, false);
        super.onLeave();
    }

    public final void setForceRefresh(int refreshMode) {
        // Whatever value is passed, refreshMode becomes 1, so the next redraw requests the list
        // again.
        this.refreshMode = 1;
    }

    public final boolean isLoading() {
        return this.loading;
    }
}
