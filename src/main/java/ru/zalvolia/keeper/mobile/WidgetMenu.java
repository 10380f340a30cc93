/*
 * Shows a list menu in a dialog over a transparent activity, launches the chosen screen and
 * closes. onCreate and onResume open managed dialog 0, which onCreateDialog builds from the intent
 * action. Actions starting with WidgetMode2 get the payment entries; every other action gets the
 * quick menu with a settings entry. onItemClick dismisses the dialog, maps the item id to an
 * action for Main or to WidgetConfigClick, and finishes. The dialog field is set when the dialog
 * is built and cleared on each dismissal, so onResume knows whether to show the menu again.
 */
package ru.zalvolia.keeper.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.MenuAdapter;
import unnamed.MenuDismissListener;
import unnamed.ListMenuItem;
import unnamed.NumberParser;
import unnamed.Prefs;
import unnamed.ThemedAlertDialog;

public class WidgetMenu extends Activity implements android.widget.AdapterView.OnItemClickListener {
	/** The action of the rates widget's menu: the quick menu, with no widget id. */
	public static final String RATES_MENU_ACTION = "WidgetMode1";


	private AlertDialog dialog;
	
	/**
	 * Failures from showDialog are swallowed, so the activity can remain with no menu shown.
	 */
	private void showMenu() {
		try {
			showDialog(0);
		} catch(Throwable t) {
		}
	}
	
	/**
	 * Sends the intent through a PendingIntent with request code 0 rather than startActivity.
	 * Flags of 0 and a null action are left unset. The extra holds the current time in
	 * milliseconds, so each launch carries a different value; send failures are ignored.
	 */
	private void launchActivity(Class<?> cls, String action, int flags, int pendingFlags) {
		final Intent intent = new Intent(this, cls);
		if(0 != flags) intent.setFlags(flags);
		if(null != action) intent.setAction(action);
		intent.putExtra("wm.action.check", System.currentTimeMillis());
		try {
			PendingIntent.getActivity(this, 0, intent, pendingFlags).send();
		} catch(Throwable t) {
		}
		
	}

