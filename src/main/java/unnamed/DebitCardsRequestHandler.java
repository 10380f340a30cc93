/*
 * Parses the card list reply with the array parser, but adjusts one failure case so that
 * DebitCardsScreen.onResult receives the "47" reply as a status-0 result and shows its detail in
 * an alert rather than leaving the screen.
 */
package unnamed;

import android.content.Context;

final class DebitCardsRequestHandler extends ArrayReplyParser {

	// fields

	final DebitCardsScreen owner;

	// constructor

	DebitCardsRequestHandler(
		DebitCardsScreen formIn,
		int formatIn,
		boolean responseIfEmptyIn,
		boolean dumpIn) {
		super(10, true, false);
		owner = formIn;
	}

	// inherited

	@Override
	public final Reply parse(String responseIn, Context contextIn) {
		// A failed response (status 3) with code "47" is turned into status 0.
		Reply response = super.parse(responseIn, contextIn);
		if (null != response) {
			if (3 == response.getStatus()) {
				String responseCode = response.getMessage();
				if (null != responseCode && 0 == responseCode.compareTo("47")) {
					response.setStatus(0);
				}
			}
		}
		return response;
	}
}
