package unnamed;

import android.content.Context;

/**
 * "Restore" task.
 * 
 */
final class RestoreTask extends RequestTask {

    /**
     * Same as RegistrationTask; a failed send yields parser.newReply(2).
     */
    final RestoreScreen screen;
    final String phone;

    RestoreTask(RestoreScreen theScreen, Context ctx, ResultCallback args_callback, String args_phone) {
        super(ctx, args_callback);
        this.screen = theScreen;
        this.phone = args_phone;
    }

    // Sends the request built for the entered phone; a failed send yields a failure reply.
    @Override
    protected final Reply runRequest(RequestParams... params) {
        final RequestParams p1 = params[0];
        final ApiSession session;
        String response = null;
        try {
            session = ApiSessionHolder.getInstance();
            // The phone is given to buildQuery separately from the request text.
            response = session.sendRequest(session.buildQuery(p1.url, phone), false);
        } catch (ResponseException e) {
            // nop
        }
        return (response == null) ? p1.parser.newReply(2) : p1.parser.parse(response, p1.context);
    }

    @Override
    protected final Object doInBackground(Object[] p) {
        return runRequest(toParams(p));
    }
}
