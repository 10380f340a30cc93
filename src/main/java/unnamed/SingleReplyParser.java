/*
 * Parses an OK reply and keeps one tagged element, tags included and unescaped, in
 * SingleReply.text.
 */
package unnamed;

import android.content.Context;

public final class SingleReplyParser extends BaseReplyParser {

    @Override
    public final Reply newReply(int status) {
        return new SingleReply(this).withStatus(status);
    }

    @Override
    public final Reply parse(String input, Context context) {
        SingleReply reply = (SingleReply) super.parseReply(input, context);
        if (3 != reply.getStatus()) {
            int start = -1;
            int end = -1;
            // takes the <c>...</c> element that follows the first closing tag after the header
            if (-1 != (start = input.indexOf(';', offset)) && -1 != (start = input.indexOf("</c>", start)) && -1 != (start = input.indexOf("<c>", start)) && -1 != (end = input.indexOf("</c>", start))) {
                // Adding 4, the length of "</c>", keeps the closing tag in the text.
                end = end + 4;
                String raw = input.substring(start, end);
                raw = TextEscaper.unescape(raw);
                reply.text = raw;
            }
        }
        return reply;
    }
}
