/*
 * Each test builds its own AppDriver and uses its own phone number, so the account records on the
 * fake server stay apart. signIn is given PIN 1111, and the later PIN steps reuse it. The tests
 * cover a refused PIN, the stored connection type, a PIN change, a restore with a new master code,
 * errors during registration, and moving on to the next host. They assert both on the dialog texts
 * shown and on the server's account record.
 */
package ru.zalvolia.keeper.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ApiSessionHolder;
import unnamed.ConnectionFactory;
import unnamed.FirstRunMenuScreen;
import unnamed.GprsCheckScreen;
import unnamed.PasswordChangeScreen;
import unnamed.PinDialog;
import unnamed.RegistrationScreen;
import unnamed.RestoreScreen;
import unnamed.ResultForm;
import unnamed.SocketConnection;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void pinLoginRefusesAWrongPinAndOpensTheMenuOnTheRightOne() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("79001110001", "1111");
        app.enterPin("2222");
        // The wrong PIN 2222 must raise the e_3 message. After pressing OK, the PIN dialog must
        // still be the current screen rather than the menu.
        assertEquals(app.main.getString(R.string.e_3), app.dialogMessage());
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.main.getCurrentScreen() instanceof PinDialog);
        app.enterPin("1111");
        app.screen(ResultForm.class);
    }

    @Test
    public void pinLoginGoesOverTheStoredProtocol() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("79001110005", "1111");
        // Before the restart, ConnectionType 1 is written into the KeeperMobile preferences. The
        // test expects the next PIN login to build a SocketConnection from it.
        app.main.getSharedPreferences("KeeperMobile", 0).edit().putInt("ConnectionType", 1).commit();
        app.restartWithPin("1111");
        assertTrue(ApiSessionHolder.getInstance().connection instanceof SocketConnection);
    }

    @Test
    public void pinChangeChecksTheOldPinThenSetsTheNewOne() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("79001110002", "1111");
        app.enterPin("1111");
        app.screen(ResultForm.class);
        // chooseMenu takes the menu ids to press in order, here 132 and then 137, and ends at the
        // password change screen.
        app.chooseMenu(132, 137);
        app.screen(PasswordChangeScreen.class);
        app.type(R.id.old_pwd, "1111");
        app.type(R.id.edt_password, "5678");
        app.type(R.id.edt_password_confirm, "5678");
        app.click(R.id.button_right);
        // t_291 confirms the change, and the server account must now hold 5678 in place of 1111.
        assertEquals(app.main.getString(R.string.t_291), app.dialogMessage());
        assertEquals("5678", app.server.account("79001110002").pin);
    }

    @Test
    public void restoreGivesANewMasterCodeThatLeadsToANewPin() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("79001110003", "1111");
        // The master code issued at sign-in is saved so the test can show that restoring replaces
        // it.
        String oldCode = app.server.account("79001110003").masterCode;
        app.restart();
        // Clearing every KeeperMobile preference and restarting brings the app back to the
        // connection check, as the next lines expect.
        app.main.getSharedPreferences("KeeperMobile", 0).edit().clear().commit();
        app.restart();
        app.screen(GprsCheckScreen.class);
        app.click(R.id.button_right);
        app.screen(FirstRunMenuScreen.class).openOption(3, null);
        app.screen(RestoreScreen.class);
        app.type(R.id.edt_phone, "79001110003");
        app.click(R.id.button_right);
        app.enterWithSmsCode("79001110003");
        app.setPin("9999");
        app.screen(ResultForm.class);
        assertTrue(!oldCode.equals(app.server.account("79001110003").masterCode));
    }

    @Test
    public void wrongMasterCodeAndEmptyPhoneShowTheirMessages() throws Exception {
        AppDriver app = new AppDriver();
        app.screen(GprsCheckScreen.class);
        app.click(R.id.button_right);
        FirstRunMenuScreen menu = app.screen(FirstRunMenuScreen.class);
        menu.openOption(2, null);
        app.screen(RegistrationScreen.class);
        app.click(R.id.button_right);
        // Pressing the right button on a registration form with no phone number must show t_145.
        assertEquals(app.main.getString(R.string.t_145), app.dialogMessage());
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);

        // Registers 79001110004 at the server directly, without using the screens, and delivers an
        // SMS from the service number. Option 1 is then opened with the fixed code 0123456789.
        app.server.handle("gprs=true&phone=79001110004&data=prereg;phone=79001110004;v=G2.4.6ANDR;");
        app.server.deliverSms("79001110004", server.KeeperServer.serviceNumber(), "10#reg;");
        app.main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        app.screen(FirstRunMenuScreen.class).openOption(1, "0123456789");
        app.type(R.id.edt_phone, "79001110004");
        app.click(R.id.button_right);
        app.setPin("4321");
        // Setting the PIN after that code must end in the e_2 message rather than the menu.
        assertEquals(app.main.getString(R.string.e_2), app.dialogMessage());
    }

    @Test
    public void connectionCheckWithoutAnswerShowsTheErrorAndTriesTheNextHost() throws Exception {
        String[] hosts = ConnectionFactory.hosts;
        // The two addresses are used in this order. The test expects the first press to get no
        // answer and show t_357, and a second press to reach the first-run menu.
        ConnectionFactory.hosts = new String[]{"127.0.0.2", "127.0.0.1"};
        try {
            AppDriver app = new AppDriver();
            GprsCheckScreen check = app.screen(GprsCheckScreen.class);
            app.click(R.id.button_right);
            assertEquals(app.main.getString(R.string.t_357), app.dialogMessage());
            app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
            app.click(R.id.button_right);
            app.screen(FirstRunMenuScreen.class);
        } finally {
            // The static host list is restored even when an assertion fails, because later tests
            // in the same JVM read it.
            ConnectionFactory.hosts = hosts;
        }
    }
}
