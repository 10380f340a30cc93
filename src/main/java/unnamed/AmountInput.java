package unnamed;

import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

/**
 * Sets a field up for a money amount: digits with one decimal separator.
 */
public final class AmountInput {
    public static void setup(EditText field) {
        field.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
    }

    /**
     * With a decimal count of 0 only digits are taken; a positive length limits the text.
     */
    public static void setup(EditText field, int maxLength, int decimals) {
        if (decimals == 0)
            field.setKeyListener(PhoneKeyListener.digitsOnly);
        else
            setup(field);
        if (maxLength > 0)
            field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }
}
