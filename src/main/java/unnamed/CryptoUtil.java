package unnamed;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Hashes, random keys and their text form for the secure store.
 */
public final class CryptoUtil {
    /** SHA-1 of the text as 40 hex characters. */
    public static String hash(String text) {
        try {
            // getBytes uses the platform's default charset, so non-ASCII text hashes according to
            // it.
            return Md5Util.toHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            // Null when the runtime has no SHA-1.
            return null;
        }
    }

    /** A new 128-bit key. */
    public static byte[] randomBytes() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    public static String encode(byte[] bytes) {
        // NO_WRAP gives a single line with no breaks; decode uses the same flag.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
