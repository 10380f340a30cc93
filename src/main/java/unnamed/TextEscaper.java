package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Wire escaping of one field value: the result is ASCII and holds none of the protocol's
 * separators (';', '|', '=', '&amp;'). A space is written as "%20", so that a '+' that comes as
 * it is, as in a phone number, reads as itself.
 */
public final class TextEscaper {
    public static String escape(String text) {
        try {
            // URLEncoder writes a space as '+', and "%20" leaves '+' meaning only a literal plus.
            // Example: "a b+c" becomes "a%20b%2Bc".
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this branch is never taken.
            return text;
        }
    }

    /** A long text comes as its element "&lt;c&gt;…&lt;/c&gt;": the value is the element's content. */
    public static String unescape(String text) {
        if (text.startsWith("<c>") && text.endsWith("</c>"))
            text = text.substring(3, text.length() - 4);
        try {
            // A '+' stays itself instead of becoming URLDecoder's space, so "+7" stays "+7".
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed escape such as a lone '%' gives the text as it is.
            return text;
        }
    }
}
