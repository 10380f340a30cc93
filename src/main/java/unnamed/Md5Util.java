/*
 * Computes the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex characters; md5 returns
 * null if the digest cannot be made.
 */
package unnamed;

import java.security.MessageDigest;

public final class Md5Util
{
  public static String md5(String string)
  {
    String result = null;
    try
    {
      byte[] bytes = string.getBytes("UTF-8");
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(bytes);
      bytes = digest.digest();
      result = toHex(bytes);
    }
    catch (Exception exception) {
    }
    return result;
  }

  public static String toHex(byte[] bytes) {
    char[] hex = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 
      'c', 'd', 'e', 'f' };
    char[] result = new char[bytes.length * 2];
    int index = 0;
    for (byte rawByte : bytes)
    {
      // Masking with 0xFF maps a negative byte into 0..255, so -1 becomes 255 and prints as "ff".
      int v = rawByte & 0xFF;
      result[index++] = hex[v >>> 4 & 0xF];
      result[index++] = hex[v & 0xF];
    }
    return new String(result);
  }
}
