package unnamed;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;

import java.io.File;

/**
 * The image loader's disk cache: the named folder under dir, with the app's cache folder as the
 * reserve when that one can't be written.
 */
public final class ImageDiskCacheConfig extends UnlimitedDiskCache {
    public ImageDiskCacheConfig(String name, File dir, DiskCache reserve) {
        // The cache folder is name inside dir: name "images" gives dir/images.
        super(new File(dir, name), reserve.dir);
    }
}
