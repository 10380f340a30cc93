/*
 * Builds Main directly with Robolectric instead of through AppDriver, then checks the application
 * class, the splash screen and the title. It then moves the main looper forward by exactly
 * SPLASH_TIME milliseconds and expects the connection check screen showing its t_358 text.
 */
package ru.zalvolia.keeper.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import unnamed.GprsCheckScreen;
import unnamed.SplashScreen;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {
    @Test
    public void firstRunShowsSplashThenConnectionCheck() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        assertTrue(main.getApplication() instanceof KMApplication);
        assertTrue(main.getCurrentScreen() instanceof SplashScreen);
        assertEquals(main.getString(R.string.app_title), main.getTitle().toString());

        // Idling for SPLASH_TIME runs every task posted to the main looper that is due by then,
        // and in this test that replaces the splash screen.
        ShadowLooper.idleMainLooper(Main.SPLASH_TIME, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(main.getCurrentScreen() instanceof GprsCheckScreen);
        TextView text = main.findViewById(R.id.text);
        assertEquals(main.getString(R.string.t_358), text.getText().toString());
    }
}
