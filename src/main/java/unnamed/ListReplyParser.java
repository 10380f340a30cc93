/*
 * Parses an OK reply made of a count, then records, into ListEntry objects in ListReply.items.
 * After the base header check it reads the count. It then matches itemPattern repeatedly from just
 * past the count, keeping fields 1, 3, 4 and 5 of each '|'-separated record. A missing count, or
 * one of zero or less, gives an empty list.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ListReplyParser extends BaseReplyParser {

	/**
	 * Groups are title, short text, url and date; the second field is skipped and the last one
	 * ends at ';'.
	 */
	final static private String itemRegex = "([^\\|]+)\\|[^\\|]*\\|([^\\|]+)\\|([^\\|]+)\\|([^\\;]+);";

	/**
	 * Compiled on the first parse and shared by all instances.
	 */
	private static Pattern itemPattern = null;

	@Override
	public final Reply newReply(int status) {
		return new ListReply(this).withStatus(status);
	}

	@Override
	public final Reply parse(String input, Context context) {
		if (itemPattern == null) {
			itemPattern = Pattern.compile(itemRegex);
		}
		ListReply reply = (ListReply) super.parseReply(input, context);
		if (3 != reply.getStatus()) {
			int start = offset;
			int shortHeaderEnd = input.indexOf(';', start);
			int count = 0;
			if (shortHeaderEnd != -1) {
				count = Integer.parseInt(input.substring(start, shortHeaderEnd));
			}
			if (count <= 0) {
				reply.items = new ArrayList(0);
			} else {
				List items = new ArrayList(count);
				reply.items = items;
				Matcher matcher = itemPattern.matcher(input);
				int endx = shortHeaderEnd + 1;
				// find skips text that does not match, so malformed parts between records are
				// passed over, and the count does not cap the number of entries.
				while (true == matcher.find(endx)) {
					String title = matcher.group(1);
					String rawShortText = matcher.group(2);
					String shortText;
					String url = matcher.group(3);
					String date = matcher.group(4);
					if (rawShortText != null) {
						shortText = TextEscaper.unescape(rawShortText);
					} else {
						shortText = "";
					}
					ListEntry item = new ListEntry(title, shortText, url, date);
					// Only raw texts under 60 characters are also copied into shortText.
					if (rawShortText.length() < 60) {
						item.shortText = shortText;
					}
					items.add(item);
					endx = matcher.end();
				}
			}
		}
		return reply;
	}

}
