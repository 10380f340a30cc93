/*
 * Empty activity with no behaviour beyond Activity's defaults.
 */
package ru.zalvolia.keeper.mobile;

import android.app.Activity;

public class NFCActivity extends Activity {
}
