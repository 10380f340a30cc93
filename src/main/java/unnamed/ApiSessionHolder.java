/*
 * Holds one ApiSession for the whole process and routes requests through it, always verifying
 * replies. resetPhone makes the next request rebuild the key from preferences.
 */
package unnamed;

import android.content.Context;

public final class ApiSessionHolder {
	private static final ApiSession instance = new ApiSession();

	public static ApiSession getInstance() {
		return ApiSessionHolder.instance;
	}

	public static String sendRequest(String connectLine, Context context) throws ResponseException {
		String result = null;
		ApiSession session = ApiSessionHolder.instance;
		String query = session.prepareRequest(connectLine, context);

		// A null query means no credentials are stored, and the caller gets null without anything
		// being sent.
		if (null != query)
			result = session.sendRequest(query, true);
		return result;
	}

	public static void setMode(int mode) {
		ApiSessionHolder.instance.setMode(mode);
	}

	public static void resetPhone() {
		ApiSessionHolder.instance.phone = null;
	}
}
