package unnamed;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Universal Image Loader's configuration builder, with the app's default display options.
 */
public final class ImageLoaderConfigBuilder extends ImageLoaderConfiguration.Builder {
    public ImageLoaderConfigBuilder(Context context) {
        super(context);
    }

    @Override
    public ImageLoaderConfigBuilder threadPoolSize(int size) {
        super.threadPoolSize(size);
        return this;
    }

    @Override
    public ImageLoaderConfigBuilder threadPriority(int priority) {
        super.threadPriority(priority);
        return this;
    }

    /** Images are kept in memory and on disk. */
    public ImageLoaderConfigBuilder defaults() {
        defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build());
        return this;
    }
}
