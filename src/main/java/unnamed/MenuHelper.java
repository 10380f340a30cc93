package unnamed;

import android.view.Menu;

/**
 * Remembers which items an options menu holds, so a screen rebuilds it only when they change.
 */
public final class MenuHelper {
    public static int[] getItemIds(Menu menu) {
        int[] ids = new int[menu.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = menu.getItem(i).getItemId();
        return ids;
    }

    public static boolean hasSameItems(Menu menu, int[] ids) {
        // Order counts: the same items in another order are a change; null ids never match.
        return ids != null && java.util.Arrays.equals(ids, getItemIds(menu));
    }
}
