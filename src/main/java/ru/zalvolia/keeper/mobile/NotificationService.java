/*
 * Handles each intent by optionally refreshing widget balances, then asking the server which of
 * messages, operations and invoices to report, and posting or cancelling one notification per kind
 * under codes 101, 102 and 103. Static helpers schedule or cancel a repeating alarm aimed at
 * AlarmReceiver, and cancelNotifications clears the same codes through a bit mask. No notification
 * is updated during the user's quiet hours.
 */
package ru.zalvolia.keeper.mobile;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import java.util.Calendar;
import java.util.List;

import unnamed.TableReply;
import unnamed.TableParser;
import unnamed.BalanceSync;
import unnamed.ContactInfo;
import unnamed.Contacts;
import unnamed.DbUtils;
import unnamed.BaseReplyParser;
import unnamed.MessagesTable;
import unnamed.NumberParser;
import unnamed.OperationsTable;
import unnamed.Plurals;
import unnamed.Prefs;
import unnamed.Requests;
import unnamed.Reply;
import unnamed.RequestParams;
import unnamed.TextUtil;
import unnamed.UserIds;
import unnamed.UserIdsParser;

public class NotificationService extends IntentService
{
	/**
	 * Built on first use by getSoundUri and reused for the service's lifetime.
	 */
	private Uri messageSoundUri;
	private Uri operationSoundUri;
	private Uri invoiceSoundUri;
	
	public NotificationService()
	{
		super("NotificationService");
	}

	/**
	 * Sets H:MM or HH:MM onto the given calendar in place, keeping its date and zeroing seconds,
	 * and returns the resulting time; hours are the text before the first colon and minutes the
	 * two characters after it. 23:30 gives today at 23:30:00, while text shorter than five
	 * characters, such as 7:05, or text without a colon gives -1.
	 */
	private static final long timeToMillis(final Calendar calendar, String hhmmss)
	{
		long retVal = -1;
		if (hhmmss.length() >= 5)
		{
			int separatorIdx = hhmmss.indexOf(':');
			
			if (-1 != separatorIdx)
			{
				String hh = hhmmss.substring(0, separatorIdx);
				String mm = hhmmss.substring(separatorIdx+1, separatorIdx+3);
				
				calendar.set(Calendar.HOUR_OF_DAY, NumberParser.parseInt(hh, 0));
				calendar.set(Calendar.MINUTE, NumberParser.parseInt(mm, 0));
				calendar.set(Calendar.SECOND, 0);
				
				retVal = calendar.getTimeInMillis();
			}
		}
		return retVal;
	}
	
	/**
	 * Ticker comes from appName, the content title from tickerText and the content text from
	 * contentTitle. Sound is added only when its preference is on and the code has a URI, and
	 * vibration only when its own preference is on; dismissing broadcasts the CLEAR_NOTIFICATION
	 * action and tapping opens Main with notifyAction.
	 */
	private Notification buildNotification(CharSequence appName, int notifyCode, String notifyAction,
			CharSequence tickerText, CharSequence contentTitle, Bitmap largeIcon)
	{
		Notification.Builder nb = new Notification.Builder(this)
			.setWhen(System.currentTimeMillis())
			.setSmallIcon(2130837707)
			.setTicker(appName)
			.setDeleteIntent(PendingIntent.getBroadcast(this, 0, new Intent("ru.zalvolia.keeper.mobile.NotificationService.CLEAR_NOTIFICATION"), 0))
			.setAutoCancel(true);
		
		if (true == Prefs.getBoolean(this, getString(2131230788), false))
		{
			Uri soundUri = getSoundUri(notifyCode);
			if (null != soundUri)
			{
				nb.setSound(soundUri);
			}
		}
		if (true == Prefs.getBoolean(this, getString(2131230789), false))
		{
			nb.setDefaults(Notification.DEFAULT_VIBRATE);
		}

		nb.setContentTitle(tickerText)		//"14 new messages"
			.setContentText(contentTitle)
			.setContentIntent(createContentIntent(notifyAction, null));
		
		if (null != largeIcon)
		{
			nb.setLargeIcon(largeIcon);
		}

		return nb.build(); 
	}
	
	/**
	 * Fetches the manager only when the caller has none and returns it so the next update can
	 * reuse it.
	 */
	private NotificationManager postNotification(Notification not, int notifyCode, NotificationManager notManager)
	{
		if (null == notManager)
		{
			notManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		}
		notManager.notify(notifyCode, not);
		return notManager;
	}
	
