/*
 * Parses an OK reply whose body is a list of semicolon-separated records, each split on '|' into a
 * String[] added to ArrayReply.items. parse first runs the base header check, which sets the
 * status and leaves offset just after the OK header. Records are built only when that status is
 * not 3. An optional leading count sizes the list, but it does not limit how many records are
 * kept.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ArrayReplyParser extends BaseReplyParser {

	private final boolean hasCount;
	private final int columnCount;
	private final int keyColumn;
	private final boolean allColumns;

	private boolean rawStore = false;

	public ArrayReplyParser(int columnCount, boolean allColumns, boolean hasCount) {
		super();
		this.keyColumn = 0;
		this.allColumns = allColumns;
		this.hasCount = hasCount;
		this.columnCount = columnCount;
	}

	public ArrayReplyParser(int columnCount, int keyColumn, boolean hasCount) {
		super();
		this.keyColumn = keyColumn;
		this.allColumns = false;
		this.hasCount = hasCount;
		this.columnCount = columnCount;
	}

	@Override
	public final Reply newReply(int status) {
		return new ArrayReply(this).withStatus(status);
	}

	@Override
	public Reply parse(String input, Context context) {
		ArrayReply reply = (ArrayReply) super.parseReply(input, context);
		if (3 != reply.getStatus()) {
			if (rawStore) {
				reply.raw = input;
			}
			List items = null;
			int start = this.offset;
			int count = 0;
			if (true == hasCount) {
				start = this.offset;
				// The count is read only when a ';' appears after the first character past the
				// header. For example, with "OK:0;2;a|b;c|d;" the count is 2 and parsing resumes
				// at "a|b".
				int shortHeaderEnd = input.indexOf(';', start + 1);
				if (-1 != shortHeaderEnd) {
					count = Integer.parseInt(input.substring(start, shortHeaderEnd));
					start = shortHeaderEnd + 1;
				}
			}
			if (hasCount) {
				reply.items = new ArrayList(count);
			} else {
				reply.items = new ArrayList();
			}
			items = reply.items;
			// String.split drops trailing empty strings, so a final ';' adds no empty record.
			String[] records = semicolonPattern.split(input.substring(start));
			String[] values = null;
			if (records != null) {
				for (String rec : records) {
					values = pipePattern.split(rec);
					// Records with fewer than columnCount fields are dropped. With allColumns
					// every field is unescaped; otherwise only keyColumn is unescaped, and the
					// first constructor sets keyColumn to 0.
					if (values != null && values.length >= columnCount) {
						if (true == allColumns) {
							for (int i = 0; i < values.length; i++) {
								values[i] = TextEscaper.unescape(values[i]);
							}
						} else if (keyColumn >= 0 && keyColumn < values.length) {
							values[keyColumn] = TextEscaper.unescape(values[keyColumn]);
						}
						items.add(values);
					}
				}
			}
		}
		return reply;
	}

	public final void enableRawStore(boolean enable) {
		this.rawStore = true;
	}

	public final void setArrayMode(int flags) {
		this.flags = 2;
	}

}
