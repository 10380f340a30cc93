/*
 * Offers three ways to reconcile the local contact book with a contact array passed in: push the
 * local list to the server, replace the local list with the given array, or merge the two and push
 * the result. The local side is the list returned by ContactBook.getContacts, changed in place and
 * then persisted by finishSync, which also notifies the SyncCallback. A successful server reply
 * records the synchronization time and shows a dialog whose button, handled by onClick, leaves the
 * panel through goBack.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Date;
import java.util.List;

import ru.zalvolia.keeper.mobile.R;

final class SynchroPanel extends BaseScreen
implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener, ResultCallback
{
    /**
     * Contacts given by the caller; the replace and merge choices treat them as the incoming set,
     * and a null array makes replace leave the local list empty.
     */
    private final Contact[] contacts;
    /**
     * May be null; finishSync then skips the notification.
     */
    private final SyncCallback callback;
    /**
     * Zero until a reply with status 0 and message "22" arrives; finishSync falls back to the
     * current time while it is zero.
     */
    private long lastSyncTime = 0;

    public SynchroPanel(Activity activity, Contact[] contacts, SyncCallback callback)
    {
        super(R.layout.list, activity);
        setTitleRes(R.string.synchro_title);
        this.contacts = contacts;
        this.callback = callback;

        final Resources res = activity.getResources();
        final ListMenuItem[] arr =
        {
            new ListMenuItem(res.getString(R.string.replace_server_cl), 1),
            new ListMenuItem(res.getString(R.string.replace_client_cl), 2),
            new ListMenuItem(res.getString(R.string.merge_cl), 3)
        };

        final MenuAdapter adapter = new MenuAdapter(
            this.activity,
            R.layout.list_item_text_medium, arr,
            this.activity.getResources().getDrawable(R.drawable.ic_menu_default)
        );

        ListView lv = (ListView)view.findViewById(R.id.list_view);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        lv.requestFocus();

        ButtonBar.addButtonBar(
            activity, view, R.id.scrollLayout, R.layout.status_bar,
            1, 1,
            Prefs.isStatusBarCenterSingleButton(this.activity), this);
    }//SynchroPanel


    /**
     * Builds "synchronizecontacts2;count;lastSync;now;" followed by eight fields per contact and a
     * closing ";;", then sends it with a plain BaseReplyParser so the reply comes back to
     * onResult. lastSync is the stored preference, 0 if none was saved.
     */
    private void sendContacts(List cl)
    {
        Activity activity = this.activity;
        final StringBuffer sb  = new StringBuffer(128);

        sb.append("synchronizecontacts2").append(';');
        sb.append(cl != null ? cl.size() : 0).append(';');//Quantity
        sb.append(Prefs.getLong(activity, Prefs.LAST_SYNCHRONIZATION_TIME, 0)).append(';');
        sb.append(new Date().getTime()).append(';');
        if(cl != null)
        for(Object o : cl)
        {
            Contact c = (Contact)o;
            // Only the value append is conditional; the separator after it is always written, so a
            // null wmid still leaves an empty field and keeps every contact at eight positions.
            // The same holds for phone and for each tag below.
            if(c.wmid != null)    sb.append(c.wmid);       sb.append(';');
            sb.append(TextEscaper.escape(c.name)).append(';');
            if(c.phone != null) sb.append(c.phone);    sb.append(';');
            
            final String[] tags = c.purses;
            
            {
                // Each tag is sent whole, including its leading letter, in Z, R, E, U, B order; a
                // missing letter leaves an empty field.
                final String tag = ContactUtils.findField('Z', tags);
                if(tag != null)     sb.append(tag);    sb.append(';');
            }

            {
                final String tag = ContactUtils.findField('R', tags);
                if(tag != null)     sb.append(tag);    sb.append(';');
            }

            {
                final String tag = ContactUtils.findField('E', tags);
                if(tag != null)     sb.append(tag);    sb.append(';');
            }

            {
                final String tag = ContactUtils.findField('U', tags);
                if(tag != null)     sb.append(tag);    sb.append(';');
            }

            {
                final String tag = ContactUtils.findField('B', tags);
                if(tag != null)     sb.append(tag);    sb.append(';');
            }
        }
        sb.append(';').append(';');

        final RequestTask task = new RequestTask(activity, this);
        final String s = sb.toString();
        task.execute(new RequestParams[]{
            new RequestParams(s, new BaseReplyParser(), activity)
        });
    }//sendContacts;


    /**
     * Stamps the contact book's change time, saves it and fires the callback; replace and merge
     * call it, while the push-only choice does not.
     */
    private void finishSync()
    {
        ContactBook.setLastContactChangedTime(activity, 0 != lastSyncTime ? lastSyncTime : new Date().getTime());
        ContactBook.saveContacts(activity, false);
        if(callback != null) callback.onSynchronized();
    }//finishSync;


    @Override
    public final void onResult(Reply response)
    {
        if(response != null)
        {
            String msg = response.getMessage();
            // Only status 0 with message "22" counts as success; any other reply is ignored
            // without feedback.
            if(response.getStatus() == 0 && "22".compareTo(msg) == 0)
            {
                this.lastSyncTime = new Date().getTime();
                Prefs.putLong(this.activity, Prefs.LAST_SYNCHRONIZATION_TIME, this.lastSyncTime);
                // This panel is the dialog's click listener, so pressing its button runs onClick
                // and leaves the panel.
                DialogHelper.show(this.activity,
                    ru.zalvolia.keeper.mobile.R.string.t_341,
                    ru.zalvolia.keeper.mobile.R.string.t_139,
                    android.R.drawable.ic_dialog_info, this);
            }
        }
    }//onResult;


    @Override
    protected final void goBack()
    {
        // When opened from a PrivateDataForm, navigation jumps to that form's own parent, skipping
        // the form; otherwise it is a normal back with code 0.
        if(this.parent instanceof PrivateDataForm)
        {
            dispatchResult(new NavEvent(
                0, this.parent.parent, null));
        }
        else
        {
            goBackWithCode(0);
        }
    }//goBack;


    @Override
    public final void onClick(DialogInterface dialog , int choice)
    {
        this.goBack();
    }//onClick;


    @Override
    public final void onItemClick(AdapterView parent, View view, int itemIndex, long rowId)
    {
        final ListMenuItem item = (ListMenuItem)parent.getItemAtPosition(itemIndex);
        if(item != null)
        {
            final Activity activity = this.activity;

            switch(item.itemId)
            {
            default:  break;
            case 1:  //"Заменить контакты сервера"
                {
                    // Sends the local list as is; local data is not changed by this choice.
                    final List cl = ContactBook.getContacts(activity);
                    sendContacts(cl);
                }
                break;
            case 2:  //"Заменить контакты клиента"
                {
                    final List cl = ContactBook.getContacts(activity);
                    // The local list is cleared in place and refilled from the given array, then
                    // saved, and the panel closes.
                    cl.clear();
                    ContactUtils.addContacts(this.contacts, cl);
                    finishSync();
                    goBack();
                }
                break;
            case 3:  //"Объединить контакты"
                {
                    final List cl = ContactBook.getContacts(activity);

                // An empty local list simply takes every given contact.
                if(cl.size() == 0) ContactUtils.addContacts(this.contacts, cl);
                else if(this.contacts != null)
                {//Merge
                    String sPrefix = activity.getString(R.string.phone_prefix);
                    if(sPrefix == null) sPrefix = "";

                    // For each given contact the local list is scanned in order, and the first
                    // local contact for which any test holds (equal wmid, equal phone, local phone
                    // with the phone_prefix string prepended equal to the given phone, equal name)
                    // receives its missing fields through mergeContact. For example, with prefix
                    // "7", a given phone "79001234567" matches a local "9001234567" in the third
                    // test.
                    for(int i = 0; i < this.contacts.length; i++)
                    {
                        Contact c2 = this.contacts[i];
                        String id = c2.wmid;
                        String p = c2.phone;
                        String s = c2.name;
                        boolean bFound = false;

                        for(int j = 0; j < cl.size(); j++)
                        {
                            Contact c1 = (Contact)cl.get(j);
                            String pid = c1.wmid;
                            String pp = c1.phone;
                            String ps = c1.name;

                            if(id != null && id.length() > 0 && pid != null && pid.length() > 0 && pid.compareTo(id) == 0)
                            {
                                ContactUtils.mergeContact(c2, c1);
                                bFound = true;
                                break;
                            }
                            if(p != null && p.length() > 0 && pp != null && pp.length() > 0 && pp.compareTo(p) == 0)
                            {
                                ContactUtils.mergeContact(c2, c1);
                                bFound = true;
                                break;
                            }
                            if(p != null && p.length() > 0 && (pp = sPrefix + c1.phone) != null && pp.length() > 0 && pp.compareTo(p) == 0)
                            {
                                ContactUtils.mergeContact(c2, c1);
                                bFound = true;
                                break;
                            }
                            if(s != null && s.length() > 0 && ps != null && ps.length() > 0 && ps.compareTo(s) == 0)
                            {
                                ContactUtils.mergeContact(c2, c1);
                                bFound = true;
                                break;
                            }
                        }

                        // Unmatched contacts are appended, and because cl.size() is read on every
                        // pass, later given contacts can match them.
                        if(!bFound)
                        {
                            cl.add(c2);//конец списка
                        }
                    }//for;
                }

                // finishSync here uses lastSyncTime as set by an earlier successful reply on this
                // panel, otherwise the current time.
                sendContacts(cl);
                finishSync();
                }
                break;
            }//switch;
        }
    }//onItemClick;
}//class SynchroPanel;
