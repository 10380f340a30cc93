package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Opens a list's context menu on a plain click and remembers the row it was opened for.
 */
final class ContextMenuHelper implements AdapterView.OnItemClickListener {
    private final ListView listView;
    /**
     * -1 until a row has been clicked.
     */
    private int position = -1;

    ContextMenuHelper(ListView listView, boolean openOnClick, Activity activity) {
        this.listView = listView;
        if (openOnClick)
            listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored before the menu opens, so the menu's item handlers can read the row through
        // getPosition.
        this.position = position;
        listView.showContextMenuForChild(view);
    }

    int getPosition() {
        return position;
    }
}
