/*
 * Parses an OK reply whose column header, made of "label name|" entries, ends at the first ';' and
 * is followed by '|'-separated values. Each column becomes a TableColumn. The first value becomes
 * the reply header, and each column takes the first later value whose first character equals its
 * marker. Malformed input sets status 3.
 */
package unnamed;

import android.content.Context;

import java.util.Iterator;
import java.util.List;

public final class TableParser extends BaseReplyParser {

    @Override
    public final Reply newReply(int status) {
        return new TableReply(this).withStatus(status);
    }

    @Override
    public final Reply parse(String input, Context context) {
        TableReply reply = (TableReply) super.parseReply(input, context);
        if (3 != reply.getStatus()) {
            String values[] = null;

            int headerEnd = input.indexOf(';', offset);
            // A missing ';', or one in the last position, leaves no values to read, so the reply
            // fails.
            if (headerEnd < offset || headerEnd == input.length() - 1) {
                reply.withStatus(3);
                return reply;
            }

            int start = offset;
            int end;
            List items = reply.items;
            // header entries are "label name|" pairs up to the first ';'
            while (start < headerEnd) {
                end = input.indexOf(' ', start);
                if (end < 0) {
                    break;
                }
                String label = input.substring(start, end);

                start = end + 1;
                end = input.indexOf('|', start);
                if (end < 0) {
                    break;
                }
                if (end > headerEnd) {
                    // The last name may end at ';' rather than '|', so it is clipped there.
                    end = headerEnd;
                }
                String name = input.substring(start, end);

                start = end + 1;
                items.add(new TableColumn(name, label));
            }
            // The input's last character is excluded before splitting.
            values = pipePattern.split(input.substring(headerEnd + 1, input.length() - 1));
            // Needs the header value plus one value per column; for example, two columns need at
            // least three values.
            if (values.length < items.size() + 1) {
                reply.withStatus(3);
                return reply;
            }

            reply.header = values[0];
            for (Iterator iterator = items.iterator(); iterator.hasNext();) {
                TableColumn item = (TableColumn) iterator.next();
                for (int i = 1; i < values.length; i++) {
                    String value = values[i];
                    // Empty values never match. Two columns with the same marker get the same
                    // value.
                    if (value.length() > 0 && value.charAt(0) == item.marker) {
                        item.value = value;
                        break;
                    }
                }

            }

            // Status is set to 0 once every check has passed.
            reply.status = 0;
        }
        return reply;
    }

}
