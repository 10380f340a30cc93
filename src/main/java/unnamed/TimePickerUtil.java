package unnamed;

import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Helpers of the time pickers: an update time is a number of minutes, 3 hours when unset.
 */
public final class TimePickerUtil {
    public static final TimePicker.OnTimeChangedListener NO_OP_LISTENER = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        }
    };

    /**
     * Null means unset and gives 3:00 (180 minutes). For example, 135 gives 2:15.
     */
    public static Date toDate(Integer minutes) {
        int m = minutes == null ? 180 : minutes;
        // Only hour and minute are set, so the date, seconds and milliseconds stay those of now.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, m / 60);
        c.set(Calendar.MINUTE, m % 60);
        return c.getTime();
    }

    /** Rounds the picker's minutes down to a multiple of step. */
    public static void applyMinuteStep(TimePicker picker, Date date, int step) {
        // Step must not be 0. With step 15, minute 44 becomes 30.
        picker.setCurrentMinute(date.getMinutes() / step * step);
    }
}
