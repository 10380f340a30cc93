/*
 * Tests messages, contacts and their options against the fake server. Each test starts from
 * WalletTest.signedIn with its own phone number, and several register a second account to send to
 * or receive from. Contacts are added through the options menu and the edit form, kept across
 * restartWithPin, looked up through ContactBook, paid, synchronised with the server and imported
 * from the phone book. Messages are listed, read and answered, and the background CheckMessages
 * service notifies about them.
 */
package ru.zalvolia.keeper.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import server.KeeperServer;
import unnamed.ContactBook;
import unnamed.ContactEditForm;
import unnamed.ContactsScreen;
import unnamed.InviteForm;
import unnamed.MessageInfoScreen;
import unnamed.MessageListFragment;
import unnamed.Prefs;
import unnamed.PrivateDataForm;
import unnamed.ResultForm;
import unnamed.SendMessageScreen;
import unnamed.TransferToMobilePanel;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
    /**
     * Taps a list row using a freshly built row view, with the row number as both position and id.
     */
    private static void row(AppDriver app, int row) {
        ListView list = app.main.findViewById(R.id.list_view);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /**
     * Opens the add form from the options menu, fills in the name, WMID and phone, saves, and
     * expects to be back on the contacts list. Passing an empty string leaves that field empty.
     */
    private static void addContact(AppDriver app, String name, String wmid, String phone) {
        app.main.onOptionsItemSelected(new RoboMenuItem(R.id.contacts_menu_add));
        app.screen(ContactEditForm.class);
        app.type(R.id.edt_contact_name, name);
        app.type(R.id.edt_wmid, wmid);
        app.type(R.id.edt_phone, phone);
        app.click(R.id.button_right);
        app.screen(ContactsScreen.class);
    }

    @Test
    public void messagesAreListedReadAndAnswered() throws Exception {
        AppDriver app = WalletTest.signedIn("79005550001");
        KeeperServer.Account me = app.server.account("79005550001");
        app.registerAtServer("79005559001");
        KeeperServer.Account other = app.server.account("79005559001");
        // The message is sent from the other account to this one, and the message screen must
        // later show the whole of it.
        String longText = "Hello, this message is long enough to be fetched on its own from the server. Ask 123456789012.";
        app.server.sendMessage(other, me, longText);
        app.chooseMenu(110);
        app.screen(MessageListFragment.class);
        app.listShowing(other.wmid);
        // The long-press item on row 0 opens the contact form with the sender's WMID already
        // filled in. Once the contact is named, the list must show Sender in place of the WMID.
        app.chooseLongPressItem(0, R.id.menu_messages_add_to_contacts);
        app.screen(ContactEditForm.class);
        assertEquals(other.wmid, ((android.widget.EditText) app.main.findViewById(R.id.edt_wmid)).getText().toString());
        app.type(R.id.edt_contact_name, "Sender");
        app.click(R.id.button_right);
        app.screen(MessageListFragment.class);
        app.listShowing("Sender");
        row(app, 0);
        app.screen(MessageInfoScreen.class);
        app.until("the text", () -> AppDriver.texts(app.main.findViewById(R.id.scrollView)).contains("fetched on its own"));
        String shown = AppDriver.texts(app.main.findViewById(R.id.scrollView));
        // The joined text of the info screen must start with the t_115 label, the contact name and
        // the t_55 label, and it must contain the full message on its own line.
        assertTrue(shown, shown.startsWith(app.main.getString(R.string.t_115) + "\nSender\n" + app.main.getString(R.string.t_55))
                && shown.contains("\n" + longText + "\n"));
        // a long-press on the text is about the sender, and so is the reply once a tapped id's menu closed unused
        android.widget.TextView text = app.main.findViewById(R.id.message_text);
        // The context menu on the message text must have t_55 followed by the sender's WMID as its
        // header.
        assertEquals(app.main.getString(R.string.t_55) + " " + other.wmid,
                ((com.android.internal.view.menu.MenuBuilder) app.contextMenu(text)).getHeaderTitle().toString());
        ((android.text.Spanned) text.getText()).getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(text);
        app.click(R.id.button_right);
        app.screen(SendMessageScreen.class);
        assertEquals(other.wmid, ((android.widget.EditText) app.main.findViewById(R.id.edt_wmid)).getText().toString());
        // 123 is refused as a WMID with t_172. With the right WMID, empty text brings
        // message_text_required. Thanks! is then sent, confirmed by t_227, and found among the
        // server's messages to the other account.
        app.type(R.id.edt_wmid, "123");
        app.click(R.id.button_right);
        assertEquals(app.main.getString(R.string.t_172), app.dialogMessage());
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        app.type(R.id.edt_wmid, other.wmid);
        app.click(R.id.button_right);
        assertEquals(app.main.getString(R.string.message_text_required), app.dialogMessage());
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        app.type(R.id.edt_message_text, "Thanks!");
        app.click(R.id.button_right);
        assertEquals(app.main.getString(R.string.t_227), app.dialogMessage());
        assertTrue(app.server.messagesTo(other).contains("Thanks!"));
    }

    @Test
    public void contactsAreAddedEditedDeletedAndKept() throws Exception {
        AppDriver app = WalletTest.signedIn("79005550002");
        app.chooseMenu(130);
        app.screen(ContactsScreen.class);
        app.main.onOptionsItemSelected(new RoboMenuItem(R.id.contacts_menu_add));
        app.screen(ContactEditForm.class);
        app.click(R.id.button_right);
        // Saving a contact without a name must show contacts_name_required.
        assertEquals(app.main.getString(R.string.contacts_name_required), app.dialogMessage());
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        app.type(R.id.edt_contact_name, "Anna");
        app.type(R.id.edt_wmid, "111122223333");
        // The digits are typed into the Z purse field, and after the restart the stored purse
        // reads Z123456789012.
        app.type(R.id.edt_purse_Z, "123456789012");
        app.click(R.id.button_right);
        app.screen(ContactsScreen.class);
        // the first contact shows at once in place of "No contacts"
        assertEquals(android.view.View.VISIBLE, app.main.findViewById(R.id.list_view).getVisibility());
        assertEquals(android.view.View.GONE, app.main.findViewById(R.id.empty).getVisibility());
        // Boris has no WMID, only a phone number, and still counts as the second contact.
        addContact(app, "Boris", "", "9001112233");
        app.listOf(2);
        app.chooseRowItem(0, R.id.contacts_menu_change);
        app.screen(ContactEditForm.class);
        // A name containing a semicolon is used here, and it must still read the same after
        // editing and after the restart.
        app.type(R.id.edt_contact_name, "Anna; K");
        app.main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        // Pressing back over unsaved edits asks with unsave_changes_warning. In this test the
        // positive answer keeps the new name, as the list then shows.
        assertEquals(app.main.getString(R.string.unsave_changes_warning), app.dialogMessage());
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        app.screen(ContactsScreen.class);
        app.listShowing("Anna; K");
        app.main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        app.screen(ResultForm.class);

        app.restartWithPin("1111");
        app.chooseMenu(130);
        app.listShowing("Anna; K");
        // After the restart, ContactBook must find Anna by her WMID, with her first purse stored
        // as Z plus the typed digits.
        unnamed.Contact anna = ContactBook.findContact("111122223333", app.main);
        assertEquals("Z123456789012", anna.purses[0]);
        app.chooseRowItem(0, R.id.contacts_menu_del);
        // Deleting one contact is confirmed through t_110 and leaves one row. Deleting all,
        // confirmed with the positive button, leaves none.
        assertEquals(app.main.getString(R.string.t_110), app.dialogMessage());
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        app.listOf(1);
        app.main.onOptionsItemSelected(new RoboMenuItem(R.id.contacts_menu_del_all));
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        app.listOf(0);
    }

    @Test
    public void payingAContactChecksItsPhoneAtTheServer() throws Exception {
        AppDriver app = WalletTest.signedIn("79005550003");
        app.registerAtServer("79005559003");
        app.chooseMenu(130);
        app.screen(ContactsScreen.class);
        // Known has the local part of the second registered phone, 79005559003. Stranger has
        // 9990000000.
        addContact(app, "Known", "", "9005559003");
        addContact(app, "Stranger", "", "9990000000");
        app.listOf(2);
        // Paying Known opens the transfer panel. Paying Stranger shows t_312 instead, and its
        // positive button opens the invite form.
        app.chooseRowItem(0, R.id.contacts_menu_transfer);
        app.screen(TransferToMobilePanel.class);
        app.main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        app.screen(ContactsScreen.class);
        app.chooseRowItem(1, R.id.contacts_menu_transfer);
        assertEquals(app.main.getString(R.string.t_312), app.dialogMessage());
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        app.screen(InviteForm.class);
        // the "+7" shows once, beside the local number
        assertEquals("9990000000", ((android.widget.EditText) app.main.findViewById(R.id.edt_phone)).getText().toString());
    }

    @Test
    public void contactsAreSynchronisedWithTheServer() throws Exception {
        AppDriver app = WalletTest.signedIn("79005550004");
        KeeperServer.Account me = app.server.account("79005550004");
        app.chooseMenu(130);
        app.screen(ContactsScreen.class);
        addContact(app, "Vera", "222233334444", "");
        app.main.onOptionsItemSelected(new RoboMenuItem(R.id.contacts_menu_synchronize));
        // The sync choices screen is recognised by its class's simple name, SynchroPanel. The test
        // waits for it before expecting three rows.
        app.until("the sync choices", () -> "SynchroPanel".equals(app.main.getCurrentScreen().getClass().getSimpleName()));
        app.listOf(3);
        row(app, 0);
        // After row 0 and t_139, the server must hold exactly one contact whose second field is
        // Vera.
        assertEquals(app.main.getString(R.string.t_139), app.dialogMessage());
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, me.contacts.size());
        assertEquals("Vera", me.contacts.get(0)[1]);
        app.screen(ContactsScreen.class);
        app.main.onOptionsItemSelected(new RoboMenuItem(R.id.contacts_menu_synchronize));
        // A second sync request must show no_syncho_contact instead of the choices.
        assertEquals(app.main.getString(R.string.no_syncho_contact), app.dialogMessage());
    }

    @Test
    public void phoneBookEntriesAreImported() throws Exception {
        AppDriver app = WalletTest.signedIn("79005550005");
        app.chooseMenu(130);
        app.screen(ContactsScreen.class);
        ArrayList<android.os.Parcelable> picked = new ArrayList<android.os.Parcelable>();
        // A PhoneContact for Galina is built by the test and handed back as the picker's result.
        picked.add(new PhoneContact("Galina", "+79001230000"));
        app.main.onOptionsItemSelected(new RoboMenuItem(R.id.contact_menu_load_from_sim));
        // The options item must start PhoneContacts. Its result is returned with request code 1001
        // and the picked entries in the Selected extra, after which Galina must be listed.
        Intent started = shadowOf(app.main).getNextStartedActivity();
        assertEquals(PhoneContacts.class.getName(), started.getComponent().getClassName());
        shadowOf(app.main).receiveResult(started, 1001, new Intent().putExtra("Selected", picked.toArray(new android.os.Parcelable[0])));
        app.listShowing("Galina");
    }

    @Test
    public void contactOptionsAreKept() throws Exception {
        AppDriver app = WalletTest.signedIn("79005550006");
        app.chooseMenu(132, 138);
        app.screen(unnamed.ContactOptionsForm.class);
        ((android.widget.CheckBox) app.main.findViewById(R.id.checkbox)).setChecked(false);
        app.click(R.id.button_right);
        // Only the checkbox is cleared, so AddContactPropose becomes false. The SaveComments check
        // passes whether that key was written as true or never written, because true is also the
        // default passed to getBoolean.
        assertTrue(!Prefs.getBoolean(app.main, "AddContactPropose", true));
        assertTrue(Prefs.getBoolean(app.main, "SaveComments", true));

        // with the option off, an invoice to a WMID offers no contact
        app.registerAtServer("79005559006");
        app.screen(ResultForm.class);
        app.main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        // With the option off, an invoice sent to the other account's WMID must go from its result
        // message straight to the result form, with no dialog offering to add a contact.
        app.chooseMenu(112, 120, 122);
        app.type(R.id.edt_wmid, app.server.account("79005559006").wmid);
        app.type(R.id.edt_sum, "1");
        app.click(R.id.button_right);
        app.dialogMessage();
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        app.screen(ResultForm.class);
    }

    @Test
    public void inviteSendsTheSmsThatTheServerAsks() throws Exception {
        AppDriver app = WalletTest.signedIn("79005550007");
        app.chooseMenu(101);
        app.screen(InviteForm.class);
        app.type(R.id.edt_phone, "900");
        app.click(R.id.button_right);
        // A three-digit number is refused with t_173. With a full number the app sends an SMS,
        // which the test waits for and which must contain this account's WMID.
        assertEquals(app.main.getString(R.string.t_173), app.dialogMessage());
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        app.type(R.id.edt_phone, "9001239999");
        app.click(R.id.button_right);
        app.until("the SMS", () -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
        assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText()
                .contains(app.server.account("79005550007").wmid));
    }

    @Test
    public void personalDataIsSavedOnceThenTheMenuTellsSo() throws Exception {
        AppDriver app = WalletTest.signedIn("79005550008");
        app.chooseMenu(132, 134);
        app.screen(PrivateDataForm.class);
        app.type(R.id.edt_fname, "Petrov");
        app.type(R.id.edt_iname, "Petr");
        app.type(R.id.edt_oname, "Petrovich");
        app.type(R.id.edt_pcountry, "Russia");
        app.type(R.id.edt_pcity, "Moscow");
        app.click(R.id.button_right);
        // Saving shows t_280 and stores the city on the server. The negative button returns to the
        // result form, and choosing 134 again must show t_297 instead of the form.
        assertEquals(app.main.getString(R.string.t_280), app.dialogMessage());
        assertEquals("Moscow", app.server.account("79005550008").personalData.get("pcity"));
        app.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        app.screen(ResultForm.class);
        app.chooseMenu(134);
        assertEquals(app.main.getString(R.string.t_297), app.dialogMessage());
    }

    @Test
    public void backgroundCheckNotifiesNewMessagesOnceUntilDismissed() throws Exception {
        AppDriver app = WalletTest.signedIn("79005550009");
        app.registerAtServer("79005559009");
        app.server.sendMessage(app.server.account("79005559009"), app.server.account("79005550009"), "Ping");
        // The PIN login started the check (message mode 3 by default); Robolectric leaves the start to the test.
        assertEquals(CheckMessages.class.getName(), shadowOf(app.main).getNextStartedService().getComponent().getClassName());
        // The service is built and created by the test, which then waits for notification 101 and
        // expects CheckMessages to report that it has notified.
        org.robolectric.android.controller.ServiceController<CheckMessages> service =
                org.robolectric.Robolectric.buildService(CheckMessages.class).create();
        android.app.NotificationManager notifications =
                (android.app.NotificationManager) app.main.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        app.until("the notification", () -> shadowOf(notifications).getNotification(101) != null);
        assertTrue(CheckMessages.isNotified());
        // Dismissing the notification lets the next new message notify again.
        shadowOf(notifications).getNotification(101).deleteIntent.send();
        // The main looper is idled so the delete intent is handled before the notified flag is
        // read again.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!CheckMessages.isNotified());
        // After the service is destroyed, CheckMessages must report that it is no longer running.
        service.destroy();
        assertTrue(!CheckMessages.isRunning(app.main));
    }
}
