/*
 * Creates empty replies of one type and parses raw response text into them.
 */
package unnamed;

import android.content.Context;

public interface ReplyFactory {

    Reply newReply(int status);

    Reply parse(String input, Context context);

}
