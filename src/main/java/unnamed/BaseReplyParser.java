/*
 * Reads the common header of a server reply and builds the Reply for it. parseReply looks for
 * "OK:<n>;" first and then "ERROR:<n>;", stores the number as the message and leaves offset just
 * past the header so subclass parsers continue from there. For errors it looks up a string
 * resource named "e_" plus the code, falls back to a fixed resource name while
 * defaultStringEnabled is set, and fills the text's $param_N$ placeholders from the values after
 * the header. Flag bit 1 splits OK bodies into values and bit 2 does the same for ERROR bodies.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseReplyParser implements ReplyFactory {

	public static final Pattern okPattern = Pattern.compile("OK:(\\d+);");
	private static final Pattern errorPattern = Pattern.compile("ERROR:(\\d+);");
	private static final Pattern paramPattern = Pattern.compile("\\$param_(\\d+)\\$");

	public static final Pattern semicolonPattern = Pattern.compile(";");
	public static final Pattern pipePattern = Pattern.compile("\\|");

	protected int flags = 0;
	private boolean defaultStringEnabled = true;

	/**
	 * Index just past the last matched header, and -1 until a header has matched.
	 */
	protected int offset = -1;

	public BaseReplyParser() {
		flags = 0;
	}

	public BaseReplyParser(int flags) {
		this.flags = flags;
	}

	/**
	 * Replaces each $param_N$ with values[N], and a placeholder whose index is outside values is
	 * dropped. values is split from fallbackString at fallbackStartOffset only if it is null when
	 * a placeholder is found. For example, "Sum $param_1$" with values {"a","b"} gives "Sum b".
	 * When nothing matches, s itself is returned.
	 */
	public static String fillPlaceholders(String s, String[] values, String fallbackString, int fallbackStartOffset) {
		Matcher matcher = paramPattern.matcher(s);
		int endx = 0;
		StringBuffer buf = null;
		while (true == matcher.find(endx)) {
			if (buf == null) {
				buf = new StringBuffer(s.length());
			}
			buf.append(s, endx, matcher.start());
			int idx = Integer.parseInt(matcher.group(1));
			if (values == null && fallbackString != null) {
				values = splitValues(fallbackString.substring(fallbackStartOffset));
			}
			if (values != null && idx < values.length && idx >= 0) {
				buf.append(values[idx]);
			}
			endx = matcher.end();
		}
		// endx stays 0 when nothing matched, so buf exists and the tail is copied only after at
		// least one match.
		if (endx > 0) {
			buf.append(s, endx, s.length());
		}
		return buf != null ? buf.toString() : s;
	}

	/**
	 * Splits on ';' and unescapes each piece; split drops trailing empty pieces.
	 */
	private static String[] splitValues(String s) {
		String[] values = semicolonPattern.split(s);
		if (values != null && values.length != 0) {
			for (int i = 0; i < values.length; i++) {
				values[i] = TextEscaper.unescape(values[i]);
			}
		}
		return values;
	}

	@Override
	public Reply newReply(int status) {
		return new BaseReply(status);
	}

	@Override
	public Reply parse(String input, Context context) {
		return parseReply(input, context);
	}

	public Reply parseReply(String input, Context context) {
		Reply result = null;
		// Null or empty input is a failure with status 3 and no message.
		if (input == null || input.length() == 0) {
			result = newReply(3);
		} else {
			Matcher matcher = okPattern.matcher(input);
			// find searches the whole input, so text before the header is allowed.
			if (matcher.find()) {
				result = newReply(0);
				result.setMessage(matcher.group(1));
				offset = matcher.end();
				if (1 == (flags & 1)) {
					result.setValues(splitValues(input.substring(offset)));
				}
			} else {
				// Any non-OK input gets status 3, whether or not an ERROR header is found; message
				// and detail are set only for ERROR.
				result = newReply(3);
				matcher = errorPattern.matcher(input);
				if (matcher.find()) {
					String errorCode = matcher.group(1);
					result.setMessage(errorCode);
					offset = matcher.end();
					String defaultString = null;
					if (defaultStringEnabled) {
						defaultString = "e_45";
					}
					String detail = null;
					String[] values = null;
					Resources res = context.getResources();
					// getIdentifier returns 0 when no resource has that name, hence the resId > 0
					// checks.
					int resId = res.getIdentifier("e_" + errorCode, "string", context.getPackageName());
					if (resId > 0) {
						detail = res.getString(resId);
					} else {
						if (defaultString != null) {
							resId = res.getIdentifier(defaultString, "string", context.getPackageName());
							if (resId > 0) {
								detail = res.getString(resId);
							}
						}
					}
					if (2 == (flags & 2)) {
						values = splitValues(input.substring(offset));
						result.setValues(values);
					}
					if (detail != null) {
						// values is still null here unless flag bit 2 is set; in that case
						// fillPlaceholders splits the text after the header itself.
						detail = fillPlaceholders(detail, values, input, offset);
						result.setDetail(detail);
					}
				}
			}
		}
		return result;
	}

	public final void disableDefaultString(boolean disable) {
		defaultStringEnabled = false;
	}

}
