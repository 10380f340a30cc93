/*
 * Shows the user's purses as a list. The constructor sends a "balprop;" request, and onResult
 * stores the table reply, shares its items with the application's user session and builds one list
 * row per column entry. Each row's icon is chosen by its marker letter. The first successful reply
 * also shows the view and, if the reply has a header, adds a bold clickable label that has its own
 * context menu. After requestReload, the next redraw sends the request again, and the reply
 * refills the existing list instead of setting up the screen again. Context-menu actions on a list
 * row use the purse at the position that ContextMenuHelper tracks, and most of them push a new
 * screen.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.zalvolia.keeper.mobile.KMApplication;
import ru.zalvolia.keeper.mobile.R;

public class PurseListScreen extends BaseScreen implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener, ResultCallback {

	/**
	 * Rebuilt on every populateList call; getSelectedPurse and the context menu read rows from it
	 * by position.
	 */
	private PurseListAdapter adapter;

	/**
	 * Created once, together with the list wiring, on the first populateList; it supplies the row
	 * position the context menu was opened for.
	 */
	private ContextMenuHelper contextMenuHelper;

	/**
	 * Set by requestReload. The next redraw then fetches again, and onResult clears it and takes
	 * the repopulate path instead of first-time setup.
	 */
	private boolean reloadRequested = false;

	/**
	 * Latest successful table reply; menu handlers read its header and items long after onResult
	 * returns.
	 */
	private TableReply response = null;

	/**
	 * Null until the first populateList, which uses that null to run the one-time list wiring
	 * exactly once.
	 */
	private ListView listView = null;

	public PurseListScreen(final Activity ownerActivity) {
		super(R.layout.list, ownerActivity);
		setTitleRes(R.string.t_57);
		// Loading starts at construction. The view appears only from onResult, because this class
		// overrides showView to do nothing.
		requestBalance();
	}

	private void copyToClipboard(final String text) {
		// A null text, for example a reply without a header, is skipped instead of being copied.
		if (text != null) {
			((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
		}
	}

	private void requestBalance() {
		// This screen is the callback, so the parsed table arrives in onResult.
		new RequestTask(activity, this).execute(new RequestParams("balprop;", new TableParser(), activity));
	}

	private void populateList() {
		final List<PurseListItem> list;
		final List plist;
		// A missing reply or missing items leave the list null, and that null list is still handed
		// to a fresh adapter below.
		if (response == null || (plist = response.items) == null)
			list = null;
		else {
			list = new ArrayList<PurseListItem>(plist.size());
			final Resources r = activity.getResources();
			int defIcon;
			// One buffer is reused for every row; setLength(0) empties it at the start of each
			// pass.
			final StringBuffer buf = new StringBuffer(40);

			for (final TableColumn item : (List<TableColumn>) plist) {
				defIcon = R.drawable.ic_list_main_menu_purses;
				buf.setLength(0);
				// Row HTML puts the value on the first line, then the bold label followed by the
				// key. For example, value "A", label "10" and key "K" give "A<br/><b>10</b> K".
				buf.append(item.value).append("<br/><b>").append(item.label).append("</b> ").append(item.key);
				final Spanned str = Html.fromHtml(buf.toString());
				// Markers R, B, Z, E and U select their own icons; any other marker keeps the
				// default purse icon that is reset at the top of each pass.
				switch (item.marker) {
				case 'R':
					defIcon = R.drawable.ic_list_wmr;
					break;
				case 'B':
					defIcon = R.drawable.ic_list_wmb;
					break;
				case 'Z':
					defIcon = R.drawable.ic_list_wmz;
					break;
				case 'E':
					defIcon = R.drawable.ic_list_wme;
					break;
				case 'U':
					defIcon = R.drawable.ic_list_wmu;
					break;
				}
				list.add(new PurseListItem(str, r.getDrawable(defIcon), item));
			}
		}
		adapter = new PurseListAdapter(activity, R.layout.list_item_text_2, list);
		// Later calls only swap in the new adapter. The first call finds the list view, registers
		// this screen as the context-menu creator, creates the helper and attaches the empty view
		// if the layout has one.
		if (listView != null) {
			listView.setAdapter(adapter);
		} else {
			listView = (ListView) view.findViewById(R.id.list_view);
			listView.setAdapter(adapter);
			listView.setOnCreateContextMenuListener(this);
			listView.setLongClickable(false);
			contextMenuHelper = new ContextMenuHelper(listView, true, activity);
			View v = view.findViewById(R.id.empty);
			if (v != null) {
				listView.setEmptyView(v);
			}
		}
		listView.requestFocus();
	}

	private TableColumn getSelectedPurse() {
		// Returns null when the tracked position is outside the current adapter, for example -1,
		// or a row index beyond a shorter list after a reload.
		int p = contextMenuHelper.getPosition();
		if (p >= 0 && p < adapter.getCount())
			return (TableColumn) adapter.getItem(p).data;
		else return null;
	}
	
	@Override
	public final void showView() {
		// no call up
	}

	@Override
	public final void onResult(final Reply reply) {
		// A null reply or any nonzero status leaves the screen with code 1, and no data is stored.
		if (reply == null || reply.getStatus() != 0) {
			goBackWithCode(1);
		} else {
			response = (TableReply) reply;
			((KMApplication) activity.getApplicationContext()).userSession.setProperties(response.items);
			// First load: show the view, fill the list and add the optional header label and
			// button bar.
			if (!reloadRequested) {
				super.showView();
				populateList();
				if (response.header != null) {
					final ViewGroup layout = (ViewGroup) activity.findViewById(R.id.scrollLayout);
					// The header label reuses the list row layout with a fixed icon, so it looks
					// like a row placed above the list.
					TextView label = (TextView) inflateLayout(R.layout.list_item_text_2, activity);
					final Resources res = activity.getResources();
					label.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.ic_list_first_run_enter), null, null, null);
					layout.addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

					String str = (response).header;
					label.setClickable(true);
					label.setMovementMethod(LinkMovementMethod.getInstance());
					label.setTypeface(null, Typeface.BOLD);
					label.setText(str);
					// Id wmid routes taps to onClick, which opens this label's context menu;
					// registering it lets onCreateContextMenu build the header menu.
					label.setId(R.id.wmid);
					label.setOnClickListener(this);
					activity.registerForContextMenu(label);
					flags |= 1;
				}
				// The button bar is added only when the standard-buttons preference is on.
				if (Prefs.isStandardButtonsShown(activity)){
					ButtonBar.addButtonBar(activity, view, R.id.scrollLayout, R.layout.status_bar, 1, 1, Prefs.isStatusBarCenterSingleButton(activity), this);
				}
			} else {
				// The flag is cleared before repopulating, so the following redraw does not fetch
				// again.
				reloadRequested = false;
				super.redraw(null);
				populateList();
			}
		}
	}

	@Override
	public final void redraw(final Object arg) {
		// While a reload is pending, redraw fetches data; the screen is redrawn later, when the
		// reply arrives.
		if (true == reloadRequested) {
			requestBalance();
		} else {
			super.redraw(arg);
		}
	}

	/**
	 * Request refresh an activity data
	 */
	public final void requestReload(final boolean request) {
		// Only arms the flag; nothing is fetched until the next redraw call.
		reloadRequested = true;
	}
	
	@Override
	public void onClick(final View v) {
		// The left button goes back, the header label opens its context menu, and every other id
		// is ignored.
		switch (v.getId()) {
		case R.id.button_left:
			goBack();
			break;
		case R.id.wmid:
			activity.openContextMenu(v);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo info) {
		// The list view gets the purse menu, adjusted for the selected row. Any other view, in
		// practice the header label registered in onResult, gets the header menu titled with the
		// header text.
		if (view == listView) {
			activity.getMenuInflater().inflate(R.menu.menu_purses, menu);
			PurseListItem item = null;
			TableColumn pitem = null;
			final int p = contextMenuHelper.getPosition();
			// If the position is out of range, pitem stays null and the purse menu is shown
			// without adjustment or header.
			if (p >= 0 && p < adapter.getCount()){
				item = adapter.getItem(p);
				pitem = (TableColumn) item.data;
			}
			if (pitem != null) {
				// The terminal top-up item is visible only for purses with marker R or U.
				menu.findItem(R.id.fill_up_terminal).setVisible(('R' == pitem.marker || 'U' == pitem.marker));
				// Only a label exactly equal to "0" disables exchange and both transfers; for
				// example, "0.00" does not match and leaves them enabled.
				boolean hasBalance = (pitem.label.compareTo("0") != 0);
				int [] ids = { R.id.exchange, R.id.transfer_to_wm_user, R.id.transfer_to_km_user};
				MenuItem menuItem;
				for (int i = 0; i < ids.length; i++) {
					menuItem = menu.findItem(ids[i]);
					// A null check lets a menu resource omit any of these items.
					if (menuItem != null) {
						menuItem.setEnabled(hasBalance);
					}
				}				
				menu.setHeaderTitle(pitem.value);
				menu.setHeaderIcon(item.icon);
			}
		} else {
			// The menu is cleared first, so only the header menu's items remain.
			menu.clear();
			activity.getMenuInflater().inflate(R.menu.menu_purse_wmid, menu);
			menu.setHeaderTitle(activity.getString(R.string.t_55) + " " + response.header);
			menu.setHeaderIcon(R.drawable.ic_list_first_run_enter);
		}
	}

	@Override
	public boolean onMenuItemClick(final MenuItem item) {
		final boolean result;
		switch (item.getItemId()) {
		case R.id.go_passport:
			// Opens a VIEW intent on the passport URL string formatted with the header text.
			activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(activity.getString(R.string.passport_url, response.header))));
			result = true;
			break;
		case R.id.transfer_to_wm_user:
			// Each transfer, history and protection-code action passes the selected row's name
			// field to the screen it pushes.
			pushScreen(0, new TransferForm(activity, null, getSelectedPurse().name), true);
			result = true;
			break;
		case R.id.transfer_to_km_user:	
			pushScreen(0, new TransferToMobilePanel(activity, null, getSelectedPurse().name), true);
			result = true;
			break;			
		case R.id.input_protection_code:
			pushScreen(0, new TransferScreen(activity, getSelectedPurse().name, null), true);
			result = true;
			break;			
		case R.id.copy_text:
			copyToClipboard((response).header);
			result = true;
			break;
		case R.id.fill_up_terminal:
			// Builds HTML instructions. Marker U uses strings t_335 to t_340 with the purse value
			// inserted into t_339; every other marker uses t_330 to t_334 with the value in t_333.
			// Paragraphs are separated by two line breaks.
			TableColumn col = getSelectedPurse();
			Resources r = activity.getResources();
			final StringBuffer buf = new StringBuffer(430);
			String str;
			switch (col.marker) {
			case 'U':
				buf.append("<b>").append(r.getString(R.string.t_335)).append("</b><br/><br/>");
				buf.append(r.getString(R.string.t_336)).append("<br/><br/>");
				buf.append(r.getString(R.string.t_337)).append("<br/><br/>");
				buf.append(r.getString(R.string.t_338)).append("<br/><br/>");
				buf.append(r.getString(R.string.t_339, col.value)).append("<br/><br/>");
				buf.append(r.getString(R.string.t_340));
				break;
			default:
				buf.append("<b>").append(r.getString(R.string.t_330)).append("</b><br/><br/>");
				buf.append(r.getString(R.string.t_331)).append("<br/><br/>");
				buf.append(r.getString(R.string.t_332)).append("<br/><br/>");
				buf.append(r.getString(R.string.t_333, col.value)).append("<br/><br/>");
				buf.append(r.getString(R.string.t_334));
				break;
			}
			str = buf.toString();
			// The assembled text is shown in a TextPanel titled t_325.
			pushScreen(0, new TextPanel(activity, Html.fromHtml(str), R.string.t_325), true);
			result = true;
			break;
		case R.id.card_activation:
			pushScreen(0, new CardActivationScreen(activity, getSelectedPurse()), true);
			result = true;
			break;
		case R.id.fill_up_another:
			pushScreen(0, new TextPanel(activity, Html.fromHtml(activity.getString(R.string.t_329)), R.string.t_327), true);
			result = true;
			break;
		case R.id.operations_history:
			pushScreen(0, new PurseHistoryPage(activity, getSelectedPurse().name), true);
			result = true;
			break;
		case R.id.exchange:
			// Exchange receives every purse from the reply together with the selected one.
			pushScreen(0, new ExchangeStartScreen(activity, response.items, getSelectedPurse()), true);
			result = true;
			break;
		case R.id.copy_purse_n:
			// Copies the purse's value field, which is the first line of its row.
			copyToClipboard(getSelectedPurse().value);
			result = true;
			break;
		default:
			// Returning false leaves ids not handled here to Android's normal menu handling.
			result = false;
			break;
		}
		return result;
	}

	

}
