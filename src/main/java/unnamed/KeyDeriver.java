package unnamed;

/**
 * Keeps the master code in the preferences under a key taken from the MD5 of the phone:
 * encrypt and derive are each other's inverse (XOR with the key, as hex).
 */
public final class KeyDeriver {
    private byte[] key;

    public void setKey(String md5hex) {
        key = md5hex.getBytes();
    }

    public void init(String md5hex) {
        setKey(md5hex);
    }

    public String encrypt(String code) {
        byte[] data = code.getBytes();
        for (int i = 0; i < data.length; i++)
            data[i] ^= key[i % key.length];
        return Md5Util.toHex(data);
    }

    public String derive(String stored) {
        // Two hex characters per byte, so the stored text is twice the code's byte length.
        byte[] data = new byte[stored.length() / 2];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (Integer.parseInt(stored.substring(2 * i, 2 * i + 2), 16) ^ key[i % key.length]);
        return new String(data);
    }
}
