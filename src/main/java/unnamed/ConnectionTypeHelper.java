/*
 * Reads and sets the connection mode, folding every stored or requested type into 0 or 1: 0 stays
 * 0, and any other value, such as 2 or -1, becomes 1.
 */
package unnamed;

import android.content.Context;

public final class ConnectionTypeHelper {
    public static final int getConnectionType(Context context) {
        switch (Prefs.getInt(context, Prefs.CONNECTION_TYPE, 0)) {
            case 0:
                return 0;
            default:
                return 1;
        }
    }
    
    public static final void setConnectionType(Context context, int type, boolean storeToPrefs) {
        int mode;
        switch (type) {
            case 0:
                mode = 0;
                break;
            default:
                mode = 1;
                break;
        }
        // The session mode changes either way; storeToPrefs only decides whether getConnectionType
        // will see it later.
        ApiSessionHolder.setMode(mode);
            
        if (true == storeToPrefs)
            Prefs.putInt(context, Prefs.CONNECTION_TYPE, mode);
    }
}
