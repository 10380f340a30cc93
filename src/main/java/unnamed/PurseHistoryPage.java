package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import ru.zalvolia.keeper.mobile.R;

/**
 * Shows the transaction history of a purse, built from the
 * information received from the server.
 */
public class PurseHistoryPage
        extends BaseScreen
        implements AdapterView.OnItemClickListener, ResultCallback {

    /**
     * Create a history page initialised with the history for the
     * given wallet ID.
     */

    public PurseHistoryPage(Activity that, String purseId) {
        super(R.layout.list, that);
        this.purseId = purseId;
        String purseLabel = WmCurrencies.currencyForWmid(purseId);
        this.title = that.getString(R.string.purses_history, purseLabel);
        final Resources res = that.getResources();
        // Keys are the transferType strings of history items; unknown types get no icon.
        this.iconMap = new HashMap<>(7);
        this.iconMap.put("0", res.getDrawable(R.drawable.ic_list_history_item_out));
        this.iconMap.put("1", res.getDrawable(R.drawable.ic_list_history_item_in));
        this.iconMap.put("11", res.getDrawable(R.drawable.ic_list_history_item_inp));
        this.iconMap.put("10", res.getDrawable(R.drawable.ic_list_history_item_outp));
        this.iconMap.put("100", res.getDrawable(R.drawable.ic_list_history_item_back));
        this.iconMap.put("111", res.getDrawable(R.drawable.ic_list_history_item_backp));
        this.iconMap.put("1000", res.getDrawable(R.drawable.ic_list_history_item_inp));
        if (true == Prefs.isStandardButtonsShown(that))
            ButtonBar.addButtonBar(that, this.view, R.id.scrollLayout, R.layout.status_bar, 1, 1,
                    Prefs.isStatusBarCenterSingleButton(this.activity), this);

        // Requested at once; the view is shown only once the response arrives, so showView does
        // nothing.
        requestHistory();
    }

    private boolean reloadPending = false;
    private final String purseId;
    private ListView listView = null;
    private HistoryAdapter adapter;
    private ItemList historyData = null;
    private Map iconMap;

    private void requestHistory() {
        // Room for the 18-character prefix, the id and ';'.
        final StringBuffer typeBuffer = new StringBuffer(purseId.length() + 20);
        final String request = typeBuffer.append("pursehistory;type=").append(this.purseId).append(';').toString();
        final BaseReplyParser type = new ItemListParser();
        final RequestParams req = new RequestParams(request, type, this.activity);
        final RequestTask task = new RequestTask(this.activity, this);
        task.execute(new RequestParams[]{req});
    }

    @Override
    public final void showView() {
        //nothing
    }
    /*==========================================================================~=
     * Implementation of ResultCallback
     *========================================================================~====*/

    /**
     * When the history pages are arrived this method is invoked.
     * It builds a HistoryAdapter which is used by an AdapterView.
     * If no view is defined, we build a new one and display it on
     * the activity.
     */
    @Override
    public final void onResult(Reply response) {
        /**
         * Check that response construct has been correctly
         * handled by the Request Handler.
         */
        if (response == null || response.getStatus() != 0) {
            // A null or failed response leaves the page with code 1.
            this.goBackWithCode(1);
            return;
        }

        this.historyData = (ItemList) response;

        /**
         * Now that the data is available, show this view on the
         * activity.
         */
        if (!this.reloadPending) {
            super.showView();
        } else {
            this.reloadPending = false;
            super.redraw(null);
        }


        CharSequence purseLabelTxt = this.activity.getString(R.string.t_29);

        // A new adapter is built for each response, so cached row text and icons start over.
        this.adapter = new HistoryAdapter(this, this.view.getContext(), this.activity, R.layout.list_item_text_2, this.historyData.items, (String) purseLabelTxt, this.iconMap);

        // The list is set up once; later responses only replace the adapter.
        if (this.listView != null) {
            this.listView.setAdapter((this.adapter));
        } else {
            this.listView = (ListView) this.view.findViewById(R.id.list_view);
            this.listView.setAdapter(this.adapter);
            this.listView.setOnItemClickListener(this);

            View emptyLabel = this.view.findViewById(R.id.empty);
            if (emptyLabel != null) this.listView.setEmptyView(emptyLabel);
        }

        this.listView.requestFocus();
    }

    /**
     * Invoked by the controller to redraw a screen.
     */
    @Override
    public void redraw(Object obj) {
        // While a reload is pending a redraw fetches the history again and the response does the
        // redraw.
        if (true == this.reloadPending) this.requestHistory();
        else super.redraw(obj);
    }

    /**
     * Revalidate data.
     */
    public final void markReload(boolean val) {
        this.reloadPending = true;
    }

    /**
     * This screen acts as the action listener for its
     * list elements.
     */
    @Override
    public void onItemClick(AdapterView av, View v, int pos, long id) {
        final PurseHistoryItem item = (PurseHistoryItem) this.adapter.getItem(pos);
        final TransferDetailsPanel panel = new TransferDetailsPanel(this.activity,
                item.transferType, item.reference, this.purseId);

        this.pushScreen(0, panel, true);
    }
}
