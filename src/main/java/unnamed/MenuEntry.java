/*
 * A mutable tree node for menus. Each entry has a title, an id, an optional icon and tag, and an
 * ordered list of children. insertChild sets a child's parent link as it adds the child, and
 * addChild and setChildren both go through it. findChild walks the tree depth first.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of the main menu tree: a leaf item, or a submenu with its children.
 */
public final class MenuEntry {
    public final int id;
    public final CharSequence title;
    public Drawable icon;
    public Object tag;
    public MenuEntry parent;
    public final List<MenuEntry> children = new ArrayList<MenuEntry>();
    String shortTitle;

    public MenuEntry(CharSequence title) {
        // Id 0 and no icon make a plain entry.
        this(title, 0, null, null);
    }

    public MenuEntry(CharSequence title, int id) {
        this(title, id, null, null);
    }

    public MenuEntry(CharSequence title, int id, Drawable icon) {
        this(title, id, icon, null);
    }

    public MenuEntry(CharSequence title, int id, Drawable icon, MenuEntry[] children) {
        this.title = title;
        this.id = id;
        this.icon = icon;
        // The array's items are added to the list one by one; the array itself is not kept.
        if (children != null)
            setChildren(children);
    }

    public MenuEntry(Resources res, int titleRes, int iconRes, int id) {
        this(res, titleRes, iconRes, id, null);
    }

    public MenuEntry(Resources res, int titleRes, int iconRes, int id, MenuEntry[] children) {
        this(res.getString(titleRes), id, res.getDrawable(iconRes), children);
    }

    public void setChildren(MenuEntry[] items) {
        // Drops any earlier children; the dropped entries keep their old parent link.
        children.clear();
        for (MenuEntry item : items)
            addChild(item);
    }

    public void addChild(MenuEntry child) {
        insertChild(children.size(), child);
    }

    public void insertChild(int index, MenuEntry child) {
        // An entry added under a second parent is not removed from the first parent's list; only
        // its parent link moves.
        child.parent = this;
        children.add(index, child);
    }

    /**
     * Searches the whole subtree below root; null when no entry has the id.
     */
    public static MenuEntry findChild(MenuEntry root, int id) {
        // Searches depth first, each child before its siblings. The root itself is not checked.
        // For example, with root children A (id 1, with a child C of id 3) and B (id 3), a search
        // for 3 returns C, because A's subtree comes before B.
        for (MenuEntry child : root.children) {
            if (child.id == id)
                return child;
            MenuEntry found = findChild(child, id);
            if (found != null)
                return found;
        }
        return null;
    }

    @Override
    public String toString() {
        // String.valueOf turns a null title into "null" instead of throwing.
        return String.valueOf(title);
    }
}
