/*
 * Lists pending invoices and opens InvoiceDetailForm for the tapped one. The constructor sends an
 * "invlist" request. onResult turns each returned row into a two-line list item and sets up the
 * ListView the first time. markReload sets a flag so that the next redraw reloads from the server
 * instead of redrawing, and onResult clears that flag.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import ru.zalvolia.keeper.mobile.R;

public final class InvoiceListForm extends BaseScreen implements AdapterView.OnItemClickListener, ResultCallback {
    private MenuAdapter adapter;
    private ArrayReply response;
    /**
     * This is set by markReload. It switches redraw to a reload and tells onResult to redraw
     * rather than show the view.
     */
    private boolean reloadPending = false;
    private ListView listView = null;

    public InvoiceListForm(Activity activity) {
        super(R.layout.list, activity);
        setTitleRes(R.string.t_64);
        if (true == Prefs.isStandardButtonsShown(activity)) {
            ButtonBar.addButtonBar(activity, this.view, R.id.scrollLayout, R.layout.status_bar, 1, 1,
                    Prefs.isStatusBarCenterSingleButton(this.activity), this);
        }
        // The screen is not shown until this request's reply arrives in onResult.
        loadInvoices();
    }

    private void loadInvoices() {
        new RequestTask(this.activity, this).execute(new RequestParams("invlist", new ArrayReplyParser(8, 7, false), this.activity));
    }

    /**
     * Left empty because onResult calls super.showView once data has arrived.
     */
    @Override
    public final void showView() {
    }

    @Override
    public final void onResult(Reply reply) {
        // With no reply or a failed one, the screen leaves with code 1.
        if (reply == null || reply.getStatus() != 0) {
            goBackWithCode(1);
            return;
        }
        this.response = (ArrayReply) reply;
        // The first load shows the view; a reload redraws the already shown screen.
        if (!this.reloadPending) {
            super.showView();
        } else {
            this.reloadPending = false;
            super.redraw(null);
        }
        List<String[]> items = this.response.items;
        Drawable menuIcon = this.activity.getResources().getDrawable(R.drawable.ic_list_main_menu_pay_invoice);
        String amountLabel = this.activity.getString(R.string.t_29);
        String fromLabel = this.activity.getString(R.string.t_85);
        StringBuffer buffer = new StringBuffer(100);
        ListMenuItem[] menuItems;
        // A null or empty list gives an empty adapter, and the empty view is then displayed.
        if (items == null || items.size() <= 0) {
            menuItems = new ListMenuItem[0];
        } else {
            int n = items.size();
            menuItems = new ListMenuItem[n];
            for (int i = 0; i < n; i++) {
                buffer.setLength(0);
                String[] invoice = items.get(i);
                // Each row is the amount label with invoice[2] and invoice[3], then a new line
                // with the from label and invoice[6]. The buffer is reused by resetting its
                // length.
                buffer.append(amountLabel).append(' ').append(invoice[2]).append(' ').append(invoice[3]).append('\n');
                buffer.append(fromLabel).append(' ').append(invoice[6]);
                menuItems[i] = new ListMenuItem(buffer.toString(), invoice);
            }
        }
        this.adapter = new MenuAdapter(this.activity, R.layout.list_item_text_2,
                menuItems, menuIcon);
        // On later loads only the adapter is replaced, because the listener and empty view were
        // attached the first time.
        if (this.listView != null) {
            this.listView.setAdapter(this.adapter);
        } else {
            this.listView = (ListView) this.view.findViewById(R.id.list_view);
            this.listView.setAdapter(this.adapter);
            this.listView.setOnItemClickListener(this);
            View emptyView = this.view.findViewById(R.id.empty);
            if (emptyView != null) {
                this.listView.setEmptyView(emptyView);
            }
        }
        this.listView.requestFocus();
    }

    @Override
    public final void redraw(Object argument) {
        if (true == this.reloadPending) {
            loadInvoices();
        } else {
            super.redraw(argument);
        }
    }

    public final void markReload(boolean reload) {
        this.reloadPending = true;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ListMenuItem item = this.adapter.getItemAt(position);
        // The row array kept as the item tag becomes the detail screen's invoiceData.
        pushScreen(0, new InvoiceDetailForm(this.activity, (String[]) item.tag), true);
    }
}
