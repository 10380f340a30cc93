/*
 * Requests a screen orientation and returns whether the request is now the given one.
 */
package unnamed;

import android.app.Activity;

public final class OrientationUtil
{
  public static boolean applyOrientation(Activity activity, int orientation) {
    boolean result = false;

    int setOrientation = activity.getRequestedOrientation();
    if (setOrientation == orientation) {
      result = true;
    } else {
      // When the current request is -1, any orientation is applied; otherwise only -1, 0 and 1
      // are, and other values return false.
      if (setOrientation == -1) {
        activity.setRequestedOrientation(orientation);
        result = true;
      } else {
        switch (orientation) {
        case -1:
        case 0:
        case 1:
          activity.setRequestedOrientation(orientation);
          result = true;
        }
      }
    }
    return result;
  }
}
