/*
 * Sets view padding, converting dp to pixels by screen density, and finds the first or last
 * visible focusable leaf of a view tree with one depth-first search that runs in either direction.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Padding and focus helpers for form views.
 */
public final class ViewStyler {
    /**
     * Sets the padding in pixels.
     */
    public static void setPaddingPx(View view, float left, float top, float right, float bottom) {
        view.setPadding((int) left, (int) top, (int) right, (int) bottom);
    }

    /**
     * Sets the padding in dp.
     */
    public static void applyPadding(Context context, View view, float left, float top, float right, float bottom) {
        // Density is pixels per dp: 8 dp at density 2.0 gives 16 px, and 1.5 dp at 1.5 gives 2.25,
        // which the int cast cuts to 2.
        final float d = context.getResources().getDisplayMetrics().density;
        setPaddingPx(view, left * d, top * d, right * d, bottom * d);
    }

    public static View findFirstFocusable(ViewGroup group) {
        return findFocusable(group, true);
    }

    public static View findLastFocusable(ViewGroup group) {
        return findFocusable(group, false);
    }

    private static View findFocusable(ViewGroup group, boolean first) {
        if (group == null)
            return null;
        final int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = group.getChildAt(first ? i : count - 1 - i);
            if (child.getVisibility() != View.VISIBLE)
                continue;
            // A group is never returned itself; if it holds nothing focusable, the search moves on
            // to its next sibling.
            if (child instanceof ViewGroup) {
                View found = findFocusable((ViewGroup) child, first);
                if (found != null)
                    return found;
            } else if (child.isFocusable()) {
                return child;
            }
        }
        return null;
    }
}
