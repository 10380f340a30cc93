/*
 * Lists payment history: the constructor caches status icons and requests the history, and
 * onResult shows the screen, turns each nine-field row into a HistoryItem with an icon picked from
 * its code, state and flag, and wires the list. Tapping a row builds and caches its status text,
 * then opens a detail form. A failed request closes the screen with code 1.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.HashMap;
import java.util.List;

import ru.zalvolia.keeper.mobile.R;

public final class PaymentHistoryScreen extends BaseScreen
									    implements AdapterView.OnItemClickListener, ResultCallback {
	
	/**
	 * When true, redraw requests the history again instead of redrawing, and the next reply
	 * redraws rather than first showing the view.
	 */
	private boolean reloadPending;
	private ArrayReply response;
	private MenuAdapter historyAdapter;
	/**
	 * Maps each icon resource id to its Drawable, filled once in the constructor so all rows share
	 * the same Drawable objects.
	 */
	private HashMap drawableMap;
	private ListView listView;
	
	public PaymentHistoryScreen (final Activity activity) {
		super (R.layout.list, activity);
		reloadPending = false;
		// Создадим и кэшируем набор иконок для отображения соответствующих
		// признаков статуса платежа
		listView = null;
		setTitleRes (R.string.t_230);
		final Resources r = activity.getResources ();
		final int[] icons = new int[] {
			R.drawable.ic_list_paysuccess,
			R.drawable.ic_list_payprocess,
			R.drawable.ic_list_payqueue,
			R.drawable.ic_list_payservice,
			R.drawable.ic_list_payerror1,
			R.drawable.ic_list_payerror2
		};
		final int iconCount = icons.length;
		drawableMap = new HashMap (iconCount);
		for (int i = 0; i < iconCount; ++ i) {
			final int resid = icons[i];
			drawableMap.put (new Integer (resid), r.getDrawable (resid));
		}
        
    	if (true == Prefs.isStandardButtonsShown (activity))
    		ButtonBar.addButtonBar (activity, view, R.id.scrollLayout, R.layout.status_bar, 1, 1, Prefs.isStatusBarCenterSingleButton (this.activity), this);

    	loadHistory ();
	}
	
	private final void loadHistory () {
		// Выполним запрос на получение истории платежей
		(new RequestTask (activity, this)).execute (new RequestParams[] {
			new RequestParams ("mobiletopupshistory2;",
							   new ArrayReplyParser (9, true, true),
							   activity)
		});
	}
	
	/**
	 * Left empty so the base view appears only in onResult, once data has arrived.
	 */
	public final void showView () {}

	public final void onResult (final Reply result) {
		if (null != result && result.getStatus () == 0) {
			response = (ArrayReply) result;
	    	if (false == reloadPending)
	    		super.showView ();
			else {
				reloadPending = false;
				super.redraw (null);
			}
			final List items = response.items;
			ListMenuItem[] itemsToShow;
			final StringBuffer sb = new StringBuffer (64);
			// Если в ответе содержатся пункты
			if (null != items) {
				final int itemsCount = items.size ();
				if (itemsCount > 0) {
					itemsToShow = new ListMenuItem[itemsCount];
					for (int i = 0; i < itemsCount; ++ i) {
						final String[] itemProps = (String[]) items.get (i);
						sb.setLength (0);
						// Fields 0 to 2 go on separate lines and fields 3 and 4 share the last
						// one; fields A, B, C, D, E give the four lines A, B, C and D E.
						sb.append (itemProps[0]);
						sb.append ('\n').append (itemProps[1]);
						sb.append ('\n').append (itemProps[2]);
						sb.append ('\n').append (itemProps[3]);
						sb.append (' ').append (itemProps[4]);
						// Fields 6 to 8 must be integers, otherwise parseInt throws; field 5 is
						// read later as the service status.
						final int code = Integer.parseInt (itemProps[6]);
						final int state = Integer.parseInt (itemProps[7]);
						final int flag = Integer.parseInt (itemProps[8]);
						int defaultIconResId;
						// The first matching branch wins: code 256 with flag 1 and state 5 gets
						// payerror2 before the state test, code 0 with state 3 skips the success
						// case and also gets payerror2, and code 100 with state 0 falls through to
						// payprocess.
						if (code == 768 && (state == 0 || state == -1)) /* Transaction in queue */
							defaultIconResId = R.drawable.ic_list_payqueue;
						else if (code >= 500 && code < 600 && (state == 0 || state == -1)) /* Transaction in process */
							defaultIconResId = R.drawable.ic_list_payprocess;
						else if (code == 0 && (state == 0 || state == -1)) /* No errors */
							defaultIconResId = R.drawable.ic_list_paysuccess;
						else if (code == 256 && flag == 1)
							defaultIconResId = R.drawable.ic_list_payerror2;
						else if (state > 0) {
							// Ошибка
							if (state == 2050)
								defaultIconResId = R.drawable.ic_list_payerror1;
							else if (state == 1287)
								defaultIconResId = R.drawable.ic_list_payerror1;
							else
								defaultIconResId = R.drawable.ic_list_payerror2;
						} else
							defaultIconResId = R.drawable.ic_list_payprocess;
						Drawable icon = -1 != defaultIconResId ? (Drawable) drawableMap.get (Integer.valueOf (defaultIconResId)) : null;
						itemsToShow[i] = new HistoryItem (this, sb.toString (), icon, itemProps, code, state, flag);
					}
				} else
					itemsToShow = new ListMenuItem[0];
			} else
				itemsToShow = new ListMenuItem[0];
			// A new adapter is built for every reply, but the list view is looked up and given its
			// listener, empty view and top padding only on the first one.
			historyAdapter = new MenuAdapter (activity, R.layout.list_item_text_multiline, itemsToShow, null);
			if (null != listView) {
				listView.setAdapter (historyAdapter);
			} else {
		    	listView = (ListView) view.findViewById (R.id.list_view);
		    	listView.setAdapter (historyAdapter);
		    	listView.setOnItemClickListener (this);
	    		final View emptyView = view.findViewById (R.id.empty);
	    		if (null != emptyView)
	    			listView.setEmptyView (emptyView);
		        final float bottom = activity.getResources ().getDimension (R.dimen.info_top_ident);
		        ViewStyler.setPaddingPx(listView, 0, bottom, 0, 0);
			}
	    	listView.requestFocus ();
		} else
			// В случае ошибки закрываем экран и возвращаем управление родительскому
			goBackWithCode (1);
	}
	
	public final void redraw (final Object data) {
		if (true == reloadPending)
			// Если требуется перезагрузка, запрашиваем историю заново
			loadHistory ();
		else
			super.redraw (data);
	}

	public final void onItemClick (final AdapterView parent, final View view, final int position, final long id) {
		final HistoryItem item = (HistoryItem) historyAdapter.getItemAt (position);
		final String[] fields = (String[]) item.tag;
		// Status text is computed on the first tap and reused for later taps on the same item.
		if (null == item.statusText) {
			final int code = item.code;
			final int state = item.state;
			final int flag = item.flag;
			final String serviceStatus = fields[5];
			final Resources r = activity.getResources ();
			String statusText = "";
			// Unlike the icon chain, these tests are independent, so a later match replaces an
			// earlier one: code 0, state 0, flag 1 first gets t_235, then t_236, and a row
			// matching none keeps an empty string.
			if (code == 768 && (state == 0 || state == -1)) /* Transaction in queue */
				statusText = r.getString (R.string.t_233);
			if (code >= 500 && code < 600 && (state == 0 || state == -1)) {
				// For in-process codes, service status field 5 equal to -1 selects t_232, and any
				// other value selects t_234.
				if (serviceStatus.compareTo ("-1") == 0)
					statusText = r.getString (R.string.t_232);
				else
					statusText = r.getString (R.string.t_234);
			}
			if (code == 0 && (state == 0 || state == -1)) /* No errors */
				statusText = r.getString (R.string.t_235);
			// Последующие признаки имеют приоритет над кодом
			if (flag == 1)
				statusText = r.getString (R.string.t_236);
			if (state > 0) {
				// Ошибка
				if (state == 2050)
					statusText = r.getString (R.string.t_237);
				else if (state == 1287)
					statusText = r.getString (R.string.t_238);
				else
					statusText = r.getString (R.string.t_239);
			}
			item.statusText = statusText;
		}
		// The detail form receives five strings: fields 0 to 2, fields 3 and 4 joined by a space,
		// and the status text.
		pushScreen (0, new InfoPanelForm (activity, R.layout.pay_history, R.string.t_230,
										  new String[] {fields[0], fields[1],
							    				  fields[2], fields[3] + ' ' + fields[4],
							    				  item.statusText}
										 ), true);
	}
}
