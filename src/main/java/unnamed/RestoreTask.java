/*
 * Runs the restore request in the background, building the query from the request text plus the
 * entered phone. The parsed reply is passed to the callback that RestoreScreen supplies at
 * construction.
 */
package unnamed;

import android.content.Context;

/**
 * "Restore" task.
 * 
 */
final class RestoreTask extends RequestTask {

    final RestoreScreen screen;
    final String phone;

    RestoreTask(RestoreScreen screen, Context context, ResultCallback callback, String phone) {
        super(context, callback);
        this.screen = screen;
        this.phone = phone;
    }

    // Sends the request built for the entered phone; a failed send yields a failure reply.
    @Override
    protected final Reply runRequest(RequestParams... params) {
        final RequestParams request = params[0];
        final ApiSession session;
        String response = null;
        try {
            session = ApiSessionHolder.getInstance();
            response = session.sendRequest(session.buildQuery(request.url, phone), false);
        } catch (ResponseException e) {
            // nop
        }
        // If sending failed or returned nothing, a parser-made reply with code 2 is returned
        // instead.
        return (response == null) ? request.parser.newReply(2) : request.parser.parse(response, request.context);
    }

    @Override
    protected final Object doInBackground(Object[] p) {
        // Converts the untyped arguments and delegates to runRequest.
        return runRequest(toParams(p));
    }
}
