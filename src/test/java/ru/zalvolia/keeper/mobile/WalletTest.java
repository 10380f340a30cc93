/*
 * Walks the purse, transfer, exchange, top-up and debit card screens and checks both what the
 * screens show and the balances the server's accounts hold. signedIn and openPurses are the shared
 * first steps, and the push and settings tests also use signedIn. The results fix the starting
 * balances: WMZ holds 100.00 and WMR 5000.00, so each transfer, exchange and refill is checked
 * against those.
 */
package ru.zalvolia.keeper.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.KeeperServer;
import unnamed.CardActivationScreen;
import unnamed.PurseHistoryPage;
import unnamed.PurseListScreen;
import unnamed.ResultForm;
import unnamed.TextPanel;
import unnamed.TransferDetailsPanel;
import unnamed.TransferForm;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Signs in with PIN 1111, enters the PIN and waits for the ResultForm screen that follows.
     */
    static AppDriver signedIn(String phone) throws Exception {
        AppDriver app = new AppDriver();
        app.signIn(phone, "1111");
        app.enterPin("1111");
        app.screen(ResultForm.class);
        return app;
    }

    static void openPurses(AppDriver app) {
        app.chooseMenu(100);
        // Waits until the wmid view exists before any test reads the purse screen.
        app.until("the purses", () -> app.main.findViewById(R.id.wmid) != null);
    }

    private static String clipboard(AppDriver app) {
        // Reads the text of the primary clip's first item, where the copy menu items put their
        // value.
        return ((ClipboardManager) app.main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
    }

    @Test
    public void purseListShowsEveryPurseWithItsBalanceAndTheWmid() throws Exception {
        AppDriver app = signedIn("79003330001");
        openPurses(app);
        String texts = AppDriver.texts(app.main.findViewById(R.id.scrollLayout));
        KeeperServer.Account account = app.server.account("79003330001");
        // The text of the whole scroll layout must hold the wmid and both balances, and the
        // failure message shows that text.
        assertTrue(texts, texts.contains(account.wmid) && texts.contains("100.00") && texts.contains("5000.00"));
        // Four purse rows are expected.
        assertEquals(4, ((ListView) app.main.findViewById(R.id.list_view)).getAdapter().getCount());
    }

    @Test
    public void wmidMenuOpensThePassportPageAndCopiesTheWmid() throws Exception {
        AppDriver app = signedIn("79003330002");
        openPurses(app);
        String wmid = app.server.account("79003330002").wmid;
        Menu menu = app.contextMenu(app.main.findViewById(R.id.wmid));
        // Both menu items act on the same context menu built for the wmid view.
        app.main.onContextItemSelected(menu.findItem(R.id.copy_text));
        assertEquals(wmid, clipboard(app));
        app.main.onContextItemSelected(menu.findItem(R.id.go_passport));
        Intent browser = shadowOf(app.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Opening the passport starts a view intent whose data ends with the wmid.
        assertTrue(browser.getDataString().endsWith(wmid));
    }

    @Test
    public void purseRowMenuCopiesShowsHelpAndDisablesPaymentsOfAnEmptyPurse() throws Exception {
        AppDriver app = signedIn("79003330003");
        KeeperServer.Account account = app.server.account("79003330003");
        // WMU is emptied on the server before the purses load, so the list is built with it at
        // zero.
        account.purses.get("WMU").balance = BigDecimal.ZERO;
        openPurses(app);
        // The copied number and the help text show that row 0 is the WMZ purse and row 1 the WMR
        // purse.
        app.chooseRowItem(0, R.id.copy_purse_n);
        assertEquals(account.purses.get("WMZ").number, clipboard(app));
        app.chooseRowItem(1, R.id.fill_up_terminal);
        app.screen(TextPanel.class);
        assertTrue(AppDriver.texts(app.main.findViewById(R.id.text)).contains(account.purses.get("WMR").number));
        // A back key with no event returns from each panel to the purse list.
        app.main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        app.screen(PurseListScreen.class);
        app.chooseRowItem(0, R.id.card_activation);
        app.screen(CardActivationScreen.class);
        app.main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        app.screen(PurseListScreen.class);

        ListView list = app.main.findViewById(R.id.list_view);
        // Row 3 is clicked so the context menu is built for it; its disabled exchange and transfer
        // items show it is the emptied purse, while history stays enabled.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        Menu menu = app.contextMenu(list);
        assertFalse(menu.findItem(R.id.exchange).isEnabled());
        assertFalse(menu.findItem(R.id.transfer_to_wm_user).isEnabled());
        assertTrue(menu.findItem(R.id.operations_history).isEnabled());
    }

    @Test
    public void transferMovesTheMoneyShowsInHistoryAndDetails() throws Exception {
        AppDriver app = signedIn("79003330004");
        app.registerAtServer("79003339004");
        KeeperServer.Account payee = app.server.account("79003339004");
        openPurses(app);
        app.chooseRowItem(0, R.id.transfer_to_wm_user);
        app.screen(TransferForm.class);
        // Validation runs in order: an empty form is refused for the sum, a sum alone for the
        // purse number, and 1000 against the 100.00 balance with e_6.
        app.click(R.id.button_right);
        assertEquals(app.main.getString(R.string.sum_required), app.dialogMessage());
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        app.type(R.id.edt_sum, "10");
        app.click(R.id.button_right);
        assertEquals(app.main.getString(R.string.purse_number_required), app.dialogMessage());
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The purse number is typed without its first character.
        app.type(R.id.edt_purse_number, payee.purses.get("WMZ").number.substring(1));
        app.type(R.id.edt_sum, "1000");
        app.click(R.id.button_right);
        assertEquals(app.main.getString(R.string.e_6), app.dialogMessage());
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);

        app.type(R.id.edt_sum, "10");
        app.type(R.id.edt_comment, "for lunch; thanks");
        app.click(R.id.button_right);
        app.until("the confirm panel", () -> app.main.findViewById(R.id.scrollView) != null);
        String confirm = AppDriver.texts(app.main.findViewById(R.id.scrollView));
        // The confirm text joins the t_29 label, the amount as 10.00 WMZ, the to-purse label and
        // the number, one per line.
        assertTrue(confirm, confirm.contains(app.main.getString(R.string.t_29) + "\n10.00 WMZ\n"
                + app.main.getString(R.string.lbl_to_purse) + "\n" + payee.purses.get("WMZ").number));
        // After confirming, two dialogs name the payee purse; the second is closed with the
        // negative button to get back to the purse list.
        app.confirmPanel();
        String done = app.dialogMessage();
        assertTrue(done, done.contains(payee.purses.get("WMZ").number));
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.dialogMessage().contains(payee.purses.get("WMZ").number));
        app.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        app.screen(PurseListScreen.class);
        app.listShowing("90.00");
        // The 10.00 moved: the sender's WMZ reads 90.00, and the payee's goes from 100.00 to
        // 110.00.
        assertEquals(new BigDecimal("110.00"), payee.purses.get("WMZ").balance);
        assertEquals("for lunch; thanks", unnamed.Prefs.getString(app.main, "TransferToWMUserComment", null));

        app.chooseRowItem(0, R.id.operations_history);
        app.screen(PurseHistoryPage.class);
        ListView history = app.listOf(1);
        // Row 0 of the history shows the transfer as -10.00.
        assertTrue(AppDriver.texts(history.getAdapter().getView(0, null, history)).contains("-10.00"));
        history.performItemClick(null, 0, 0);
        app.screen(TransferDetailsPanel.class);
        // The details fill in after the panel appears, so the test waits until the amount shows.
        app.until("the details", () -> AppDriver.texts(app.main.findViewById(R.id.scrollView)).contains("10.00"));
        String details = AppDriver.texts(app.main.findViewById(R.id.scrollView));
        assertTrue(details, details.contains(app.main.getString(R.string.lbl_to_purse) + "\n" + payee.purses.get("WMZ").number)
                && details.contains("for lunch; thanks"));
    }

    @Test
    public void protectedTransferWaitsForItsCode() throws Exception {
        AppDriver app = signedIn("79003330005");
        KeeperServer.Account account = app.server.account("79003330005");
        openPurses(app);
        app.chooseRowItem(0, R.id.transfer_to_wm_user);
        app.screen(TransferForm.class);
        // The protected transfer goes to the account's own WMZ purse, so once it is finished the
        // balance returns to 100.00.
        app.type(R.id.edt_purse_number, account.purses.get("WMZ").number.substring(1));
        app.type(R.id.edt_sum, "20");
        ((android.widget.CheckBox) app.main.findViewById(R.id.checkbox)).setChecked(true);
        app.type(R.id.edt_protection_code, "secret");
        app.type(R.id.edt_interval, "3");
        app.click(R.id.button_right);
        app.confirmPanel();
        app.dialogMessage();
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        app.dialogMessage();
        app.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Until the code is entered, the 20.00 is out of the purse, which reads 80.00.
        assertEquals(new BigDecimal("80.00"), account.purses.get("WMZ").balance);

        app.screen(PurseListScreen.class);
        app.chooseRowItem(0, R.id.operations_history);
        // Row 1 of the history is the protected transfer; its details offer a finish button.
        ListView history = app.listOf(2);
        history.performItemClick(null, 1, 1);
        app.screen(TransferDetailsPanel.class);
        app.until("the finish button", () -> app.main.findViewById(R.id.button_right) != null);
        app.click(R.id.button_right);
        app.screen(unnamed.TransferScreen.class);
        app.type(R.id.edt_protection_code, "wrong");
        app.click(R.id.button_right);
        // A wrong code is refused with e_7, and the right code then completes the transfer.
        assertEquals(app.main.getString(R.string.e_7), app.dialogMessage());
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        app.type(R.id.edt_protection_code, "secret");
        app.click(R.id.button_right);
        assertTrue(app.dialogMessage().contains("20.00"));
        assertEquals(new BigDecimal("100.00"), account.purses.get("WMZ").balance);

        // the finished transfer offers no second finish
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        app.screen(PurseHistoryPage.class);
        app.listOf(2).performItemClick(null, 1, 1);
        app.screen(TransferDetailsPanel.class);
        app.until("the details", () -> AppDriver.texts(app.main.findViewById(R.id.scrollView)).contains("20.00"));
        assertEquals(null, app.main.findViewById(R.id.button_right));
    }

    @Test
    public void exchangeMovesMoneyAtTheQuotedRate() throws Exception {
        AppDriver app = signedIn("79003330006");
        KeeperServer.Account account = app.server.account("79003330006");
        openPurses(app);
        app.chooseRowItem(0, R.id.exchange);
        app.screen(unnamed.ExchangeStartScreen.class);
        ((android.widget.Spinner) app.main.findViewById(R.id.spinner_to)).setSelection(1);
        app.click(R.id.button_right);
        app.screen(unnamed.ExchangeAmountScreen.class);
        app.click(R.id.button_right);
        // An empty amount is refused with t_362.
        assertEquals(app.main.getString(R.string.t_362), app.dialogMessage());
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        app.type(R.id.edt_from, "10");
        // The to-amount fills in as the from-amount is typed: 10 WMZ gives 909.09, a rate of about
        // 90.909.
        assertEquals("909.09", ((android.widget.EditText) app.main.findViewById(R.id.edt_to)).getText().toString());
        String most = ((android.widget.TextView) app.main.findViewById(R.id.lbl_exchange_max_sum)).getText().toString();
        // The maximum label is checked only by its shape: a number with two decimals, then a
        // currency word.
        assertTrue(most, most.matches("At most \\d+.\\d\\d \\w+"));
        app.click(R.id.button_right);
        app.dialogMessage();
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.main.getString(R.string.t_355), app.dialogMessage());
        // WMZ loses 10.08, which is 0.08 more than the amount entered, and WMR gains exactly the
        // quoted 909.09: 5000.00 + 909.09 = 5909.09.
        assertEquals(new BigDecimal("89.92"), account.purses.get("WMZ").balance);
        assertEquals(new BigDecimal("5909.09"), account.purses.get("WMR").balance);
    }

    @Test
    public void mobileTopUpHistoryListsTheTopUpsWithTheirState() throws Exception {
        AppDriver app = signedIn("79003330007");
        // The top-up is created and approved directly through Requests; the first value of the
        // first reply is the id the approve request names.
        unnamed.Reply asked = unnamed.Requests.execute(app.main,
                "request;[transferphone;curr:WMZ;phone:79991234567;amount:5.00;rem:;]", new unnamed.BaseReplyParser(1));
        unnamed.Requests.execute(app.main, "approve;" + asked.getValues()[0] + ";", new unnamed.BaseReplyParser(1));
        app.chooseMenu(106, 109);
        app.screen(unnamed.PaymentHistoryScreen.class);
        ListView list = app.listOf(1);
        list.performItemClick(null, 0, 0);
        app.screen(unnamed.InfoPanelForm.class);
        String texts = AppDriver.texts(app.main.findViewById(R.id.scrollView));
        assertTrue(texts, texts.contains("79991234567") && texts.contains(app.main.getString(R.string.t_235)));
    }

    @Test
    public void debitCardIsShownAndRefilledFromThePurse() throws Exception {
        AppDriver app = signedIn("79003330008");
        KeeperServer.Account account = app.server.account("79003330008");
        app.chooseMenu(128);
        app.screen(unnamed.DebitCardsScreen.class);
        ListView list = app.listOf(1);
        app.chooseRowItem(0, R.id.debit_card_info);
        app.screen(unnamed.InfoPanelForm.class);
        app.main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        app.screen(unnamed.DebitCardsScreen.class);
        app.chooseRowItem(0, R.id.debit_card_recharge);
        app.screen(unnamed.DebitCardRefillScreen.class);
        app.click(R.id.button_right);
        assertEquals(app.main.getString(R.string.sum_required), app.dialogMessage());
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        app.type(R.id.edt_sum, "5");
        app.click(R.id.button_right);
        app.confirmPanel();
        // The refill succeeds: the dialog names field 1 of the first card, that card's field 4
        // reads 5.00, and WMZ drops from 100.00 to 95.00.
        assertTrue(app.dialogMessage().contains(account.cards.get(0)[1]));
        assertEquals("5.00", account.cards.get(0)[4]);
        assertEquals(new BigDecimal("95.00"), account.purses.get("WMZ").balance);
    }

    @Test
    public void withoutCardsTheServersTextShowsAndTheScreenGoesBack() throws Exception {
        AppDriver app = signedIn("79003330009");
        // With the cards removed, opening the card screen shows e_47 and returns to ResultForm
        // once the dialog is closed.
        app.server.account("79003330009").cards.clear();
        app.chooseMenu(128);
        assertEquals(app.main.getString(R.string.e_47), app.dialogMessage());
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        app.screen(ResultForm.class);
    }
}
