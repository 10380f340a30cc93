/*
 * Connection over HTTP: each send fills the URL format with the host and the fixed port, then
 * posts the data through one shared HttpClient. close has nothing to release.
 */
package unnamed;

public final class HttpConnection implements Connection {

    private final HttpClient client;
    private final int port;
    private final String urlFormat;

    public HttpConnection(String urlFormat, int port, int connectTimeout, int soTimeout) {
        this.port = port;
        this.urlFormat = urlFormat;
        this.client = new HttpClient(connectTimeout, soTimeout);
    }

    @Override
    public final String send(String hostname, String data) {
        String url = String.format(urlFormat, hostname, port);
        return client.post(url, data);
    }

    @Override
    public final void close() {
    }

}
