package unnamed;

import android.content.Context;

/**
 * Sends one signed command and parses the reply, on the calling thread.
 */
public final class Requests {
    public static Reply execute(Context context, String command, ReplyFactory factory) {
        Reply result;
        try {
            // A ResponseException carries the unsigned text, which is still parsed so that its
            // error status can be reported.
            String response = ApiSessionHolder.sendRequest(command, context);
            // Interpret the result
            result = (null == response) ? factory.newReply(2) : factory.parse(response, context);
        } catch (ResponseException ex) {
            // An unsigned response may only report an error, never a successful result
            result = factory.parse(ex.response, context);

            // An unsigned reply can never count as success, so status 0 is downgraded to 2.
            if (null != result && 0 == result.getStatus())
                result.setStatus(2);
        }
        // Null when the factory yields no reply for an unsigned response.
        return result;
    }
}
