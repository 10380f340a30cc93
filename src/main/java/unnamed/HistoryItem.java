/*
 * List entry for one payment-history row, keeping the row's parsed code, state and flag, and a
 * status text that PaymentHistoryScreen caches on first tap.
 */
package unnamed;

import android.graphics.drawable.Drawable;

final class HistoryItem extends ListMenuItem {
	final PaymentHistoryScreen screen;
	final int code;
	final int state;
	final int flag;
	String statusText;
	
	public HistoryItem (final PaymentHistoryScreen screen, final CharSequence text, final Drawable icon, final String[] params, final int code, final int state, final int flag) {
		super (text, icon, params);
		this.screen = screen;
		this.code = code;
		this.state = state;
		this.flag = flag;
	}
}
