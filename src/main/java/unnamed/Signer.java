package unnamed;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Mac;

/**
 * Signs requests and checks replies with the session key: a message travels as
 * "text" + "sign=" + hex(HMAC-SHA256(key, text)) + ";".
 */
public final class Signer {
    static final String ALGORITHM = "HmacSHA256";
    static final String MARK = "sign=";

    public Key key;

    public String sign(String text) {
        // Example: "a=1;" becomes "a=1;sign=" plus the 64 hex digits of the 32-byte MAC plus ";".
        return text + MARK + mac(key, text) + ";";
    }

    /**
     * Returns the text of a reply signed with the key, or null for any other reply.
     */
    public String verify(String reply) {
        // lastIndexOf makes a "sign=" inside the text not split it early.
        int at = reply.lastIndexOf(MARK);
        if (key == null || at < 0 || !reply.endsWith(";"))
            return null;
        String text = reply.substring(0, at);
        String tag = reply.substring(at + MARK.length(), reply.length() - 1);
        // The comparison takes the same time however many leading characters match. The tag must
        // use the same hex letter case as toHex.
        return java.security.MessageDigest.isEqual(tag.getBytes(), mac(key, text).getBytes()) ? text : null;
    }

    static String mac(Key key, String text) {
        try {
            // A Mac instance is not thread-safe, so each call makes its own.
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(key);
            return Md5Util.toHex(mac.doFinal(text.getBytes("UTF-8")));
        } catch (GeneralSecurityException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
