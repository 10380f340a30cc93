package ru.zalvolia.keeper.mobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.bumptech.bumpapi.BumpAPI;

import unnamed.Prefs;

public class BumpAPIExt extends BumpAPI {

    private int noMatchCount = 0;

    // After the fourth "No match" error the activity closes and asks the caller to reload.
    @Override
    public void showErrorText(String text) {
        // Only messages starting with "No match" are counted; null and every other message reach
        // super.showErrorText unchanged.
        if (text != null && text.startsWith("No match")) {
            noMatchCount++;
            if (4 == noMatchCount) {
                // The count resets so a later run starts again from zero, and the return keeps
                // super.showErrorText from showing this fourth error.
                noMatchCount = 0;
                showWaiting();
                return;
            } else {
                // The first three misses show a resource string instead of the raw error text.
                text = getString(2131165208);
            }
        }

        super.showErrorText(text);
    }

    private void showWaiting() {
        Intent resultIntent = getIntent();
        resultIntent.putExtra("RELOAD", true);
        // RELOAD set on a cancelled result lets the caller tell this case from a plain cancel.
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    private void showReconnect() {
        TextView tvNfcOrSound = (TextView) findViewById(R.id.userName);
        if (tvNfcOrSound != null) {
            CharSequence nfcOrSound = tvNfcOrSound.getText();
            if (nfcOrSound != null && nfcOrSound.length() != 0) {
                String nfcOrSoundStr = nfcOrSound.toString();
                if (!nfcOrSoundStr.equals(getString(2131165188))) {
                    Intent i = getIntent();
                    String toUserName = i.getStringExtra("EXTRA_USER_NAME");
                    // The label is saved only when no target user name was passed or the label
                    // matches it.
                    if (toUserName == null || nfcOrSoundStr.equals(toUserName)) {
                        final SharedPreferences prefs = Prefs.getPrefs(this);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(getString(2131165243), nfcOrSoundStr);
                        String myName = Prefs.getString(this, "MyName", null);
                        if (myName == null) {
                            editor.putString("MyName", nfcOrSoundStr);
                        } else if (myName.equals(toUserName)) {
                            editor.putString("MyName", nfcOrSoundStr);
                        }
                        editor.commit();
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        // This runs on every stop, including after finish from showWaiting.
        showReconnect();
        super.onStop();
    }
}
