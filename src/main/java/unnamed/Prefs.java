/*
 * Wraps one private SharedPreferences file with typed getters and setters and names the keys
 * stored in it. Every write is committed at once. Two display settings, standard buttons and the
 * centred single button, are cached in static fields after their first read. They must be changed
 * through their setters so the cache and the file stay in step.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {
	/**
	 * Returned by getScreenOrientation when no orientation has been saved.
	 */
	public static final int SCR_ORT_DEFAULT = -1;
	public static final boolean DEFAULT_IS_REG_DONE = false;
    static final boolean DEFAULT_SHOW_STANDARD_BUTTONS = false;
    static final boolean DEFAULT_STATUSBAR_CENTER_SINGLE_KEY = true;

    // Preferences Names
	public static final String MASTER_CODE = "MasterCode";
	public static final String PHONE_NUMBER = "Phone";
	public static final String CONNECTION_TYPE = "ConnectionType";
	private static final String IS_REG_DONE = "IsRegDone";
	private static final String SCREEN_ORIENTATION = "ScreenOrientation";
    public static final String SHOW_STANDARD_BUTTONS = "ShowStandardButtons";
    public static final String STATUSBAR_CENTER_SINGLE_BUTTON = "StatusBarCenterSingleButton";
    public static final String LAST_SYNCHRONIZATION_TIME = "LastSynchronizationTime";
    public static final String LAST_CONTACT_CHANGED_TIME = "LastContactChangedTime";

    /**
     * Opens the same file that the other methods open by name.
     */
    static public SharedPreferences getPrefs(Context context){
        return context.getSharedPreferences("KeeperMobile", Context.MODE_PRIVATE);
    }

    public static void setScreenOrientation(Context context, int orientation) {
        putInt(context, SCREEN_ORIENTATION, orientation);
    }

    public static int getScreenOrientation(Context context) {
        return getInt(context, SCREEN_ORIENTATION, SCR_ORT_DEFAULT);
    }

    /**
     * The phone number is stored as given, and the master code is stored as KeyDeriver.encrypt
     * output under a key set from Md5Util.md5 of that number; both go in one commit.
     */
    static void savePhoneAndCode(Context context, String phoneNumber, String masterCode){
        SharedPreferences pref = context.getSharedPreferences("KeeperMobile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        KeyDeriver keyDeriver = new KeyDeriver();
        keyDeriver.setKey(Md5Util.md5(phoneNumber));
        editor.putString(PHONE_NUMBER, phoneNumber);
        editor.putString(MASTER_CODE, keyDeriver.encrypt(masterCode));
        editor.commit();
    }

    public static void removeKey(Context context, String key){
        SharedPreferences pref = context.getSharedPreferences("KeeperMobile", Context.MODE_PRIVATE);
        pref.edit().remove(key).commit();
    }
    
    public static void putBoolean(Context context, String key, boolean value){
        SharedPreferences pref = context.getSharedPreferences("KeeperMobile", Context.MODE_PRIVATE);
        pref.edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue){
        SharedPreferences pref = context.getSharedPreferences("KeeperMobile", Context.MODE_PRIVATE);
        return pref.getBoolean(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value){
        SharedPreferences pref = context.getSharedPreferences("KeeperMobile", Context.MODE_PRIVATE);
        pref.edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key, int defaultValue){
        SharedPreferences pref = context.getSharedPreferences("KeeperMobile", Context.MODE_PRIVATE);
        return pref.getInt(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value){
        SharedPreferences pref = context.getSharedPreferences("KeeperMobile", Context.MODE_PRIVATE);
        pref.edit().putLong(key, value).commit();
    }

    public static long getLong(Context context, String key, int defaultValue){
        SharedPreferences pref = context.getSharedPreferences("KeeperMobile", Context.MODE_PRIVATE);
        return pref.getLong(key, 0);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences("KeeperMobile", Context.MODE_PRIVATE);
        pref.edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences pref = context.getSharedPreferences("KeeperMobile", Context.MODE_PRIVATE);
        return pref.getString(key, defaultValue);
    }

    /**
     * Registration counts as needed until IsRegDone is stored as true; a missing key reads false,
     * so a fresh install needs it.
     */
    public static boolean isRegistrationNeeded(Context context) {
        return !Prefs.getBoolean(context, Prefs.IS_REG_DONE, DEFAULT_IS_REG_DONE);
    }


    /**
     * Null until first read; the standard-buttons flag is kept as an int of 1 or 0, and the
     * single-button flag as a Boolean.
     */
    private static Integer cachedStandardButtons = null;
    private static Boolean cachedSingleButton = null;
    
    public static boolean isStandardButtonsShown (Context context) {
        if (null == cachedStandardButtons)
            cachedStandardButtons = getInt(context, Prefs.SHOW_STANDARD_BUTTONS, DEFAULT_SHOW_STANDARD_BUTTONS ? 1 : 0);
        // Any stored value other than 1, such as 2, reads as not shown.
        return 1 == cachedStandardButtons;
    }
 
    /**
     * oldValue is both cached and stored, so a later isStandardButtonsShown returns 1 == oldValue
     * without opening the file.
     */
    public static void setShowStandardButtons(Context context, int oldValue) {
        cachedStandardButtons = oldValue;
        putInt(context, SHOW_STANDARD_BUTTONS, oldValue);
    }
 
    public static boolean isStatusBarCenterSingleButton (Context context) {
        if (null == cachedSingleButton)
            cachedSingleButton = getBoolean(context, STATUSBAR_CENTER_SINGLE_BUTTON, DEFAULT_STATUSBAR_CENTER_SINGLE_KEY);
        return cachedSingleButton;
    }
    
    public static void setStatusBarCenterSingleButton(Context context, boolean newValue) {
        // The cache is updated before the write, so readers see the new value even before the
        // commit finishes.
        cachedSingleButton = newValue;
        putBoolean(context, STATUSBAR_CENTER_SINGLE_BUTTON, newValue);
    }
}
