/*
 * Tests payment flows against the fake server: a provider form reached through the catalogue,
 * quick pay by phone number, a transfer to a phone, and invoices by WMID and by code. Form inputs
 * are found by walking the view tree. The assertions cover dialog texts and the balances in the
 * server.KeeperServer accounts, and the expected balances fit a WMZ purse of 100.00 after
 * WalletTest.signedIn. A template is saved, reopened after restartWithPin, updated, and finally
 * read back from a templates.dat that has been overwritten.
 */
package ru.zalvolia.keeper.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.KeeperServer;
import unnamed.InvoiceDetailForm;
import unnamed.InvoiceListForm;
import unnamed.PaymentServiceForm;
import unnamed.Prefs;
import unnamed.QuickPayPhoneScreen;
import unnamed.ResultForm;
import unnamed.SubcontractorsScreen;
import unnamed.SummaryScreen;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    /** The input views of the payment form, in their order. */
    private static List<View> inputs(View root) {
        // Walks the tree depth-first in child order, so the list follows the layout order. An
        // EditText or Spinner is added as it stands and its children are not visited. A null root,
        // or any view that is not a group, adds nothing.
        List<View> found = new ArrayList<View>();
        if (root instanceof EditText || root instanceof Spinner)
            found.add(root);
        else if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(inputs(((ViewGroup) root).getChildAt(i)));
        return found;
    }

    /**
     * Clicks a row the way a tap would: a fresh row view is built from the adapter and passed
     * along with the row number as both position and id.
     */
    private static void pick(AppDriver app, int row) {
        ListView list = app.main.findViewById(R.id.list_view);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** From the menu through the catalogue to the Internet provider's form. */
    private static List<View> internetForm(AppDriver app) {
        // The route is menu 106 and then 107, summary row 1, and then row 1 of the provider list
        // once Home Internet is showing.
        app.chooseMenu(106, 107);
        app.screen(SummaryScreen.class);
        pick(app, 1);
        app.screen(SubcontractorsScreen.class);
        app.listShowing("Home Internet");
        pick(app, 1);
        app.screen(PaymentServiceForm.class);
        // The inputs appear after the screen itself, so the test waits for exactly four of them
        // and then collects them again for the caller.
        app.until("the form", () -> inputs(app.main.findViewById(R.id.scrollLayout)).size() == 4);
        return inputs(app.main.findViewById(R.id.scrollLayout));
    }

    @Test
    public void serviceFormChecksItsFieldsPaysAndKeepsATemplate() throws Exception {
        AppDriver app = WalletTest.signedIn("79004440001");
        KeeperServer.Account account = app.server.account("79004440001");
        List<View> form = internetForm(app);
        // Submitting the empty form must show not_filled_required_fields.
        app.click(R.id.button_right);
        assertEquals(app.main.getString(R.string.not_filled_required_fields), app.dialogMessage());
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        ((EditText) form.get(0)).setText("12345678");
        ((Spinner) form.get(1)).setSelection(1);
        // Input 1 is a spinner whose entry 1 reads Fast. Inputs 0, 2 and 3 are the contract, the
        // name and the amount.
        assertEquals("Fast", ((Spinner) form.get(1)).getSelectedItem().toString());
        ((EditText) form.get(2)).setText("Ivanov");
        ((EditText) form.get(3)).setText("1000");
        app.click(R.id.button_right);
        String range = app.dialogMessage();
        // 1000 is outside the range the message names, 5.00 to 500.00, so submitting it brings
        // that message; the 25 entered next is inside the range.
        assertTrue(range, range.matches(".+: enter a value from 5.00 to 500.00."));
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        ((EditText) form.get(3)).setText("25");
        app.click(R.id.button_right);
        app.confirmPanel();
        assertTrue(app.dialogMessage().contains("25"));
        // 25 is paid from the WMZ balance of 100.00, leaving 75.00.
        assertEquals(new BigDecimal("75.00"), account.purses.get("WMZ").balance);
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.main.getString(R.string.save_as_template), app.dialogMessage());
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The template name is asked for in a separate AlertDialog. An empty name must bring up
        // filed_not_filled, and after that message is closed the same dialog is confirmed again
        // with the name Home.
        android.app.AlertDialog naming = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) AppDriver.find(naming.getWindow().getDecorView(), EditText.class);
        name.setText("");
        naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(app.main.getString(R.string.filed_not_filled), app.dialogMessage());
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        name.setText("Home");
        naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        app.restartWithPin("1111");
        app.chooseMenu(106, 108);
        // After a restart, the list under 106 and then 108 must hold exactly one template. Opening
        // it refills contract 12345678 and spinner position 1.
        assertEquals(1, ((ListView) app.main.findViewById(R.id.list_view)).getAdapter().getCount());
        app.chooseMenu(-1);
        app.screen(PaymentServiceForm.class);
        List<View> filled = inputs(app.main.findViewById(R.id.scrollLayout));
        assertEquals("12345678", ((EditText) filled.get(0)).getText().toString());
        assertEquals(1, ((Spinner) filled.get(1)).getSelectedItemPosition());

        // a payment from the template with another contract updates the template
        ((EditText) filled.get(0)).setText("87654321");
        // The contract is changed from 12345678 to 87654321 before paying from the template.
        app.click(R.id.button_right);
        app.confirmPanel();
        // The payment result message is read but not checked. The message after it must be
        // template_changed, and after a restart the template must show the new contract.
        app.dialogMessage();
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.main.getString(R.string.template_changed), app.dialogMessage());
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        app.restartWithPin("1111");
        app.chooseMenu(106, 108, -1);
        app.screen(PaymentServiceForm.class);
        assertEquals("87654321", ((EditText) inputs(app.main.findViewById(R.id.scrollLayout)).get(0)).getText().toString());

        // a template whose stored description no longer reads asks the server, which knows no such service
        try (java.io.OutputStream file = app.main.openFileOutput("templates.dat", 0)) {
            // Overwrites templates.dat in private mode with one Home entry whose second field is
            // ERROR. Opening that template must then end in the e_8 message.
            file.write("ver:1.1;\nHome;ERROR;\n".getBytes());
        }
        app.restartWithPin("1111");
        app.chooseMenu(106, 108, -1);
        app.screen(PaymentServiceForm.class);
        assertEquals(app.main.getString(R.string.e_8), app.dialogMessage());
    }

    @Test
    public void quickPayOpensTheDetectedOperatorOrTheProviderList() throws Exception {
        AppDriver app = WalletTest.signedIn("79004440002");
        app.chooseMenu(106, 107);
        app.screen(SummaryScreen.class);
        pick(app, 0);
        app.screen(QuickPayPhoneScreen.class);
        app.type(R.id.edt_phone, "790");
        app.click(R.id.button_right);
        // A three-digit number is refused with t_173. A ten-digit number opens the payment form
        // with three inputs and the number in the first one.
        assertEquals(app.main.getString(R.string.t_173), app.dialogMessage());
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        app.type(R.id.edt_phone, "9001234567");
        app.click(R.id.button_right);
        app.screen(PaymentServiceForm.class);
        app.until("the form", () -> inputs(app.main.findViewById(R.id.scrollLayout)).size() == 3);
        assertEquals("9001234567", ((EditText) inputs(app.main.findViewById(R.id.scrollLayout)).get(0)).getText().toString());
        // Back returns to quick pay. 9991234567 brings operator_not_detected, and after that
        // message the provider list opens showing Mobile Two.
        app.main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        app.screen(QuickPayPhoneScreen.class);
        app.type(R.id.edt_phone, "9991234567");
        app.click(R.id.button_right);
        assertEquals(app.main.getString(R.string.operator_not_detected), app.dialogMessage());
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        app.screen(SubcontractorsScreen.class);
        app.listShowing("Mobile Two");
    }

    @Test
    public void transferToAPhoneIsConfirmedThenOffersTheContact() throws Exception {
        AppDriver app = WalletTest.signedIn("79004440003");
        KeeperServer.Account account = app.server.account("79004440003");
        WalletTest.openPurses(app);
        app.chooseRowItem(0, R.id.transfer_to_km_user);
        app.screen(unnamed.TransferToMobilePanel.class);
        app.type(R.id.edt_phone, "9001112233");
        app.type(R.id.edt_sum, "7");
        app.click(R.id.button_right);
        app.confirmPanel();
        app.dialogMessage();
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The final message must name 9001112233. The balance falls from 100.00 by 7 to 93.00, and
        // the server records one top-up to the same number written as +79001112233.
        assertTrue(app.dialogMessage().contains("9001112233"));
        assertEquals(new BigDecimal("93.00"), account.purses.get("WMZ").balance);
        assertEquals(1, account.topups.size());
        assertEquals("+79001112233", account.topups.get(0)[1]);
    }

    @Test
    public void invoiceToAWmidReachesThePayerWhoPaysOrRejectsIt() throws Exception {
        AppDriver app = WalletTest.signedIn("79004440004");
        KeeperServer.Account me = app.server.account("79004440004");
        // A second account is registered so the invoice has a payer with its own WMID.
        app.registerAtServer("79004449004");
        KeeperServer.Account other = app.server.account("79004449004");
        app.chooseMenu(112, 120, 122);
        app.screen(unnamed.WmInvoiceForm.class);
        app.type(R.id.edt_wmid, other.wmid);
        app.type(R.id.edt_sum, "15");
        app.click(R.id.button_right);
        String sent = app.dialogMessage();
        assertTrue(sent, sent.contains(other.wmid));
        // Exactly one invoice must reach the other account. The follow-up dialog t_251, which
        // names that WMID, is declined with the negative button, and the result form follows.
        assertEquals(1, app.server.invoicesTo(other).size());
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.main.getString(R.string.t_251, other.wmid), app.dialogMessage());
        app.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        app.screen(ResultForm.class);

        // the other user issues two invoices to this one: one is paid, one rejected
        app.server.issueInvoice(other, me, new BigDecimal("12.50"), "WMZ", "rent");
        // Both invoices go from the other account to this one. The list must show 12.50 before row
        // 0 is picked as that invoice.
        app.server.issueInvoice(other, me, new BigDecimal("3.00"), "WMZ", "water");
        app.chooseMenu(112, 114, 116);
        app.screen(InvoiceListForm.class);
        app.listShowing("12.50");
        pick(app, 0);
        app.screen(InvoiceDetailForm.class);
        app.click(R.id.button_right);
        // The first press of the right button leaves the form that has edt_sum. The test waits
        // until that field is gone, meaning the confirm panel is showing, and then presses right
        // again to pay.
        app.until("the confirm panel", () -> app.main.findViewById(R.id.edt_sum) == null);
        app.click(R.id.button_right);
        assertTrue(app.dialogMessage().contains("12.50"));
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // 12.50 moves from this account to the other: 100.00 - 12.50 = 87.50 and 100.00 + 12.50 =
        // 112.50.
        assertEquals(new BigDecimal("87.50"), me.purses.get("WMZ").balance);
        assertEquals(new BigDecimal("112.50"), other.purses.get("WMZ").balance);
        app.screen(InvoiceListForm.class);
        // One invoice is left. The left button on it brings t_135, and after that the list must be
        // empty.
        app.listOf(1);
        pick(app, 0);
        app.screen(InvoiceDetailForm.class);
        app.click(R.id.button_left);
        assertEquals(app.main.getString(R.string.t_135), app.dialogMessage());
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        app.screen(InvoiceListForm.class);
        app.listOf(0);
    }

    @Test
    public void invoiceByCodeIsIssuedThenPaidByItsCode() throws Exception {
        AppDriver app = WalletTest.signedIn("79004440005");
        KeeperServer.Account me = app.server.account("79004440005");
        app.chooseMenu(112, 120, 124);
        app.screen(unnamed.KmInvoiceForm.class);
        app.click(R.id.button_right);
        assertEquals(app.main.getString(R.string.sum_required), app.dialogMessage());
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        app.type(R.id.edt_sum, "9");
        app.type(R.id.edt_comment, "books");
        app.click(R.id.button_right);
        app.confirmPanel();
        String issued = app.dialogMessage();
        // The invoice code is taken as the last space-separated word of the issue message.
        String code = issued.substring(issued.lastIndexOf(' ') + 1);
        // The comment books must be stored under NewKMInvoiceComment.
        assertEquals("books", Prefs.getString(app.main, "NewKMInvoiceComment", null));
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        app.screen(ResultForm.class);

        app.chooseMenu(112, 114, 118);
        app.screen(unnamed.InvoiceScreen.class);
        app.type(R.id.edt_code, code);
        app.click(R.id.button_right);
        app.confirmPanel();
        String paid = app.dialogMessage();
        // The account pays the invoice it issued itself, so its WMZ balance is still 100.00
        // afterwards.
        assertTrue(paid, paid.contains("INV") && paid.contains("9"));
        assertEquals(new BigDecimal("100.00"), me.purses.get("WMZ").balance);
    }
}
