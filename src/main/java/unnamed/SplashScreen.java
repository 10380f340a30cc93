/*
 * Splash screen that shows the splash layout under the app title. Back leaves with result code 2
 * instead of 0. showSplash displays the same layout without creating a screen object.
 */
package unnamed;

import android.app.Activity;
import android.view.KeyEvent;

import ru.zalvolia.keeper.mobile.R;

public final class SplashScreen extends BaseScreen{

    public SplashScreen( Activity a){
        super(R.layout.splash, a);
        a.setTitle(R.string.app_title);
    }

    public static void showSplash( Activity a){
        // No screen object is made here, so there is no listener and no back handling.
        a.setContentView(inflateScreenView(R.layout.splash, a));
        a.setTitle(R.string.app_title);
    }

    @Override
    public final boolean handleBackKey(int key){
        boolean handled = false;

        if (KeyEvent.KEYCODE_BACK == key){
            goBackWithCode(2);
            handled = true;
        }

        return handled;
    }

}
