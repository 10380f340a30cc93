/*
 * Lists the user's debit cards, fetched with a "cardslist2" request when the screen is built and
 * again on redraw once a refresh has been flagged. Each reply rebuilds the MenuAdapter from the
 * reply rows; each row is a string array whose entries 0, 1, 4 and 6 form a three-line label and
 * whose whole array becomes the item tag. A context menu on a row opens either the refill screen
 * or an info panel for the selected card. showView is a no-op, so the view is shown only from
 * onResult once data has arrived.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import ru.zalvolia.keeper.mobile.R;

public class DebitCardsScreen extends BaseScreen implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener, ResultCallback {

	// fields

	private boolean refreshPending = false;

	// references

	private ArrayReply result;
	private MenuAdapter adapter;

	// views

	private ListView listView = null;
	private ContextMenuHelper listHelper;

	// constructor

	public DebitCardsScreen(Activity activity) {
		super(R.layout.list, activity);
		setTitleRes(R.string.t_13);
		if (true == Prefs.isStandardButtonsShown(activity)) {
			ButtonBar.addButtonBar(
				activity,
				this.view,
				R.id.scrollLayout,
				R.layout.status_bar,
				1,
				1,
				Prefs.isStatusBarCenterSingleButton(this.activity),
				this);
		}
		loadCards();
	}
	
	// internal implementation
	
	private void loadCards() {
		String data = "cardslist2;";
		DebitCardsRequestHandler requestHandler = new DebitCardsRequestHandler(this, 10, true, false);
		RequestTask requestTask = new RequestTask(this.activity, this);
		RequestParams request = new RequestParams(data, requestHandler, this.activity);
		RequestParams[] requests = {request};
		requestTask.execute(requests);
	}
	
	/**
	 * The position comes from the context menu helper; any position outside the adapter's range
	 * gives null.
	 */
	private String[] getSelectedCard() {
		int idx = this.listHelper.getPosition();
		if (idx < 0 || idx >= adapter.getCount()) {
			return null;
		} else {
			ListMenuItem item = adapter.getItemAt(idx);
			return (String[])item.tag;							
		}
	}

	// interface

	@Override
	public final void showView() {
		/* do nothing */
	}

	// inherited

	@Override
	public final void onResult(Reply responseIn) {
		boolean ok = true;
		if (null != responseIn) {
			if (0 == responseIn.getStatus()) {
				String responseCode = responseIn.getMessage();
				// Message "47" reaches this point with status 0 through DebitCardsRequestHandler;
				// its detail is shown, and the listener then leaves with code 1.
				if (null != responseCode && 0 == responseCode.compareTo("47")) {
					String detail = responseIn.getDetail();
					DialogInterface.OnClickListener listener = new DebitCardsErrorListener(this);
					DialogHelper.show(this.activity, R.string.t_341, detail, android.R.drawable.ic_dialog_info, listener);
					return;
				}
				this.result = (ArrayReply)responseIn;
				// The first reply shows the view; a reply caused by a flagged refresh clears the
				// flag and redraws instead.
				if (false == this.refreshPending) {
					super.showView();
				} else {
					this.refreshPending = false;
					super.redraw(null);
				}
			} else {
				ok = false;
			}
		} else {
			ok = false;
		}
		// A missing or failed reply leaves the screen with code 1 before any list is built.
		if (false == ok) {
			goBackWithCode(1);
			return;
		}
		List list = this.result.items;
		Resources resources = this.activity.getResources();
		Drawable icon = resources.getDrawable(R.drawable.ic_list_main_menu_debit_cards);
		String LABEL_ACCOUNT = this.activity.getString(R.string.t_104);
		String LABEL_BALANCE = this.activity.getString(R.string.t_105);
		StringBuffer sb = new StringBuffer(64);
		ListMenuItem[] items;
		if (null == list) {
			items = new ListMenuItem[0];
		} else {
			int n = list.size();
			if (0 < n) {
				items = new ListMenuItem[n];
				for (int i = 0; i < n; i++) {
					String[] pair = (String[])list.get(i);
					sb.setLength(0);
					// For example, row entries "A", "B", _, _, "C", _, "D" yield the lines "A",
					// "<account label> B" and "<balance label> C D".
					sb.append(pair[0]).append('\n');
					sb.append(LABEL_ACCOUNT).append(" ").append(pair[1]).append('\n');
					sb.append(LABEL_BALANCE).append(" ").append(pair[4]).append(" ").append(pair[6]);
					String label = sb.toString();
					items[i] = new ListMenuItem(label, pair);
				}
			} else {
				items = new ListMenuItem[0];
			}
		}
		this.adapter = new MenuAdapter(this.activity, R.layout.list_item_text_multiline, items, icon);
		// Later replies only swap in the new adapter; the listeners, helper and empty view are set
		// up once, on the first reply.
		if (null != this.listView) {
			this.listView.setAdapter(this.adapter);
		} else {
			this.listView = (ListView)this.view.findViewById(R.id.list_view);
			this.listView.setAdapter(this.adapter);
			this.listView.setOnCreateContextMenuListener(this);
			// Long-click is turned off while ContextMenuHelper is attached; the menu itself is
			// built in onCreateContextMenu below.
			this.listView.setLongClickable(false);
			this.listHelper = new ContextMenuHelper(this.listView, true, this.activity);
			View emptyView = this.view.findViewById(R.id.empty);
			if (null != emptyView) {
				this.listView.setEmptyView(emptyView);
			}
		}
		this.listView.requestFocus();
	}

	@Override
	public final void redraw(Object controlIn) {
		// A flagged refresh fetches the cards again; onResult then clears the flag and redraws.
		if (true == this.refreshPending) {
			loadCards();
		} else {
			super.redraw(controlIn);
		}
	}
	
	/**
	 * Called by DebitCardRefillScreen.returnToCards, so the next redraw reloads the list.
	 */
	public final void setRefreshPending(boolean refreshPendingIn) {
		this.refreshPending = true;
	}

	// inherited from Android

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = activity.getMenuInflater();
		inflater.inflate(R.menu.menu_debit_cards, menu);
		String[] pair = this.getSelectedCard();
		// With no valid selection the menu keeps its inflated items but gets no header.
		if (null != pair) {
			menu.setHeaderTitle(pair[0]);
			if (null != adapter) {
				Drawable d = adapter.defaultIcon;
				if (null != d) {
					menu.setHeaderIcon(d);
				}
			}
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.debit_card_recharge:
				String[] card = this.getSelectedCard();
				DebitCardRefillScreen screen = new DebitCardRefillScreen(activity, card);
				pushScreen(0, screen, true);
				// the recharge item is reported as not handled
				return false;
			case R.id.debit_card_info:
				card = this.getSelectedCard();
				// The info panel is given the whole selected card array.
				InfoPanelForm panel = new InfoPanelForm(activity, R.layout.card_info, R.string.t_341, card);
				pushScreen(0, panel, true);
				return true;
		}
		return false;
	}
}
