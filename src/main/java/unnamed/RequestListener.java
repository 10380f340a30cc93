package unnamed;

import java.io.InputStream;

/**
 * Takes the answer of a queued request, or its failure.
 */
public interface RequestListener {
    /**
     * Runs on the request's worker thread. PostRequest closes the stream when this returns.
     */
    void onResponse(Request request, InputStream inputStream);

    void onError(Request request, Exception exception);
}
