/*
 * Bundles what RequestTask needs for one request: the request line, the factory that turns the
 * reply into a Reply, and the context.
 */
package unnamed;

import android.content.Context;

public final class RequestParams {
    public final String url;
    public final Context context;
    public final ReplyFactory parser;

    // Constructor
    public RequestParams(String url, ReplyFactory parser, Context context) {
        this.url = url;
        this.parser = parser;
        this.context = context;
    }
}
