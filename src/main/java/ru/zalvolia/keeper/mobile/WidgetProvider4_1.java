/*
 * Draws each configured widget from the settings stored in the application's PendingQueue and
 * handles its refresh button. updateAllWidgets builds RemoteViews for each settings entry. The
 * layout follows the period, the message shows either an updating notice or the selected balances,
 * and the icons reflect a running refresh, the request bits and pending counts. A refresh press
 * arrives in onReceive, which starts a static Timer and RefreshTask and asks NotificationService
 * to refresh. stopRefresh, called from applyUpdateTime, cancels them. The static timer and task
 * are shared by every instance in the process.
 */
package ru.zalvolia.keeper.mobile;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

import unnamed.Balance;
import unnamed.DensityUtil;
import unnamed.Prefs;
import unnamed.RefreshTask;
import unnamed.UpdateScheduler;
import unnamed.WidgetSettings;

public class WidgetProvider4_1 extends AppWidgetProvider {
	
	/**
	 * Two decimals with grouping, e.g. 1234567.5 formats as 1,234,567.50 with '.' and ',' symbols.
	 */
	private static DecimalFormat balanceFormat = new DecimalFormat("###,###,###,###,##0.00");
	/**
	 * The timer and task are non-null together while a refresh started by startRefresh runs, and
	 * are cleared together.
	 */
	private static Timer refreshTimer = null;
	private static RefreshTask refreshTask = null;
	
	/**
	 * Period 0 and any unknown value use widget4_1; periods 1, 2 and 3 use widget4_2 to widget4_4.
	 */
	public static int getLayoutId(WidgetSettings settings) {
		final int layoutId;
		switch(settings.period) {
		default:
		case 0: layoutId = R.layout.widget4_1; break;
		case 1: layoutId = R.layout.widget4_2; break;
		case 2: layoutId = R.layout.widget4_3; break;
		case 3: layoutId = R.layout.widget4_4; break;
		}
		return layoutId;
	}

	/**
	 * Cancels any running refresh and, for a non-null date, stores its HH:mm text in the
	 * application and in Prefs. Returns 8 if a refresh was stopped, which updateAllWidgets draws
	 * as the error icon. Otherwise it returns 2, which sets neither bit 4 nor bit 8.
	 */
	public static int applyUpdateTime(KMApplication application, Date date) {
		final boolean stopped = WidgetProvider4_1.stopRefresh();

		if(null != date) {
			final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			final String time = application.widgetUpdateTime = sdf.format(date);
			Prefs.putString(application, "widgetUpdateTime", time);
		}

		return stopped ? 8 : 2; 
	}
	
