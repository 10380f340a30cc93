/*
 * Drives one first run from start to finish through AppDriver: the connection check, the first-run
 * menu, registration with a phone number and a ticked checkbox, the SMS code step, and a new PIN.
 * It then checks that the fake server holds that PIN and that the preferences no longer ask for
 * registration.
 */
package ru.zalvolia.keeper.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.FirstRunMenuScreen;
import unnamed.GprsCheckScreen;
import unnamed.Prefs;
import unnamed.RegistrationScreen;
import unnamed.ResultForm;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    @Test
    public void registrationLeadsThroughMasterCodeAndPinToTheMenu() throws Exception {
        AppDriver app = new AppDriver();
        app.screen(GprsCheckScreen.class);
        app.click(R.id.button_right);
        FirstRunMenuScreen menu = app.screen(FirstRunMenuScreen.class);

        menu.openOption(2, null);
        app.screen(RegistrationScreen.class);
        app.type(R.id.edt_phone, "79001234567");
        ((android.widget.CheckBox) app.main.findViewById(R.id.checkbox)).setChecked(true);
        app.click(R.id.button_right);
        // The value that enterWithSmsCode returns must equal the t_189 string, and this is checked
        // before any PIN is set.
        assertEquals(app.main.getString(R.string.t_189), app.enterWithSmsCode("79001234567"));
        app.setPin("4321");
        app.screen(ResultForm.class);
        assertEquals("4321", app.server.account("79001234567").pin);
        assertTrue(!Prefs.isRegistrationNeeded(app.main));
    }
}
