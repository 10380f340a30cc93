package ru.zalvolia.keeper.mobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import server.KeeperServer;

/**
 * Drives the app as a user would, against the server stand-in, for the tests.
 */
final class AppDriver {
    final KeeperServer server;
    private ActivityController<Main> controller;
    Main main;

    AppDriver() throws Exception {
        server = KeeperServer.start();
        // Statics outlive the activities of earlier tests in this JVM.
        unnamed.SmsHelper.smsReceiver = null;
        // These fields are private, so they are cleared by reflection.
        clearStatic(unnamed.SmsSender.class, "sentReceiver");
        clearStatic(unnamed.Prefs.class, "cachedStandardButtons");
        clearStatic(unnamed.Prefs.class, "cachedSingleButton");
        clearStatic(unnamed.ContactBook.class, "cache");
        // Launch comes last so that the new activity sees the cleared statics.
        launch();
    }

    private void launch() {
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        // Runs the main looper past the splash delay, so the first real screen shows.
        ShadowLooper.idleMainLooper(Main.SPLASH_TIME, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static void clearStatic(Class<?> type, String name) {
        try {
            // A missing field name fails the test rather than leaving the state of earlier tests
            // in place.
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Turns the phone to landscape: the system hands the new configuration to the activity. */
    void turn() {
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The activity is fetched again, since the configuration change may have made a new one.
        main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new start of the app, as after the process was ended. */
    void restart() {
        // A full teardown as the system does it. Only the contact cache is cleared, so the other
        // statics survive.
        controller.pause().stop().destroy();
        clearStatic(unnamed.ContactBook.class, "cache");
        launch();
    }

    /** A new start of the app, through the PIN dialog to the main menu. */
    void restartWithPin(String pin) {
        restart();
        screen(unnamed.PinDialog.class);
        enterPin(pin);
        screen(unnamed.ResultForm.class);
    }

    /**
     * Registers the phone at the server, then enters with the master code and sets the PIN as
     * a user does, and starts the app anew: the PIN dialog shows.
     */
    /** Registers a phone at the server as another user of the wallet does; returns its SMS. */
    String registerAtServer(String phone) {
        server.handle("gprs=true&phone=" + phone + "&data=prereg;phone=" + phone + ";v=G2.4.6ANDR;");
        return server.deliverSms(phone, KeeperServer.serviceNumber(), "10#reg;lang=eng;v=G2.4.6ANDR;");
    }

    void signIn(String phone, String pin) {
        String sms = registerAtServer(phone);
        screen(unnamed.GprsCheckScreen.class);
        click(R.id.button_right);
        // The code is the SMS text after its first ':'.
        screen(unnamed.FirstRunMenuScreen.class).openOption(1, sms.substring(sms.indexOf(':') + 1));
        screen(unnamed.MasterCodeScreen.class);
        type(R.id.edt_phone, phone);
        click(R.id.button_right);
        setPin(pin);
        screen(unnamed.ResultForm.class);
        // The restart makes the next screen the PIN dialog, as on a later start.
        restart();
        screen(unnamed.PinDialog.class);
    }

    /**
     * Accepts the offer to send the registration or restore SMS; the master code then comes
     * back by SMS and is entered. Returns the text shown once the SMS was sent.
     */
    String enterWithSmsCode(String phone) {
        // Waits for the layout, since requests run on real threads.
        until("the SMS offer", () -> main.findViewById(R.id.scrollView) != null);
        click(R.id.button_right);
        // The message is read before the button closes the dialog.
        String message = dialogMessage();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        screen(unnamed.FirstRunMenuScreen.class);
        // Carries the sent SMS to the server and its answer back, which brings the master code.
        carrySms(phone);
        screen(unnamed.MasterCodeScreen.class);
        click(R.id.button_right);
        return message;
    }

    /** Confirms the panel that a payment shows before it is approved. */
    void confirmPanel() {
        until("the confirm panel", () -> main.findViewById(R.id.scrollView) != null);
        click(R.id.button_right);
    }

    void setPin(String pin) {
        screen(unnamed.SetPasswordScreen.class);
        type(R.id.edt_password, pin);
        type(R.id.edt_password_confirm, pin);
        click(R.id.button_right);
    }

    /** Types the PIN into the PIN dialog and presses OK. */
    void enterPin(String pin) {
        // Takes the last AlertDialog still showing. If none shows, the next line fails with a
        // NullPointerException.
        AlertDialog dialog = null;
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (shown.isShowing() && shown instanceof AlertDialog)
                dialog = (AlertDialog) shown;
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The context menu that a long press on the view builds, as the window builds it. */
    android.view.ContextMenu contextMenu(View view) {
        // A menu built on the activity, as the window does on a long press, so the view's
        // context-menu listener fills it.
        com.android.internal.view.menu.ContextMenuBuilder menu = new com.android.internal.view.menu.ContextMenuBuilder(main);
        view.createContextMenu(menu);
        return menu;
    }

    /** Clicks a row of the list (which opens its context menu) and picks the menu's item. */
    void chooseRowItem(int row, int itemId) {
        until("the list", () -> main.findViewById(R.id.list_view) != null
                && ((android.widget.ListView) main.findViewById(R.id.list_view)).getAdapter() != null);
        android.widget.ListView list = main.findViewById(R.id.list_view);
        // The row is drawn afresh with no recycled view, so it need not be on screen.
        View rowView = list.getAdapter().getView(row, null, list);
        list.performItemClick(rowView, row, row);
        android.view.MenuItem item = contextMenu(list).findItem(itemId);
        // A disabled or hidden item fails the test rather than selecting nothing.
        assertTrue("item disabled", item.isEnabled() && item.isVisible());
        main.onContextItemSelected(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the list that shows has this many rows, and returns it. */
    android.widget.ListView listOf(int rows) {
        until(rows + " rows", () -> {
            android.widget.ListView list = main.findViewById(R.id.list_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == rows;
        });
        return main.findViewById(R.id.list_view);
    }

    /** Waits until the list that shows has a row with the text, and returns it. */
    android.widget.ListView listShowing(String text) {
        until("a row with " + text, () -> rows(main.findViewById(R.id.list_view)).contains(text));
        return main.findViewById(R.id.list_view);
    }

    /** The texts of the list's rows as its adapter draws them. */
    static String rows(android.widget.ListView list) {
        StringBuilder all = new StringBuilder();
        if (list != null && list.getAdapter() != null)
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                all.append(texts(list.getAdapter().getView(i, null, list)));
        return all.toString();
    }

    /** Long-presses the row of the list and picks the item of the context menu it opens. */
    void chooseLongPressItem(int row, int itemId) {
        android.widget.ListView list = main.findViewById(R.id.list_view);
        // getChildCount counts only rows laid out, so the row must be on screen.
        until("the rows", () -> list.getChildCount() > row);
        // Children are indexed from the first visible row, so the position is shifted by it.
        list.showContextMenuForChild(list.getChildAt(row - list.getFirstVisiblePosition()));
        main.onContextItemSelected(contextMenu(list).findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the main menu's items with these ids, one level after the other. */
    void chooseMenu(int... ids) {
        for (int id : ids) {
            android.widget.AbsListView list = main.findViewById(R.id.list_view);
            // The menu shows as a list or as a grid, and the visible one is used.
            if (list.getVisibility() != View.VISIBLE)
                list = main.findViewById(R.id.grid_view);
            int position = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (list.getAdapter().getItemId(i) == id)
                    position = i;
            assertTrue("no menu item " + id, position >= 0);
            list.performItemClick(list.getAdapter().getView(position, null, list), position, id);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The texts of the visible text views under root, a line each. */
    static String texts(View root) {
        // Invisible and gone views give no text, nor does anything under them.
        if (root == null || root.getVisibility() != View.VISIBLE)
            return "";
        StringBuilder all = new StringBuilder();
        if (root instanceof android.widget.TextView)
            all.append(((android.widget.TextView) root).getText()).append('\n');
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++)
                all.append(texts(((android.view.ViewGroup) root).getChildAt(i)));
        return all.toString();
    }

    static View find(View root, Class<?> type) {
        // Depth first, root before children, children in order.
        if (type.isInstance(root))
            return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (requests run on real threads). */
    void until(String what, BooleanSupplier condition) {
        // Gives up after 20 seconds of wall time and names what it waited for.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // A frame's worth of time lets the views lay out again.
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                // The sleep lets the request threads run between looper turns.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    <T> T screen(Class<T> type) {
        // Screens change after network replies, so this waits instead of checking once.
        until(type.getSimpleName(), () -> type.isInstance(main.getCurrentScreen()));
        return type.cast(main.getCurrentScreen());
    }

    /** Types into the field what its key listener lets through, as a keyboard does. */
    void type(int id, String text) {
        EditText field = main.findViewById(id);
        assertNotNull("no field " + main.getResources().getResourceEntryName(id), field);
        // A key listener that is also an InputFilter drops what it refuses, such as letters in a
        // digit field. When filter returns null, all the text is kept.
        CharSequence kept = field.getKeyListener() instanceof android.text.InputFilter
                ? ((android.text.InputFilter) field.getKeyListener()).filter(text, 0, text.length(), new android.text.SpannableStringBuilder(), 0, 0)
                : null;
        field.setText(kept == null ? text : kept);
    }

    void click(int id) {
        View view = main.findViewById(id);
        assertNotNull("no view " + main.getResources().getResourceEntryName(id), view);
        view.performClick();
        // Runs what the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a new alert dialog and returns its message. */
    String dialogMessage() {
        // Progress dialogs are AlertDialogs too and are skipped. A dismissed dialog does not
        // count.
        until("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    void pressDialogButton(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        // Reset so that the next dialogMessage waits for a newer dialog, not this one.
        ShadowAlertDialog.reset();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the SMS that the app sent last to the server, and its answer back to the app. */
    void carrySms(String devicePhone) {
        // Only the last SMS is carried; earlier ones are not.
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertNotNull("no SMS was sent", sent);
        String answer = server.deliverSms(devicePhone, sent.getDestinationAddress(), sent.getText());
        assertNotNull("the server did not answer the SMS", answer);
        receiveSms(KeeperServer.serviceNumber(), answer);
    }

    void receiveSms(String from, String text) {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // Shaped as the system's broadcast, a pdus array plus its format, so the app's receiver
        // parses it as a real SMS.
        sms.putExtra("pdus", new Object[]{pdu(from, text)});
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GSM SMS-DELIVER PDU with 7-bit text (ASCII letters, digits and punctuation). */
    static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // No service-centre address, so its length octet is 0.
        out.write(0);
        // The first octet of an SMS-DELIVER.
        out.write(0x04);
        // The address length counts digits, not octets.
        out.write(from.length());
        out.write(0x81);
        // Digits are packed two to an octet, the first digit in the low nibble, and an odd count
        // ends in F. For example, "123" gives 0x21, 0xF3.
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | (from.charAt(i) - '0'));
        }
        // Protocol identifier, then data coding 0 for the 7-bit default alphabet.
        out.write(0);
        out.write(0);
        // The seven-octet time stamp field.
        out.write(new byte[]{0x52, 0x21, 0x21, 0x21, 0, 0, 0}, 0, 7);
        // The user data length counts septets, here one per character.
        out.write(text.length());
        int bits = 0, septets = 0;
        for (char c : text.toCharArray()) {
            // Septets are packed low bits first. For example, "hi" gives 0xE8, 0x34.
            septets |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(septets & 0xFF);
                septets >>= 8;
                bits -= 8;
            }
        }
        // Bits left over form a last, partly filled octet.
        if (bits > 0)
            out.write(septets);
        return out.toByteArray();
    }
}
