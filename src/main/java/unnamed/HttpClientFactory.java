/*
 * Builds an Apache HTTP client whose connections come from a pool limited per route and in total.
 * It also sets connect and read timeouts in milliseconds, an optional socket buffer size and
 * whether redirects are followed.
 */
package unnamed;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.client.params.HttpClientParams;

/**
 * The shared HTTP client: a pooled connection manager and the given timeouts (ms).
 */
public final class HttpClientFactory {
    public static HttpClient create(Context context, int maxPerRoute, int maxTotal, int connectTimeout,
                                    int soTimeout, int socketBufferSize, boolean followRedirects) {
        PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
        // maxPerRoute caps the connections to one host and maxTotal caps the whole pool; with 2
        // and 10, five hosts can hold two connections each.
        manager.setDefaultMaxPerRoute(maxPerRoute);
        manager.setMaxTotal(maxTotal);
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        HttpConnectionParams.setSoTimeout(params, soTimeout);
        // A size of zero or less leaves the library's default socket buffer.
        if (socketBufferSize > 0)
            HttpConnectionParams.setSocketBufferSize(params, socketBufferSize);
        HttpClientParams.setRedirecting(params, followRedirects);
        return new DefaultHttpClient(manager, params);
    }
}