	/**
	 * Clearing the field after dismiss lets onResume reopen the menu later.
	 */
	private void dismissMenu() {
		try {
			if(this.dialog != null) {
				this.dialog.dismiss();
				this.dialog = null;
			}
		} catch(Throwable t) {
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the window takes it.
		setTheme(R.style.Transparent);
		super.onCreate(savedInstanceState);

		showMenu();
	}
	
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected Dialog onCreateDialog(int id) {
		switch(id) {
		case 0:
			final View menuView = View.inflate(this, R.layout.zalvolia_menu_popup, null);
			
			// The field is set here, before showDialog returns the dialog, so onItemClick and
			// dismissMenu can reach it.
			dialog = new ThemedAlertDialog(this, R.style._AlertDialogTheme);
	
			dialog.setTitle(R.string.dialog_title_paying_opers);
			final Resources resources = getResources();

			// Two density-scaled pixels, rounded: density 1.5 gives 1.5*2+0.5 = 3.5, cast to 3.
			final int halfpadding = (int)(resources.getDisplayMetrics().density*2.0f + 0.5f);
			dialog.setView(menuView,0,halfpadding,0,0);
			
			dialog.setIcon(R.drawable.ic_popup_menu);
	
			final ListView listView = (ListView)menuView.findViewById(R.id.menuView);
			listView.setBackgroundColor(Color.WHITE);
	
			listView.setDivider(resources.getDrawable(R.drawable.list_divider));
			
			listView.setAnimationCacheEnabled(false);
			listView.setScrollingCacheEnabled(false);
		
			// Whether a phone number is saved in Prefs sets the adapter's sessionExists flag.
			final Boolean sessionExists = null != Prefs.getString(this, Prefs.PHONE_NUMBER, null);
			final List<ListMenuItem> menuEntries = new ArrayList<ListMenuItem>();
			
			final String action = getIntent().getAction();
			// The action can carry a #widget-id suffix, so only the prefix is tested.
			if(null != action && action.startsWith("WidgetMode2")) {
				menuEntries.add(new ListMenuItem(resources, R.string.menu_catalog, R.drawable.ic_popup_paying_opers, 1));
				menuEntries.add(new ListMenuItem(resources, R.string.menu_object_shop, R.drawable.ic_popup_shop, 6));
				menuEntries.add(new ListMenuItem(resources, R.string.menu_scan_qr, R.drawable.ic_popup_qr_code, 4));
			} else {
				menuEntries.add(new ListMenuItem(resources, R.string.menu_catalog_quick, R.drawable.ic_popup_paying_opers_small, 32));
				// These three rows have empty text. Their ids 10, 12 and 14 map to the message,
				// invoice and operation actions in onItemClick.
				menuEntries.add(new ListMenuItem("", 10));
				menuEntries.add(new ListMenuItem("", 12));
				menuEntries.add(new ListMenuItem("", 14));
				// Id 34 opens the widget settings for the id in the action suffix.
				menuEntries.add(new ListMenuItem(resources, R.string.widget_settings, R.drawable.ic_popup_auto_payment, 34));
			}

			final ListMenuItem[] menuList = new ListMenuItem[menuEntries.size()];
			ListAdapter listAdapter = new MenuAdapter(this, R.layout.list_option, menuEntries.toArray(menuList), resources.getDrawable(R.drawable.menu_divider), sessionExists);

			listView.setAdapter(listAdapter);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setOnItemClickListener(this);
	
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			// Cancelling or tapping outside dismisses through MenuDismissListener.
			dialog.setOnDismissListener(new MenuDismissListener(this));
	
			return this.dialog;
		}
		
		// Only id 0 is built; any other id gets no dialog.
		return null;
	}
	

	@Override
	public void onItemClick(AdapterView av, View itemView, int position, long id) {
		// The tapped row is disabled at once, and the dialog is dismissed before anything is
		// launched.
		if(null != itemView)
			itemView.setEnabled(false);
		try {
			dialog.dismiss();
		} catch(Throwable t) {
		} finally {
			// The field is cleared even if dismiss throws.
			dialog = null;
		}
		
		// The item id is the last ListMenuItem argument, not the row position.
		switch((int)id) {
		case 0:
			launchActivity(Main.class, "ru.zalvolia.keeper.mobile.PAY_SERVICE_TEMPLATE", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		
		case 1:
			launchActivity(Main.class, "ru.zalvolia.keeper.mobile.PAY_SERVICE", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 4:
			launchActivity(Main.class, "ru.zalvolia.keeper.mobile.SCAN_QR_CODE", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 6:
			launchActivity(Main.class, "ru.zalvolia.keeper.mobile.SHOP", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 10:
			launchActivity(Main.class, "ru.zalvolia.keeper.mobile.NEW_MESSAGE", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 12:
			launchActivity(Main.class, "ru.zalvolia.keeper.mobile.NEW_INVOICES", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 14:
			launchActivity(Main.class, "ru.zalvolia.keeper.mobile.NEW_OPERATIONS", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 30:
			launchActivity(Main.class, "ru.zalvolia.keeper.mobile.MAIN", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 32:
			launchActivity(Main.class, "ru.zalvolia.keeper.mobile.MAIN_QUICK", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 34:
			// The widget id follows '#', e.g. WidgetMode1#42 gives 42. Without a '#' nothing is
			// launched. A suffix read as 0 starts a config screen that closes at once.
			final String action = getIntent().getAction();
			if(action != null) {
				final int sep = action.indexOf('#');
				if(-1 != sep) {
					int appWidgetId = NumberParser.parseInt(action.substring(sep + 1), 0);
					Intent intent = new Intent(this, WidgetConfigClick.class);
					intent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					PendingIntent pendingConfig = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			        try {
			        	pendingConfig.send();
					} catch(Throwable t) {
					}
				}
			}
			break;
		}
        
		// The activity finishes after every tap, including ids with no case.
		finish();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes onCreateDialog see the new action. removeDialog discards the cached
		// managed dialog so showDialog builds it again with the new entries.
		setIntent(intent);
		
		dismissMenu();
		removeDialog(0);
		showMenu();
	}

	@Override
	protected void onPause() {
		// Dismissing on pause leaves the field null, so coming back reopens the menu.
		dismissMenu();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if(null == dialog)
			showMenu();

		super.onResume();
	}
}
