/*
 * Wraps a DefaultHttpClient configured once for HTTP/1.1, UTF-8 content and the given connect and
 * read timeouts, and sends POST requests with a string body. post returns the response body as a
 * string. When anything fails it returns null and logs the error message, if there is one.
 */
package unnamed;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public final class HttpClient {

    private final DefaultHttpClient client;

    public HttpClient(int connectTimeout, int soTimeout) {
        HttpParams params = new BasicHttpParams();
        params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        params.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");
        params.setParameter(CoreProtocolPNames.USER_AGENT, "Android");
        params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeout);
        params.setParameter(CoreConnectionPNames.SO_TIMEOUT, soTimeout);
        this.client = new DefaultHttpClient(params);
    }

    public final String post(String url, String postData) {
        String result = null;
        HttpPost request = new HttpPost(url);
        try {
            // The body is sent as the UTF-8 bytes of postData.
            request.setEntity(new ByteArrayEntity(postData.getBytes("UTF-8")));
            HttpResponse response = client.execute(request);
            // The body is returned whatever the status code, so error pages come back as text too.
            result = EntityUtils.toString(response.getEntity());
        } catch (Throwable error) {
            String message = error.getMessage();
            if (message != null) {
                Log.e("ru.zalvolia.HttpHelper", message);
            }
        }
        return result;
    }
}
