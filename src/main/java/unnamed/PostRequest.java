package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A multipart form POST: the body holds the parts, each opened by the boundary; the closing
 * boundary is added here.
 */
public final class PostRequest extends Request {
    private final String url;
    private final int timeout;
    private final RequestListener listener;
    private byte[] body;
    private String boundary;

    /** The flag is kept for the callers' form; requests are never cached. */
    public PostRequest(String url, int timeoutMs, boolean cached, RequestListener listener) {
        this.url = url;
        this.timeout = timeoutMs;
        this.listener = listener;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setBoundary(String boundary) {
        this.boundary = boundary;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setConnectTimeout(timeout);
            http.setReadTimeout(timeout);
            http.setDoOutput(true);
            // Both the boundary and the body must be set before the request runs.
            http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = http.getOutputStream();
            out.write(body);
            // Example: boundary "xyz" appends "\r\n--xyz--\r\n". The body must not end with its
            // own closing boundary.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            // getInputStream throws for an HTTP error status, so such replies reach onError
            // instead of onResponse.
            InputStream in = http.getInputStream();
            try {
                // The stream is closed once onResponse returns. An exception thrown by onResponse
                // also ends in onError.
                listener.onResponse(this, in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            listener.onError(this, e);
        }
    }
}
