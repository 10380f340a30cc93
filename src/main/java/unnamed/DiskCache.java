package unnamed;

import java.io.File;

/**
 * The app's disk cache folder.
 */
public final class DiskCache {
    final File dir;

    public DiskCache(File dir) {
        this.dir = dir;
    }

    public String getCacheName() {
        // Only the folder's last path element, not its full path.
        return dir.getName();
    }
}
