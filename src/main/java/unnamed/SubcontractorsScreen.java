/*
 * Lists the payment contractors of one category, or the subcontractors under one contractor,
 * fetched once in the constructor. Each reply row is a string array: entry 1 is the label, entry 0
 * the id and entry 2 a child count. Clicking a row whose count is "0" or null opens
 * PaymentServiceForm; any other count pushes another SubcontractorsScreen for that row, so the
 * tree is walked one level per screen. showView is a no-op, so the list appears only once onResult
 * receives a reply.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import ru.zalvolia.keeper.mobile.R;

public final class SubcontractorsScreen extends BaseScreen implements AdapterView.OnItemClickListener, ResultCallback {

	// keys

	private final String categoryId, contractorId, region;

	// views

	private ListView listView;

	// references

	private ArrayReply result;
	private MenuAdapter adapter;

	// constructor
	
	public SubcontractorsScreen(
		Activity activity,
		String categoryIdIn,
		String contractorIdIn,
		String regionIn) {
		super(R.layout.list, activity);

		setTitleRes(R.string.t_10);

		// init state variables

		this.categoryId = categoryIdIn;
		this.contractorId = contractorIdIn;
		this.region = regionIn;

		// bottom buttons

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

		// request the payment services for selection

		String language = LocaleHelper.getLanguage2();
		String region = this.region;
		String data;
		// Without a contractor id the top-level "getcontractors2" request is sent; with one,
		// "subcontractors2" asks for that contractor's children.
		if (null != this.contractorId) {
			// 43 is the fixed text: 16 for "subcontractors2;", 6 for "catid=", 9 for ";contrid=",
			// 6 for ";lang=", 5 for ";reg=" and 1 for the final ';'.
			int n = 43 + this.categoryId.length() + this.contractorId.length() + 2*language.length();
			data = new StringBuffer(n).append("subcontractors2;")
				.append("catid=").append(this.categoryId)
				.append(";contrid=").append(this.contractorId)
				.append(";lang=").append(language)
				.append(";reg=").append(region).append(';').toString();
		} else {
			// Likewise 32 is 16 for "getcontractors2;", 4 for "cat=", 6 for ";lang=", 5 for
			// ";reg=" and 1 for the final ';'.
			int n = 32 + this.categoryId.length() + 2*language.length();
			data = new StringBuffer(n).append("getcontractors2;")
				.append("cat=").append(this.categoryId)
				.append(";lang=").append(language)
				.append(";reg=").append(region).append(';').toString();
		}
		
		RequestTask task = new RequestTask(this.activity, this);
		RequestParams request = new RequestParams(data, new ArrayReplyParser(3, 1, true), this.activity);
		task.execute(new RequestParams[]{request});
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
				this.result = (ArrayReply)responseIn;
				super.showView();
			} else {
				ok = false;
			}
		} else {
			ok = false;
		}
		// A missing or failed reply closes the screen with code 1 before any list is built.
		if (false == ok) {
			goBackWithCode(1);
			return;
		}

		List list = this.result.items;
		Resources resources = this.activity.getResources();
		Drawable icon = resources.getDrawable(R.drawable.ic_list_main_menu_pay_service);

		ListMenuItem[] items;
		if (null == list) {
			items = new ListMenuItem[0];
		} else {
			int n = list.size();
			if (0 < n) {
				items = new ListMenuItem[n];
				for (int i = 0; i < n; i++) {
					String[] tags = (String[])list.get(i);
					items[i] = new ListMenuItem(tags[1], tags);
				}
			} else {
				items = new ListMenuItem[0];
			}
		}
		this.adapter = new MenuAdapter(this.activity, R.layout.list_item_text_2, items, icon);
		// Only the first reply sets up the list view, its click listener and the empty view; a
		// later reply only swaps in the new adapter.
		if (null != this.listView) {
			this.listView.setAdapter(this.adapter);
		} else {
			this.listView = (ListView)this.view.findViewById(R.id.list_view);
			this.listView.setAdapter(this.adapter);
			this.listView.setOnItemClickListener(this);
			View emptyView = this.view.findViewById(R.id.empty);
			if (null != emptyView) {
				this.listView.setEmptyView(emptyView);
			}
		}
		this.listView.requestFocus();
	}

	@Override
	public final void redraw(Object controlIn) {
		super.redraw(controlIn);
	}

	@Override
	public final void onItemClick(AdapterView parentIn, View viewIn, int posIn, long idIn) {
		ListMenuItem item = this.adapter.getItemAt(posIn);
		String[] tags = (String[])item.tag;
		String childCount = tags[2];
		// For example, row {"17", "Name", "0"} opens the payment form for id 17, while {"17",
		// "Name", "3"} drills down to the subcontractors of id 17 in the same region.
		if (null == childCount || 0 == childCount.compareTo("0")) {
			PaymentServiceForm paymentServiceForm = new PaymentServiceForm(this.activity, this.categoryId, tags[0]);
			pushScreen(0, paymentServiceForm, true);
		} else {
			SubcontractorsScreen subcontractors = new SubcontractorsScreen(this.activity, this.categoryId, tags[0], this.region);
			pushScreen(0, subcontractors, true);
		}
	}
}
