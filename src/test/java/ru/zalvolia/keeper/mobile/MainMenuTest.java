/*
 * Tests the signed-in app, most of them started by WalletTest.signedIn with their own phone
 * number, and they use PIN 1111 when restarting. They walk menus by paths of ids and check which
 * settings survive restartWithPin. They also cover how back and exit behave at the root, how
 * intents are routed after the PIN dialog, and that turning the phone keeps the current screen.
 */
package ru.zalvolia.keeper.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.zalvolia.keeper.mobile.WalletTest.signedIn;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import unnamed.InfoPanelForm;
import unnamed.InvoiceListForm;
import unnamed.OptionsForm;
import unnamed.PinDialog;
import unnamed.Prefs;
import unnamed.QuickPayPhoneScreen;
import unnamed.ResultForm;
import unnamed.SummaryScreen;
import unnamed.TextPanel;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * Counts the adapter rows in the current list_view so that menu levels can be compared by
     * their size.
     */
    private static int rows(AppDriver app) {
        return ((ListView) app.main.findViewById(R.id.list_view)).getAdapter().getCount();
    }

    @Test
    public void submenusOpenAndBackGoesUpOneLevel() throws Exception {
        AppDriver app = signedIn("79002220001");
        // The root count is read at run time, not fixed, while the submenu under 132 must have
        // exactly seven rows and t_15 as its action bar title.
        int root = rows(app);
        app.chooseMenu(132);
        assertEquals(7, rows(app));
        assertEquals(app.main.getString(R.string.t_15), app.main.getActionBar().getTitle().toString());
        // Back must return to the root level with the same row count as before.
        app.main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(root, rows(app));
    }

    @Test
    public void interfaceSettingsApplyTheButtonBarAndOrientationAtOnce() throws Exception {
        AppDriver app = signedIn("79002220009");
        // Before the settings are saved there is no status_bar view. After ticking checkbox2,
        // choosing spinner entry 2 and saving, it must be visible, the orientation must be
        // landscape, and the left button must read t_16.
        assertTrue(app.main.findViewById(R.layout.status_bar) == null);
        app.chooseMenu(132, 156);
        ((android.widget.CheckBox) app.main.findViewById(R.id.checkbox2)).setChecked(true);
        ((android.widget.Spinner) app.main.findViewById(R.id.spinner)).setSelection(2);
        app.click(R.id.button_right);
        app.screen(ResultForm.class);
        assertEquals(View.VISIBLE, app.main.findViewById(R.layout.status_bar).getVisibility());
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.main.getRequestedOrientation());
        assertEquals(app.main.getString(R.string.t_16), ((TextView) app.main.findViewById(R.id.button_left)).getText().toString());
    }

    @Test
    public void gridModeIsKeptAfterARestart() throws Exception {
        AppDriver app = signedIn("79002220002");
        app.main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_show_mode));
        assertEquals(View.VISIBLE, app.main.findViewById(R.id.grid_view).getVisibility());
        // Grid mode must survive the restart: the grid view is visible and the list view is gone.
        app.restartWithPin("1111");
        assertEquals(View.VISIBLE, app.main.findViewById(R.id.grid_view).getVisibility());
        assertEquals(View.GONE, app.main.findViewById(R.id.list_view).getVisibility());
    }

    @Test
    public void helpTopicShowsTheServersText() throws Exception {
        AppDriver app = signedIn("79002220003");
        app.chooseMenu(180, 3);
        app.screen(TextPanel.class);
        // The text shown must equal the fake server's HELP entry under key "3", the same key as
        // the last menu step.
        assertEquals(server.KeeperServer.HELP.get("3"), ((TextView) app.main.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        AppDriver app = signedIn("79002220004");
        app.chooseMenu(181);
        app.screen(InfoPanelForm.class);
        String texts = AppDriver.texts(app.main.findViewById(R.id.scrollView));
        // AppDriver.texts joins the text of every view under scrollView. The result must contain
        // both 2.4.6 and 246.
        assertTrue(texts, texts.contains("2.4.6") && texts.contains("246"));
    }

    @Test
    public void backAtTheRootAsksWhenExitConfirmIsOnAndLeavesAtOnceWhenOff() throws Exception {
        AppDriver app = signedIn("79002220005");
        app.main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // With default settings, pressing back at the root only shows exit_warning. The activity
        // finishes only after the positive button is pressed.
        assertEquals(app.main.getString(R.string.exit_warning), app.dialogMessage());
        assertTrue(!app.main.isFinishing());
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.main.isFinishing());

        // ExitConfirm is turned off and the app is restarted. After that, a single back press must
        // finish the activity without any dialog.
        Prefs.putBoolean(app.main, "ExitConfirm", false);
        app.restartWithPin("1111");
        app.main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(app.main.isFinishing());
    }

    @Test
    public void paymentsOpenTheSummaryAndItsQuickPay() throws Exception {
        AppDriver app = signedIn("79002220006");
        app.chooseMenu(106, 107);
        app.screen(SummaryScreen.class);
        ListView list = app.main.findViewById(R.id.list_view);
        // Tapping row 0 of the summary, with a null view, must open the quick pay phone screen.
        list.performItemClick(null, 0, 0);
        app.screen(QuickPayPhoneScreen.class);
    }

    @Test
    public void optionsKeepTheInvoicePeriodAndLanguage() throws Exception {
        AppDriver app = signedIn("79002220007");
        app.chooseMenu(132, 136);
        app.screen(OptionsForm.class);
        app.type(R.id.edt_period, "30");
        ((android.widget.Spinner) app.main.findViewById(R.id.language)).setSelection(2);
        app.click(R.id.button_right);
        // Saving stores the period as the string "30" and stores spinner index 2 as the language
        // code "en".
        assertEquals("30", Prefs.getString(app.main, "InvoiceHistoryPeriod", null));
        assertEquals("en", Prefs.getString(app.main, "Language", null));
        app.screen(ResultForm.class);

        // a later start of an install whose language was migrated once keeps the chosen language
        Prefs.putInt(app.main, "UserMsgNumber", 5);
        Prefs.putBoolean(app.main, "LanguageMigration", true);
        Prefs.putString(app.main, "Language", "ru");
        // The JVM default locale is saved first, because the application's onCreate is expected to
        // change it to ru. The finally block puts it back for the tests that follow.
        java.util.Locale locale = java.util.Locale.getDefault();
        try {
            app.main.getApplication().onCreate();
            assertEquals("ru", java.util.Locale.getDefault().getLanguage());
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    public void intentActionsOpenTheirScreenAfterThePin() throws Exception {
        AppDriver app = signedIn("79002220008");
        // Each intent action is Main.ACTION plus a suffix. While signed in, an action first brings
        // up the PIN dialog, and the matching screen opens only after the right PIN:
        // InvoiceListForm for NEW_INVOICES and ResultForm for SHOP.
        app.main.onNewIntent(new Intent(Main.ACTION + "NEW_INVOICES"));
        app.screen(PinDialog.class);
        app.enterPin("1111");
        app.screen(InvoiceListForm.class);

        app.main.onNewIntent(new Intent(Main.ACTION + "SHOP"));
        app.screen(PinDialog.class);
        app.enterPin("1111");
        app.screen(ResultForm.class);
    }

    @Test
    public void anActionWhileThePinShowsKeepsOnePinDialogAndIsRoutedAfterIt() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("79002220010", "1111");
        // Here the action arrives just after sign-in. A single PIN entry must still lead to
        // InvoiceListForm.
        app.main.onNewIntent(new Intent(Main.ACTION + "NEW_INVOICES"));
        app.enterPin("1111");
        app.screen(InvoiceListForm.class);
        // the list's own fetch may still show its progress; a second PIN dialog would stay
        app.until("no dialog", () -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().noneMatch(android.app.Dialog::isShowing));
    }

    @Test
    public void turningThePhoneKeepsTheScreen() throws Exception {
        AppDriver app = signedIn("79002220011");
        app.chooseMenu(130);
        app.screen(unnamed.ContactsScreen.class);
        // After app.turn, the current screen must still be ContactsScreen.
        app.turn();
        assertTrue(app.main.getCurrentScreen() instanceof unnamed.ContactsScreen);
    }
}
