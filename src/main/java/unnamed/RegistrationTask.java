/*
 * Runs the registration request in the background. Unlike a plain request, it builds the query
 * from the request text together with the entered phone. The parsed reply goes to the callback
 * given at construction, which RegistrationScreen supplies.
 */
package unnamed;

import android.content.Context;

/**
 * "Registration" task.
 * 
 */
final class RegistrationTask extends RequestTask {

    final RegistrationScreen screen;
    final String phone;

    RegistrationTask(RegistrationScreen theScreen, Context ctx, ResultCallback args_callback, String args_phone) {
        super(ctx, args_callback);
        this.screen = theScreen;
        this.phone = args_phone;
    }

    // Sends the request built for the entered phone; a failed send yields a failure reply.
    @Override
    protected final Reply runRequest(RequestParams... params) {
        RequestParams request = params[0];
        final ApiSession session;
        String response = null;
        try {
            session = ApiSessionHolder.getInstance();
            response = session.sendRequest(session.buildQuery(request.url, phone), false);
        } catch (ResponseException e) {
            // nop
        }
        // With no response, either because sending threw or because it returned nothing, the
        // parser creates a reply with code 2 instead of parsing.
        return (response == null) ? request.parser.newReply(2) : request.parser.parse(response, request.context);
    }

    @Override
    protected final Object doInBackground(Object[] p) {
        // Converts the untyped task arguments and delegates to runRequest.
        return runRequest(toParams(p));
    }
}