	private NotificationManager updateOperationsNotification(KMApplication app, NotificationManager notManager)
	{
		// Properties cached in the session come first and a balprop request only when there are
		// none; if both give nothing the method returns without touching notification 102.
		List operations = app.userSession.getProperties();
		if (null == operations || true == operations.isEmpty())
		{
			TableReply ro = (TableReply)Requests.execute(this, "balprop;", new TableParser());
			operations = ro != null ? ro.items : null;
		}

		String[] balProps = null != operations && false == operations.isEmpty() ? BalanceSync.toIds(operations) : null;
		
		if (null != balProps)
		{
			if (null != balProps && 0 != balProps.length)
			{
		    	RequestParams syncRequest = BalanceSync.createRequest(app.database, balProps);
		    	Requests.execute(this, syncRequest.url, syncRequest.parser);
			}

			int newOps = (int)OperationsTable.countNew(app.database, 0);
			
			app.setPendingUpdates(newOps); app.notifyUpdates(1);
			
			if (0 == newOps)
			{
				if (null == notManager)
				{
					notManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				}
				notManager.cancel(102);
			}
			else
			{
				// Title is the count followed by the word form Plurals picks for it and the
				// language; the text is the latest new operation's description, or a fixed string
				// when none is found.
				StringBuilder sb = new StringBuilder(32);
				sb.append(newOps).append(' ').append(Plurals.getForm(newOps, getLanguage(), getResources().getStringArray(2131361802)));
				
				String oDesc = DbUtils.queryString(app.database.getReadableDatabase(), "select desc from operations where is_new=1 order by date desc limit 1", null);
				if (null != oDesc)
				{
					oDesc = TextUtil.format(oDesc);
				}
				else
				{
					oDesc = getString(2131230884);
				}
				
				notManager = postNotification(
						buildNotification(oDesc, 102, "ru.zalvolia.keeper.mobile.NEW_OPERATIONS",
								sb, oDesc, null),
						102, notManager);
			}
		}
		
		return notManager;
	}
	
	/**
	 * Asks getinvcount for the preferred invoice period, 14 by default, with the latest comment;
	 * the reply's first value is the count and the second an optional comment, so values 2 and
	 * Paid give two invoices commented Paid. A null reply changes nothing.
	 */
	private NotificationManager updateInvoicesNotification(KMApplication app, String ids, NotificationManager notManager)
	{
		StringBuilder sb = new StringBuilder(64);
		sb.append("getinvcount").append(';');
		sb.append("period=").append(Prefs.getString(this, "InvoiceHistoryPeriod", "14")).append(';');
		sb.append("comment=1;");
		
		Reply ro = Requests.execute(this, sb.toString(), new BaseReplyParser(1));
		if (null != ro)
		{
			String[] parts = ro.getValues();
			
			int newInvoices = 0;
			String lastComment = null;
			
			if (null != parts && parts.length > 0)
			{
				newInvoices = NumberParser.parseInt(parts[0], 0);
				if (newInvoices > 0)
				{
					if (parts.length > 1)
					{
						lastComment = parts[1];
						if (null != lastComment && lastComment.length() > 0)
						{
							lastComment = TextUtil.format(lastComment);
						}
						else
						{
							lastComment = null;
						}
					}
				}
			}
			
			if (0 == newInvoices)
			{
				if (null == notManager)
				{
					notManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				}
				notManager.cancel(103);
			}
			else
			{
				// appName refers to sb itself, so after the reset it reads the count text: without
				// a comment the ticker and text show the count and the title a fixed string, while
				// with a comment the count becomes the title and the comment the ticker and text.
				CharSequence appName = sb; 

				sb.setLength(0);
				sb.append(newInvoices).append(' ').append(Plurals.getForm(newInvoices, getLanguage(), getResources().getStringArray(2131361803)));
				
				CharSequence contentTitle;
				
				if (null == lastComment)
				{
					contentTitle = getText(2131230756); 
				}
				else
				{
					contentTitle = sb;
					appName = lastComment;
				}

				notManager = postNotification(
						buildNotification(appName, 103, "ru.zalvolia.keeper.mobile.NEW_INVOICES",
								contentTitle, appName, null),
						103, notManager);
			}
		}
		return notManager;
	}

	/**
	 * Same class, action and request code give an equal PendingIntent, which is how cancelAlarm
	 * finds the alarm scheduleAlarm set.
	 */
	private static PendingIntent createAlarmIntent(Context context, String action)
	{
		Intent intent = new Intent();
		intent.setClass(context, AlarmReceiver.class);
		intent.setAction(action);
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}
	
