package ru.zalvolia.keeper.mobile;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import unnamed.Prefs;

/**
 * The settings of the background notification check, kept with the app's other preferences; on
 * leaving, the check's alarm is scheduled or cancelled as the mode says.
 */
public class NotificationSettings extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName("KeeperMobile");
        addPreferencesFromResource(R.xml.notification_settings);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Prefs.getInt(this, getString(R.string.notifications), 3) == 3)
            NotificationService.scheduleIfEnabled(this);
        else
            NotificationService.cancelAlarm(this);
    }
}
