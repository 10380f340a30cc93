/*
 * Parses an OK reply whose body is a run of "date|description|amount|wmid;" records into
 * PurseHistoryItem objects appended to ItemList.items. It scans by index from the base parser's
 * offset. It stops at the first incomplete record and keeps the records already read.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public final class ItemListParser extends BaseReplyParser {

    @Override
    public final Reply newReply(int status) {
        return new ItemList(this).withStatus(status);
    }

    @Override
    public final Reply parse(String input, Context context) {
        ItemList reply = (ItemList) super.parseReply(input, context);
        if (3 != reply.getStatus()) {
            List items = reply.items;
            int start = offset;
            int end = 0;
            // offset is positive after a matched header, and the loop ends when start reaches the
            // end of the input.
            while (start > 0 && start < input.length()) {
                end = input.indexOf('|', start);
                if (end < 0) {
                    break;
                }
                String date = input.substring(start, end);

                start = end + 1;
                // Each check ends the scan when a separator is the last character, so a record cut
                // off there is dropped. For example, a body ending "d|x|5|" stops after reading
                // amount 5, and no item is added.
                if (start == input.length()) {
                    break;
                }

                end = input.indexOf('|', start);
                if (end < 0) {
                    break;
                }
                String description = input.substring(start, end);

                start = end + 1;
                if (start == input.length()) {
                    break;
                }

                end = input.indexOf('|', start);
                if (end < 0) {
                    break;
                }
                String amount = input.substring(start, end);

                start = end + 1;
                if (start == input.length()) {
                    break;
                }

                // The last field ends at ';', so it may itself contain '|'.
                end = input.indexOf(';', start);
                if (end < 0) {
                    break;
                }

                String wmid = input.substring(start, end);
                items.add(new PurseHistoryItem(date, description, amount, wmid));
                start = end + 1;
            }
        }
        return reply;
    }
}
