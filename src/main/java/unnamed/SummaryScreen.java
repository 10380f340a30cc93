/*
 * Builds a two-row menu screen and, on a row tap, pushes the next screen in the same activity. The
 * screen is chosen by the row's item id, not its position.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.zalvolia.keeper.mobile.R;

/**
 * Root of the payments for services: quick pay by phone, or the providers' catalogue.
 */
public final class SummaryScreen extends BaseScreen implements AdapterView.OnItemClickListener {
    /** The category at the root of the providers' catalogue. */
    static final String CATALOGUE = "0";

    public SummaryScreen(Activity a) {
        super(R.layout.list, a);
        setTitleRes(R.string.t_210);
        Resources r = a.getResources();
        // The last argument is the item id that onItemClick tests: 1 opens quick pay by phone, 2
        // the catalogue.
        ListMenuItem[] items = {
                new ListMenuItem(r, R.string.quick_phone_title, R.drawable.ic_list_main_menu_pay_service, 1),
                new ListMenuItem(r, R.string.t_10, R.drawable.ic_list_main_menu_pay_service, 2)};
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        listView.setAdapter(new MenuAdapter(a, R.layout.list_item_text_medium, items, null));
        listView.setOnItemClickListener(this);
        // The button bar is added only when the preferences ask for standard buttons, and its
        // single-center-button layout also comes from the preferences.
        if (Prefs.isStandardButtonsShown(a))
            ButtonBar.addButtonBar(a, view, R.id.scrollLayout, R.layout.status_bar, 1, 1,
                    Prefs.isStatusBarCenterSingleButton(a), this);
    }

    @Override
    public void onItemClick(AdapterView<?> list, View row, int index, long id) {
        // Any id other than 1 falls through to the catalogue, opened at its root category.
        if (((ListMenuItem) list.getItemAtPosition(index)).itemId == 1)
            pushScreen(0, new QuickPayPhoneScreen(activity, null), true);
        else
            pushScreen(0, new SubcontractorsScreen(activity, CATALOGUE, null, null), true);
    }
}
