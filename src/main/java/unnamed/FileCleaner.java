package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * Deletes the files of a folder that are older than the given days (those that the filter
 * takes, or all without one).
 */
public final class FileCleaner {
    public static void clean(File dir, int days, FileFilter filter) {
        File[] files = dir.listFiles(filter);
        // Null when dir is no folder or can't be listed.
        if (files == null)
            return;
        // The long constant keeps the product from overflowing: 30 days are 2,592,000,000 ms.
        long oldest = System.currentTimeMillis() - days * 86400000L;
        for (File file : files)
            if (file.isFile() && file.lastModified() < oldest)
                file.delete();
    }
}
