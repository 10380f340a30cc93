package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Measures the room that a title line takes above a layout.
 */
public final class LayoutUtil {
    public static int measureMargin(Context context, View layout, CharSequence title) {
        TextView line = new TextView(context);
        line.setText(title);
        line.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return line.getMeasuredHeight();
    }
}
