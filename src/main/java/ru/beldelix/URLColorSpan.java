/*
 * Link span that draws its text in a fixed color, underlined only on request.
 */
package ru.beldelix;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class URLColorSpan extends URLSpan {
	final int color;
	final boolean underline;
	
	public URLColorSpan(final String url, final int color, final boolean underline) {
	    super(url);
		this.color = color;
		this.underline = underline;
	}
	
	@Override
	public void updateDrawState(final TextPaint ds) {
		// Skips ClickableSpan's default drawing, which would apply the link color and always
		// underline.
		ds.setColor(color);
		if (underline) ds.setUnderlineText(true);
	}
}
