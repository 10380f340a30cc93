package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.SecretKeySpec;

/**
 * Turns the seed (master code and phone) into the request signing key.
 */
public final class KeyHash {
    /**
     * SHA-256 of the data, as lower-case hex characters.
     */
    public static char[] hash(byte[] data) {
        try {
            // The key material is this 64-character hex text, not the 32 raw digest bytes.
            return Md5Util.toHex(MessageDigest.getInstance("SHA-256").digest(data)).toCharArray();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has SHA-256, so this is not expected.
            throw new IllegalStateException(e);
        }
    }

    public static SecretKeySpec toKey(byte[] bytes) {
        return new SecretKeySpec(bytes, Signer.ALGORITHM);
    }
}
