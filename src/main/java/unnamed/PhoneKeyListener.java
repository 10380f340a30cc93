package unnamed;

import android.text.method.DialerKeyListener;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;

/**
 * Shared key listeners: phone numbers, and plain digits.
 */
public final class PhoneKeyListener {
    public static final KeyListener INSTANCE = new DialerKeyListener();
    /**
     * Allows no sign and no decimal point, only the digits 0 to 9.
     */
    public static final KeyListener digitsOnly = DigitsKeyListener.getInstance(false, false);
}
