package unnamed;

import android.content.Context;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * An encrypted store in a private file of the app, keyed by the device key; a cipher that the
 * system lacks is a RuntimeException.
 */
public final class SecureStorage {
    final Context context;
    final String fileName;
    final String userId;
    final Cipher cipher;
    final SecretKeySpec key;

    /**
     * options is never read. The key bytes must have an AES key length of 16, 24 or 32 for the
     * cipher to accept them once it is initialised.
     */
    public SecureStorage(Context context, String fileName, String userId, String transformation, byte[] key, Object options) {
        this.context = context;
        this.fileName = fileName;
        this.userId = userId;
        this.key = new SecretKeySpec(key, "AES");
        try {
            // Only the lookup happens here, and the cipher is not initialised with the key.
            this.cipher = Cipher.getInstance(transformation);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }
}
