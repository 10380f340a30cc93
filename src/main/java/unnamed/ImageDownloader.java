/*
 * An image fetcher for the image loader that sends a plain GET through the shared HTTP client
 * passed in, instead of opening its own connection.
 */
package unnamed;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Fetches images from the network through the app's shared HTTP client.
 */
public final class ImageDownloader extends BaseImageDownloader {
    private final HttpClient client;

    public ImageDownloader(Context context, HttpClient client) {
        super(context);
        this.client = client;
    }

    @Override
    protected InputStream getStreamFromNetwork(String uri, Object extra) throws IOException {
        // Reading the whole entity into a byte array consumes it, which lets the pooled connection
        // be reused; the loader gets an in-memory stream.
        HttpResponse response = client.execute(new HttpGet(uri));
        return new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
    }
}
