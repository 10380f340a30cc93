package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its files: the external storage when it is there, else internal.
 */
public final class StorageUtil {
    public static File getStorageDir(Context context) {
        File external = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? context.getExternalFilesDir(null) : null;
        // getExternalFilesDir can still return null while storage is mounted, and then internal
        // storage is used.
        return external != null ? external : context.getFilesDir();
    }
}