	/**
	 * Returns null, leaving the widget's text as the layout has it, when the session has no
	 * balances or no currency is selected. Lines follow the selected order, and a currency with no
	 * matching balance adds no line.
	 */
	private static CharSequence buildBalanceText(Context context, WidgetSettings settings) {
		final KMApplication application = (KMApplication)context.getApplicationContext();
		
		final ArrayList<Balance> balances = application.userSession.getBalances();
		
		if(null == balances || balances.isEmpty()
				|| null == settings.currencies || 0 == settings.currencies.length)
			return null;
		
		final String currencies[] = settings.currencies;
		
		SpannableStringBuilder ss = new SpannableStringBuilder();
		final int to = currencies.length;
		String c;
		
		boolean firstLine = true;
		// short format unless some selected balance exceeds 99999
		boolean fitsSingleLine = true;
		
		// First pass: any selected balance above 99999 switches every line to the long form with a
		// sign character.
		for(int i=0; i<to; ++i) {
			c = currencies[i];
			for(Balance e : balances)
				if(c.equals(e.currency) && e.amount > 99999.0f) {
					fitsSingleLine = false;
					break;
				}
			
			if(!fitsSingleLine)
				break;
		}

		for(int i=0; i<to; ++i) {
			c = currencies[i];
			
			for(Balance e : balances)
				if(c.equals(e.currency)) {
					if(!firstLine) ss.append('\n');
					firstLine = false;
					
					String formatted = balanceFormat.format(e.amount);
					// The short form drops a trailing .00 only when the text is longer than 6
					// characters. For example, 1,234.00 becomes 1,234, while 12.00 stays.
					if(fitsSingleLine && formatted.endsWith(".00") && formatted.length() > 6)
						formatted = formatted.substring(0, formatted.length() - 3);
					
					ss.append(formatted);
					ss.append(' ');
					// endIndex marks the end of the amount and its space. The normal-style span
					// covers all text so far, and the size span covers only the suffix.
					final int endIndex = ss.length();
					if(!fitsSingleLine) {
						char sign = e.sign;
						// A 'Z' sign is shown as '$'.
						if('Z' == sign) sign = '$';
						ss.append(sign);
						ss.setSpan(new StyleSpan(Typeface.NORMAL), 0, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						ss.append(e.suffix);
						ss.setSpan(new AbsoluteSizeSpan(DensityUtil.toPx(context, 10)), endIndex, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ss.setSpan(new StyleSpan(Typeface.NORMAL), 0, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					break;
				}
		}

		return ss;
	}
	
	/**
	 * Does nothing while a refresh runs. The task runs every 50 ms from now, then
	 * NotificationService is started with the REFRESH extra.
	 */
	private void startRefresh(Context context) {
		if(null == refreshTimer) {
			try {
				refreshTimer = new Timer();
				refreshTask = new RefreshTask(this, context);
				refreshTimer.schedule(refreshTask, 0, 50);
				// Запрос обновления у сервиса
				final Intent refreshIntent = new Intent(context, NotificationService.class);
				refreshIntent.putExtra("REFRESH", true);
				refreshIntent.setAction("ru.zalvolia.notification.All");
				context.startService(refreshIntent);
				// Отображение иконки обновления
				refreshTask.showIcon(R.id.icon_updating, R.drawable.widget_updating);
			} catch(Throwable t) {
				// On failure the timer stops and both are reset so the next press can try again.
				if(null != refreshTimer) refreshTimer.cancel();
				refreshTimer = null;
				refreshTask = null;
			}
		}
	}

	/**
	 * Passes a null manager, so updateAllWidgets fetches one itself.
	 */
	public static void updateWidgets(Context context, int appWidgetUpdateRequest) {
		updateAllWidgets(context, null, appWidgetUpdateRequest);
	}

	public static void updateAllWidgets(Context context, AppWidgetManager appWidgetManager, int widgetUpdateRequest) {
		final KMApplication application = (KMApplication)context.getApplicationContext();
		
		final SparseArray<WidgetSettings> arrayOfSettings = application.pendingQueue.settings;
		
		// With no stored settings no widget is drawn, even if the host shows widgets.
		if(arrayOfSettings.size() == 0)
			return;
		
		if(null == appWidgetManager)
			appWidgetManager = AppWidgetManager.getInstance(context);
		
		final int to = arrayOfSettings.size();
		
		int appWidgetId;
		WidgetSettings settings;
		
		boolean menuAllowed;
		CharSequence balanceText;
		RemoteViews views;
		
		for(int i=0; i<to; ++i) {
			settings = arrayOfSettings.valueAt(i);
			// The settings' own widgetId, not the array key, names the widget to update.
			appWidgetId = settings.widgetId;

			menuAllowed = canShowMenu(settings, appWidgetManager, context);
	
			// Получение текста, отображающего баланс
			if(4 == (widgetUpdateRequest & 4))
				balanceText = buildUpdatingText(context);
			else {
				// A failure while building the balances is treated as no text.
				try {
					balanceText = buildBalanceText(context, settings);
				} catch(Throwable t) {
					balanceText = null;
				}
			}
			
			// Fresh RemoteViews are built on each pass, and updateAppWidget replaces the previous
			// ones.
			views = new RemoteViews(context.getPackageName(), getLayoutId(settings));
			
			if(null != balanceText)
				views.setTextViewText(R.id.message, balanceText);
			if(null != application.widgetUpdateTime)
				views.setTextViewText(R.id.widget_update_time, application.widgetUpdateTime);
			
			// Задание иконок состояния
			if(null != refreshTask)
				// Обновление производится 
				views.setImageViewResource(R.id.icon_status, refreshTask.getIconResource());
			else if(4 == (widgetUpdateRequest & 4)) {
				views.setImageViewResource(R.id.icon_status, R.drawable.widget_status_updating);
				views.setImageViewResource(R.id.icon_updating, R.drawable.widget_update);
			} else if(8 == (widgetUpdateRequest & 8)) {
				// Bit 8 applies only when no refresh runs and bit 4 is clear. Requests 1 and 2
				// leave the layout's status icons.
				views.setImageViewResource(R.id.icon_status, R.drawable.widget_error);
				views.setImageViewResource(R.id.icon_updating, R.drawable.widget_update);
			}
	
			{
				// Кнопка обновления
				Intent intent = new Intent(context, WidgetProvider4_1.class);
				intent.setAction("ru.zalvolia.keeper.mobile.WidgetProvider4_1.UpdateBalance");
				// The broadcast comes back to this provider, where onReceive starts the refresh.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
				views.setOnClickPendingIntent(R.id.icon_updating, pendingIntent);
			}
	
			{
				// Выпадающее меню
				Intent intent = new Intent(context, WidgetMenu.class); 
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// The action carries the widget id after '#', which WidgetMenu reads for its
				// settings entry. Distinct actions also keep each widget's PendingIntent separate
				// despite the shared request code 0.
				String action = "WidgetMode1#" + appWidgetId;
				intent.setAction(action);
	
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.widget_panel, pendingIntent);
			}
			
			if(menuAllowed) {
				// Выпадающее меню
				Intent intent = new Intent(context, WidgetMenu.class); 
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// WidgetMode2 selects the payment entries in WidgetMenu.
				String action = "WidgetMode2#" + appWidgetId;
				intent.setAction(action);
				
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.button_keeper, pendingIntent);
			} else
				views.setViewVisibility(R.id.button_keeper, View.GONE);
	
			// Новые сообщения
			views.setImageViewResource(R.id.icon_new_messages, application.getPendingWidgets() > 0 ? R.drawable.widget_message_on : R.drawable.widget_message_off); 
			
			// Новые счета
			views.setImageViewResource(R.id.icon_new_invoices, application.getPendingAlerts() > 0 ? R.drawable.widget_invoice_on : R.drawable.widget_invoice_off);
			
			// Новые операции
			views.setImageViewResource(R.id.icon_new_payments, application.getPendingUpdates() > 0 ? R.drawable.widget_payment_on : R.drawable.widget_payment_off);
	
			// Pushes the finished views for this widget id.
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	/**
	 * Returns whether a refresh was running. The timer and task are cleared even if cancel throws.
	 */
	public static boolean stopRefresh() {
		final boolean stopped = null != refreshTimer;
		if(stopped) {
			try {
				refreshTimer.cancel();
			} catch(Throwable t) {
			}
			refreshTask = null;
			refreshTimer = null;
		}
		return stopped;
	}
	
	/**
	 * Returns true for every input, so the keeper button is always wired to the menu.
	 */
	private static boolean canShowMenu(@SuppressWarnings("unused") WidgetSettings settings, @SuppressWarnings("unused") AppWidgetManager appWidgetManager, @SuppressWarnings("unused") Context context) {
		return true;
	}
	
	/**
	 * The w_updating text in normal style, sized by DensityUtil.toPx(context, 12).
	 */
	private static CharSequence buildUpdatingText(Context context) {
		final SpannableStringBuilder ss;
		final CharSequence messageRaw = context.getText(R.string.w_updating);
		
		ss = new SpannableStringBuilder(messageRaw);

		ss.setSpan(new StyleSpan(Typeface.NORMAL), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(DensityUtil.toPx(context, 12)), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	
		return ss;
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		final KMApplication application = (KMApplication)context.getApplicationContext();
		// Removes the deleted widgets' settings from the queue so later redraws skip them.
		application.pendingQueue.remove(context, appWidgetIds);
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		// Runs when the last widget is removed, and cancels scheduled work through
		// UpdateScheduler.
		UpdateScheduler.cancel(context, 1, false);
		super.onDisabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The refresh button's action is handled here. Every other broadcast goes to the base
		// class, which dispatches to onUpdate, onDeleted and onDisabled.
		if("ru.zalvolia.keeper.mobile.WidgetProvider4_1.UpdateBalance".equals(intent.getAction()))
			startRefresh(context);
		else
			super.onReceive(context, intent);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The given ids are ignored: every widget with stored settings is redrawn with request 1.
		updateAllWidgets(context, appWidgetManager, 1);
	}

}