	/**
	 * Each kind has its own action and so its own PendingIntent; for the same action
	 * FLAG_UPDATE_CURRENT replaces the extras, so the timestamp is that of the latest build.
	 */
	private PendingIntent createContentIntent(String activityAction, String bundleDataWidget)
	{
		Intent ntfIntent = new Intent(this, Main.class);
		ntfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (null != activityAction)
		{
			ntfIntent.setAction(activityAction);
		}
		ntfIntent.putExtra("wm.action.check", System.currentTimeMillis());
		
		return PendingIntent.getActivity(this, 2130837707, ntfIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * Any code other than 101, 102 or 103 returns null and leaves the notification silent.
	 */
	private Uri getSoundUri(int notifyCode)
	{
		Uri soundUri = null;
		
		switch (notifyCode)
		{
		case 101:
			if (null == messageSoundUri)
			{
				messageSoundUri = Uri.parse("android.resource://ru.zalvolia.keeper.mobile/2131099651");
			}
			soundUri = messageSoundUri;
			break;
		case 102:
			if (null == operationSoundUri)
			{
				operationSoundUri = Uri.parse("android.resource://ru.zalvolia.keeper.mobile/2131099652");
			}
			soundUri = operationSoundUri;
			break;
		case 103:
			if (null == invoiceSoundUri)
			{
				invoiceSoundUri = Uri.parse("android.resource://ru.zalvolia.keeper.mobile/2131099650");
			}
			soundUri = invoiceSoundUri;
			break;
		}
		
		return soundUri;
	}
	
	public static void scheduleIfEnabled(Context context)
	{
		// Scheduling happens only when this preference is 3, also its default, and registration is
		// no longer needed.
		int value = Prefs.getInt(context, context.getString(2131230781), 3);
		if (3 == value)
		{
			if (!Prefs.isRegistrationNeeded(context))
			{
				scheduleAlarm(context);
			}
		}
	}
	
	/**
	 * Bit 1 clears 101, bit 2 clears 102 and bit 4 clears 103, so 6 clears operations and invoices
	 * and 7 clears all three.
	 */
	public static void cancelNotifications(Context context, int notificationCodes)
	{
		NotificationManager notManager = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);
		if (null != notManager)
		{
			if (1 == (notificationCodes & 1))
			{
				notManager.cancel(101);
			}
			if (2 == (notificationCodes & 2))
			{
				notManager.cancel(102);
			}
			if (4 == (notificationCodes & 4))
			{
				notManager.cancel(103);
			}
		}
	}
	
	private boolean isQuietTime()
	{
		boolean retVal = false;
		if (true == Prefs.getBoolean(this, getString(2131230783), true))
		{
			String fromKey = getString(2131230784);
			String toKey = getString(2131230786);
			
			String fromTime = Prefs.getString(this, fromKey, getString(2131230785));
			String toTime = Prefs.getString(this, toKey, getString(2131230787));
			
            final Calendar c = Calendar.getInstance();
            // The current time is read before timeToMillis overwrites the calendar's hour and
            // minute.
            long curMillis = c.getTimeInMillis();
			
			long fromMillis = timeToMillis(c, fromTime);
			if (-1 != fromMillis)
			{
				long toMillis = timeToMillis(c, toTime);
				// A quiet period that crosses midnight, such as 23:00 to 07:00, has from later
				// than to: it is quiet after from or before to.
				if (-1 != toMillis && (fromMillis < toMillis ? curMillis > fromMillis && curMillis < toMillis
						: curMillis > fromMillis || curMillis < toMillis))
				{
					retVal = true;
				}
			}
		}
		return retVal;
	}
	
	private NotificationManager updateMessagesNotification(KMApplication app, NotificationManager notManager)
	{
        MessagesTable.countAll(app.database, 0);

		int newMsgs = MessagesTable.countNew(app.database, 0);
		
		app.setPendingWidgets(newMsgs); app.notifyUpdates(1);

		if (0 == newMsgs)
		{
			if (null == notManager)
			{
				notManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			}
			notManager.cancel(101);
		}
		else
		{
			StringBuilder sb = new StringBuilder(32);
			sb.append(newMsgs).append(' ').append(Plurals.getForm(newMsgs, getLanguage(), getResources().getStringArray(2131361801)));
			
			// The latest type 1 message comes back as wmid, underscore, text and is split at the
			// first underscore, so Z1_hi_there gives Z1 and hi_there.
			String amStr = DbUtils.queryString(app.database.getReadableDatabase(),
					"select wmid||'_'||message from messages where type=1 order by date desc limit 1", null);
			
			String lastMsg = null;
			
			Bitmap largeIcon = null;
			// A null query result, a missing underscore or an avatar that is not a BitmapDrawable
			// only drops the large icon; the text falls back to a fixed string when it was not yet
			// split out.
			try
			{
				String wmid = null;
				
				int sepIdx = amStr.indexOf('_');
				wmid = amStr.substring(0, sepIdx);
				lastMsg = amStr.substring(sepIdx+1);
				
				if (Build.VERSION.SDK_INT >= 11 && null != wmid)
				{
					ContactInfo cInf = Contacts.find(wmid, this);
					
					if (null != cInf && null != cInf.avatar)
					{
						largeIcon = ((BitmapDrawable)cInf.avatar).getBitmap();
					}
				}
			}
			catch (Throwable ignored)
			{
				largeIcon = null;
			}
			
			if (null != lastMsg)
			{
				lastMsg = TextUtil.format(lastMsg);
			}
			else
			{
				lastMsg = getString(2131230883);
			}
			
			Notification n = buildNotification(lastMsg, 101,
					"ru.zalvolia.keeper.mobile.NEW_MESSAGE", sb, lastMsg, largeIcon);
			
			notManager = postNotification(n, 101, notManager);
		}
		
		return notManager;
	}
	
	private String getLanguage()
	{
		// Only en is kept; everything else, including the default auto, becomes ru.
		String language = Prefs.getString(this, "Language", "auto");
		if (language.equals("en"))
		{
			language = "en";
		}
		else
		{
			language = "ru";
		}
		
		return language;
	}
	
	public static void scheduleAlarm(Context context)
	{
		// Включить повтор оповещений
		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent alarmIntent = createAlarmIntent(context, "ru.zalvolia.keeper.mobile.NotificationService.Check");

		Resources r = context.getResources();
		// The interval preference is in minutes with an integer resource as default, so 15 becomes
		// 900000 ms. The first check fires at once, ELAPSED_REALTIME does not wake the device, and
		// setting an equal PendingIntent again replaces the earlier alarm.
		long interval = Prefs.getInt(context, r.getString(2131230782), r.getInteger(2131558402));
		interval = interval*60*1000;

		alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), interval, alarmIntent);
	}
	
	public static void cancelAlarm(Context context)
	{
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// An equal PendingIntent lets cancel remove the repeating alarm; all three notifications
		// are cleared after it.
		PendingIntent sender = createAlarmIntent(context, "ru.zalvolia.keeper.mobile.NotificationService.Check");
        alarmMgr.cancel(sender);

        cancelAll(context);
	}
	
	public static void cancelAll(Context context)
	{
		cancelNotifications(context, 7);
	}

	private void checkNotifications(Context context)
	{
		// The do-while(false) lets each break end the check early; the flag bits from getuserids
		// choose which kinds update, in the order messages, operations, invoices.
		do
		{
			if (true == isQuietTime())
			{
				break;
			}

			try
			{
				UserIdsParser req = new UserIdsParser("NS_lastIds");
				UserIds latestIds = (UserIds)Requests.execute(context, "getuserids;", req);
				// Only error code 0 proceeds; a null reply or any failure inside the updates is
				// swallowed and the run simply ends.
				if (0 == latestIds.getErrorCode())
				{
					int flags = latestIds.notificationFlags;

					if (0 == flags)
					{ // no notifications
						break;
					}
					
					// The manager starts null and is handed from update to update, so it is looked
					// up at most once per check.
					NotificationManager notManager = null;
					KMApplication app = (KMApplication)context.getApplicationContext();
					if (1 == (flags & 1))
					{
						notManager = updateMessagesNotification(app, null);
					}

					if (2 == (flags & 2))
					{
						notManager = updateOperationsNotification(app, notManager);
					}
					
					if (4 == (flags & 4))
					{
						notManager = updateInvoicesNotification(app, latestIds.lastIds, notManager);
					}
				}
			}
			catch (Throwable ignored)
			{
			}
			
		} while (false);
	}
	
	/**
	 * Runs on the IntentService worker thread, one intent at a time, so the blocking requests
	 * below stay off the main thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		// A refresh reads the balances first, so the check below takes its purses from them.
		if (intent.getBooleanExtra("REFRESH", false))
		{
			refreshWidgets((KMApplication)getApplicationContext());
		}
		checkNotifications(this);
	}

	/**
	 * Ends the widget's refresh: new balances and the update time, or the error icon when the
	 * server gave none.
	 */
	private void refreshWidgets(KMApplication app)
	{
		TableReply ro = (TableReply)Requests.execute(this, "balprop;", new TableParser());
		// Status 0 stores the properties in the session, where updateOperationsNotification reuses
		// them without another request, and stamps the time; otherwise the result of
		// applyUpdateTime with null becomes the widgets' update argument.
		if (null != ro && 0 == ro.getStatus())
		{
			app.userSession.setProperties(ro.items);
			WidgetProvider4_1.applyUpdateTime(app, new java.util.Date());
			WidgetProvider4_1.updateWidgets(app, 1);
		}
		else
		{
			WidgetProvider4_1.updateWidgets(app, WidgetProvider4_1.applyUpdateTime(app, null));
		}
	}
}
