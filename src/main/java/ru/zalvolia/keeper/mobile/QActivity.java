/*
 * Screen that initialises app-wide setup, shows the q_screen layout and starts a ContentLoader.
 * Dialog id 1 is a loading dialog, and the Back key closes the screen.
 */
package ru.zalvolia.keeper.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;

import unnamed.AppSetup;
import unnamed.LoadingDialog;
import unnamed.ContentLoader;

public class QActivity extends Activity {

	private ProgressDialog createProgressDialog(int id, CharSequence text) {
		return new LoadingDialog(this, text);
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Setup runs before setContentView, so it comes before the layout is inflated.
        AppSetup.init(this);
        setContentView(R.layout.q_screen);

        ContentLoader loader = new ContentLoader(this, false);
        loader.start();

    }

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than 1 leaves the dialog null, and null is what gets returned.
		Dialog dialog = null;
		switch (id) {
		case 1:
			CharSequence message = getString( R.string.loading ) + "...";
			dialog = createProgressDialog(id, message);
			break;
		}
		return dialog;
	}





	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is consumed here: the activity finishes and returning true skips default handling.
	    // Every other key goes to the superclass.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        finish();
	        return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}


}
