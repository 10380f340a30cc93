/*
 * Shows one invoice from the list and lets the user pay or reject it. The constructor fills text
 * fields from invoiceData and adds a button bar whose button roles depend on a preference. Buttons
 * or menu items call payInvoice or rejectInvoice, which disable actions and send a request through
 * RequestTask. onResult re-enables actions, shows a confirmation panel for reply "67" whose right
 * button calls approve, and shows an alert for replies "6" and "7". Dismissing that alert marks
 * the parent list for reload and goes back.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import ru.zalvolia.keeper.mobile.R;

public final class InvoiceDetailForm extends BaseScreen implements DialogInterface.OnClickListener, MenuItem.OnMenuItemClickListener, View.OnClickListener, MenuHandler, ResultCallback {
    /**
     * These ids are captured from the first inflated menu and shared by all instances, so
     * onPrepareMenu can tell whether the current menu needs rebuilding.
     */
    private static int[] menuIds = null;
    /**
     * This is false while a pay or reject request is outstanding, which hides the options menu and
     * disables button 2.
     */
    private boolean actionsEnabled = true;
    InfoPanel confirmDialog = null;
    /**
     * Indices read here: [0] is the invoice id sent in requests, [1] and [6] fill the account
     * line, [2] is the amount, [3] the currency, [4] goes to the from field, [5] is the purse used
     * for payment and [7] the comment.
     */
    final String[] invoiceData;
    /**
     * When true, the left button goes back and the right button opens the options menu. When
     * false, they reject and pay directly.
     */
    private final boolean payable;

    public InvoiceDetailForm(Activity activity, String[] invoiceData) {
        super(R.layout.info_panel, activity);
        setTitleRes(R.string.t_129);
        this.invoiceData = invoiceData;
        View panel = inflateLayout(R.layout.wm_invoice_detail, activity);
        float topIndent = activity.getResources().getDimension(R.dimen.info_top_ident);
        ViewStyler.setPaddingPx(panel, 0.0f, topIndent, 0.0f, 0.0f);
        ((ScrollView) this.view.findViewById(R.id.scrollView)).addView(panel);
        ((TextView) panel.findViewById(R.id.account)).setText(activity.getString(R.string.t_131, new Object[]{invoiceData[1], invoiceData[6]}));
        ((TextView) panel.findViewById(R.id.edt_from)).setText(invoiceData[4]);
        ((TextView) panel.findViewById(R.id.edt_sum)).setText(invoiceData[2] + " " + invoiceData[3]);
        ((TextView) panel.findViewById(R.id.edt_comment)).setText(invoiceData[7]);
        boolean payableStyle = Prefs.isStandardButtonsShown(activity);
        ButtonBar.addButtonBar(activity, this.view, R.id.scrollLayout, R.layout.status_bar, 1, 3,
                Prefs.isStatusBarCenterSingleButton(this.activity), this);
        // With standard buttons only button 2 is relabelled. Otherwise both buttons get their own
        // labels for reject and pay.
        if (true == payableStyle) {
            ButtonBar.findButton(this.view, 2).setText(R.string.t_48);
            this.payable = true;
            return;
        }
        this.payable = false;
        ButtonBar.findButton(this.view, 1).setText(R.string.t_134);
        ButtonBar.findButton(this.view, 2).setText(R.string.t_133);
    }

    private void setActionsEnabled(boolean enabled) {
        this.actionsEnabled = enabled;
        // Only button 2 is toggled; button 1 keeps its state.
        ButtonBar.findButton(this.view, 2).setEnabled(enabled);
    }

    private void rejectInvoice() {
        setActionsEnabled(false);
        // The reject request carries only the invoice id; for id 123 it is
        // "invwmcancel;wminvid:123;".
        new RequestTask(this.activity, this).execute(new RequestParams("invwmcancel;wminvid:" + this.invoiceData[0] + ";", new BaseReplyParser(1), this.activity));
    }

    private void payInvoice() {
        setActionsEnabled(false);
        // A decimal comma becomes a point, so "10,50" is sent as "10.50".
        String sum = this.invoiceData[2].replace(',', '.');
        // 49 is the total length of the fixed text, so the buffer never grows. For example, id 7,
        // purse Z1, sum 5.00 and currency WMZ give
        // "request;[invwmpay;wminvid:7;purse:Z1;amount:5.00;curr:WMZ;]".
        String pendingRequest = new StringBuffer(49 + this.invoiceData[0].length() + this.invoiceData[5].length() + sum.length() + this.invoiceData[3].length()).append("request;[").append("invwmpay").append(';').append("wminvid:").append(this.invoiceData[0]).append(';').append("purse:").append(this.invoiceData[5]).append(';').append("amount:").append(sum).append(';').append("curr:").append(this.invoiceData[3]).append(';').append(']').toString();
        new RequestTask(this.activity, this).execute(new RequestParams(pendingRequest, new BaseReplyParser(1), this.activity));
    }

    @Override
    public final void onResult(Reply response) {
        // Actions are re-enabled before any check, so a null or failed reply also makes them
        // usable again.
        setActionsEnabled(true);
        if (response != null && response.getStatus() == 0) {
            String[] items = response.getValues();
            String responseType = response.getMessage();
            // Only successful replies are handled. "67" opens the confirmation panel with the
            // reply values and items[0], and its listener later reads the panel payload for
            // approve.
            if (responseType.compareTo("67") == 0) {
                this.confirmDialog = new InfoPanel(this.activity, R.layout.wm_invoice_confirm,
                        R.string.t_8, items, items[0], new InvoiceConfirmListener(this));
                this.confirmDialog.show();
            } else if (responseType.compareTo("6") == 0) {
                // The first value is replaced by the invoice's account text before all values are
                // wrapped in bold and filled into the message.
                items[0] = this.invoiceData[1];
                DialogHelper.show(this.activity, R.string.alert,
                        Html.fromHtml(BaseReplyParser.fillPlaceholders(this.activity.getString(R.string.t_126), HtmlWrapper.wrap(items, "<b>", "</b>"), null, 0)),
                        android.R.drawable.ic_dialog_info, this);
            } else if (responseType.compareTo("7") == 0) {
                // Both alerts use this screen as their click listener, so closing them reloads the
                // list and returns to it.
                DialogHelper.show(this.activity, R.string.alert, R.string.t_135, android.R.drawable.ic_dialog_info, this);
            }
        }
    }

    final void approve(String password) {
        // The confirmation step sends "approve;<password>;", and its reply comes back through
        // onResult like the pay and reject replies.
        new RequestTask(this.activity, this).execute(new RequestParams("approve;" + password + ";", new BaseReplyParser(1), this.activity));
    }

    @Override
    public final boolean handleBackKey(int keyCode) {
        // Key code 4 is KeyEvent.KEYCODE_BACK; the caller handles any other key.
        if (4 != keyCode) {
            return false;
        }
        // While the confirmation panel is visible, back presses its OK button instead of leaving
        // the screen.
        if (this.confirmDialog == null || !this.confirmDialog.view.isShown()) {
            goBack();
        } else {
            this.confirmDialog.clickOkButton();
        }
        return true;
    }

    @Override
    public final boolean onPrepareMenu(Menu menu) {
        // No menu is offered while a request is outstanding.
        if (!this.actionsEnabled) {
            return false;
        }
        // The menu is rebuilt only when its items differ from the cached ids, for example after
        // another screen filled it.
        if (!MenuHelper.hasSameItems(menu, menuIds)) {
            menu.clear();
            onCreateMenu(menu);
        }
        return true;
    }

    @Override
    public final boolean onCreateMenu(Menu menu) {
        if (!this.actionsEnabled) {
            return false;
        }
        MenuInflater i = this.activity.getMenuInflater();
        i.inflate(R.menu.menu_wm_invoice, menu);
        // Only the first inflation records the ids; later ones reuse them.
        if (menuIds == null) {
            menuIds = MenuHelper.getItemIds(menu);
        }
        return true;
    }

    /**
     * The parent is cast to InvoiceListForm, so this screen expects to be opened from that list.
     * The reload flag makes the list fetch fresh data when it is redrawn.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((InvoiceListForm) this.parent).markReload(true);
        goBack();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_left:
                // In standard-button mode the left button only goes back, and rejecting is reached
                // through the options menu.
                if (true == this.payable) {
                    goBack();
                    return;
                } else {
                    rejectInvoice();
                    return;
                }
            case R.id.button_right:
                if (true == this.payable) {
                    this.activity.openOptionsMenu();
                    return;
                } else {
                    payInvoice();
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // The menu items call the same pay and reject paths as the buttons, so both disable
        // actions while the request runs.
        switch (item.getItemId()) {
            case R.id.reject:
                rejectInvoice();
                return true;
            case R.id.pay:
                payInvoice();
                return true;
            default:
                return false;
        }
    }
}
