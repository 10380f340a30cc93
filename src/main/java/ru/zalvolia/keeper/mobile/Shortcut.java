/*
 * Answers a launcher's create-shortcut request with a shortcut that opens Main, and closes at once
 * for any other action.
 */
package ru.zalvolia.keeper.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

public class Shortcut extends Activity {

	/**
	 * The result carries the launch intent, the app name and the icon, and is set as RESULT_OK
	 * before onCreate calls finish, so the requester receives it.
	 */
	private void createShortcut() {
		Intent shortCutIntent = new Intent(this, Main.class);
		
		// The flags applied to the launch intent started from the shortcut.
		shortCutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		
		shortCutIntent.setAction(Intent.ACTION_MAIN);
		shortCutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortCutIntent);

		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));

		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this,
				R.drawable.app_icon);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		
		setResult(RESULT_OK, intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();

		String action = intent.getAction();

		// Any other action finishes without setting a result.
		if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
			createShortcut();
			finish();
		} else {
			finish();
		}
	}
}
