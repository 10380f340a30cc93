/*
 * Static helpers around background message checking and one shared MasterCodeSmsReceiver held in a
 * static field. registerSmsReceiver creates the receiver once; later calls unregister it and
 * retarget it to the new screen, then register it again for SMS_RECEIVED. cleanup unregisters and
 * clears it, stops SmsSender, and stops a running CheckMessages when the mode is 0 or 2.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.widget.TextView;

import ru.zalvolia.keeper.mobile.CheckMessages;

public final class SmsHelper
{
	public static MasterCodeSmsReceiver smsReceiver = null;
	
	public static void checkMessages(Activity activity)
	{
		// The mode defaults to 3 when unset; mode 0 prevents starting.
		if(!CheckMessages.isRunning(activity)
				&& Prefs.getInt(activity, "CheckWMMessageMode", 3) != 0)
		{
			CheckMessages.start(activity);
		}
	}
	
	static void registerSmsReceiver(Context activity, BaseScreen form, int smsReceiverType)
	{
		if(null == smsReceiver)
		{
			smsReceiver = new MasterCodeSmsReceiver(form, smsReceiverType);
		}
		else
		{
			// Unregistering first keeps the single receiver registered only once.
			activity.unregisterReceiver(smsReceiver);
			smsReceiver.setTarget(form, smsReceiverType);
		}
		activity.registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
	}
	
	public static void refreshTitle(Activity activity)
	{
		final TextView titleText = (TextView)activity.findViewById(android.R.id.title);
		
		if(null != titleText)
		{
			ViewStyler.applyPadding(activity, titleText, 5, 0, 0, 0);
		}
		// Also reapplies the stored screen orientation to the activity.
		OrientationUtil.applyOrientation(activity, Prefs.getScreenOrientation(activity));
	}
	
	public static void cleanup(Activity activity)
	{
		/* Stop receivers */
		if(null != smsReceiver)
		{
			activity.unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
		
		SmsSender.stop(activity);
		
		if(true == CheckMessages.isRunning(activity))
		{
			final int checkWMMessageMode = Prefs.getInt(activity, "CheckWMMessageMode", 3);

			switch (checkWMMessageMode)
			{
			case 0:
			case 2:
				CheckMessages.stop(activity, true);
				break;
			}
		}
	}

}
