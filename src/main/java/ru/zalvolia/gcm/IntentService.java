/*
 * Handles GCM callbacks: registration changes go to GcmRegistrationHandler, and a message's
 * "payload" extra is parsed into a NotificationPayload and dispatched by its type string. The
 * one-letter types m, p and i start NotificationService with an action. The two-letter types ci,
 * ca, cc and cb build a VoiceCallData from the parsed call record and pass it to sendNotification
 * with a numeric type. A payload is dropped while registration is needed, when parsing gives null
 * or no type, or when its account and type pair is already in the application's recentKeys map.
 */
package ru.zalvolia.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gcm.GCMBaseIntentService;

import ru.zalvolia.keeper.mobile.KMApplication;
import ru.zalvolia.keeper.mobile.NotificationService;
import ru.teldato.plugin.VoiceCallData;

import unnamed.AppLifecycle;
import unnamed.Contact;
import unnamed.ContactBook;
import unnamed.GcmRegistrationHandler;
import unnamed.NotificationBuilder;
import unnamed.NotificationPayload;
import unnamed.NotificationSender;
import unnamed.PayloadParser;
import unnamed.Prefs;
import unnamed.CallRecord;

public class IntentService extends GCMBaseIntentService {

	public IntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onError(Context context, String errorId) {
		return;
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// Messages without a "payload" extra are ignored.
		final String payload = intent.getStringExtra("payload");
		if (payload != null) {
			processPayload(payload);
		}
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		GcmRegistrationHandler.handleRegistered(context, regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		GcmRegistrationHandler.handleUnregistered(context, regId);
	}
	
	private void processPayload(final String payload) {
		if (Prefs.isRegistrationNeeded(this)) {
			AppLifecycle.showLoginScreen(this);
			return;
		}
		
		final PayloadParser parser = new PayloadParser();
		final NotificationPayload parsed = parser.parse(payload);
		if (parsed == null)
			return;
		
		final String type = parsed.type;
		if (type == null)
			return;
		
		final String account = parsed.account;
		
		// skip notifications already handled for this account and type
		if (account != null && account.length() != 0) {
			final KMApplication app = (KMApplication)getApplicationContext();
			final String idPair = account + '_' + type;
			
			// Map.put returns the previous value, so a non-null result means this account_type
			// pair was seen before and the message is dropped; payloads without an account are
			// never deduplicated.
			if (app.recentKeys.put(idPair, idPair) != null)
				return;
		}
		
		VoiceCallData callData;

		final int length = type.length();

		// Unknown letters and types of other lengths fall through both checks and are ignored,
		// e.g. "m" starts the new-messages action while "x" does nothing.
		if (1 == length) {
			switch (type.charAt(0)) {
			case 'm':
				notifyNewMessages(parsed);
				return;
			case 'p':
				notifyNewOperations(parsed);
				return;
			case 'i':
				notifyNewInvoices(parsed);
				return;
			default:
				break;
			}
		}

		if (2 == length) {
			if (type.regionMatches(0, "ci", 0, 2)) {
				final CallRecord call = parser.parseCall(parsed.message);
				notifyInvoiceWithCall(parsed, call);
			} else if (type.regionMatches(0, "ca", 0, 2)) {
				final CallRecord call = parser.parseCall(parsed.message);
				// The ca and cb notifications are sent only when the call id equals the current
				// login.
				if (call != null && isCurrentUser(call.id)) {
					sendNotification(2, parsed, buildCallData(call));
				}
			} else if (type.regionMatches(0, "cc", 0, 2)) {
				final CallRecord call = parser.parseCall(parsed.message);
				callData = buildCallData(call);
				// A non-empty call state replaces the "krnc" preference value that buildCallData
				// put into the to field.
				if (call != null && !TextUtils.isEmpty(call.state))
					callData.to = call.state;
				sendNotification(3, parsed, callData);
			} else if (type.regionMatches(0, "cb", 0, 2)) {
				final CallRecord call = parser.parseCall(parsed.message);
				if (call != null && isCurrentUser(call.id)) {
					sendNotification(4, parsed, buildCallData(call));
				}
			}
		}
	}

	
	private void notifyNewMessages(final NotificationPayload payload) {
		startNotificationAction("ru.zalvolia.notification.NewMessages");
	}
	
	private void notifyNewOperations(final NotificationPayload payload) {
		startNotificationAction("ru.zalvolia.notification.NewOperations");
	}
	
	private void notifyNewInvoices(final NotificationPayload payload) {
		startNotificationAction("ru.zalvolia.notification.NewInvoices");
	}

	private void startNotificationAction(final String action) {
		Intent notificationService = new Intent(this, NotificationService.class);
		notificationService.setAction(action);

		startService(notificationService);
	}
	
	private void notifyInvoiceWithCall(final NotificationPayload payload, final CallRecord call) {
		final VoiceCallData data = buildCallData(call);
		data.message = payload.message;
		sendNotification(5, payload, data);
	}
	
	/**
	 * Tests exact equality by comparing lengths and then the whole region, e.g. login "abc" and
	 * user "abcd" give false; a null user or null login also gives false.
	 */
	private boolean isCurrentUser(final String user) {
		if (user == null)
			return false;
		
		final KMApplication app = (KMApplication)getApplicationContext();
		final String login = app.userSession.getLogin();
		if (login == null)
			return false;
		
		final int length = user.length();
		return (length == login.length() && login.regionMatches(0, user, 0, length));
	}
	
	/**
	 * With a call record the id, status, state and duration are copied; without one the
	 * no-argument constructor is used and duration holds the current time in milliseconds. Sender,
	 * to and startTime are set the same way in both cases, and when the id is non-null a contact
	 * lookup fills in name and region.
	 */
	private VoiceCallData buildCallData(final CallRecord call) {
		final VoiceCallData data;
		
		if (call != null) {
			data = new VoiceCallData(call.id);
			data.status = call.status;
			data.state = call.state;
			data.duration = call.duration;
		} else {
			data = new VoiceCallData();
			data.duration = System.currentTimeMillis();
		}
		
		data.from = ((KMApplication)getApplicationContext()).userSession.getLogin();
		data.to = Prefs.getString(this, "krnc", "");
		data.startTime = "KM";
		
		if (data.id != null) {
			final Contact contact = ContactBook.findContact(call.id, this);
			
			if (contact != null) {
				data.callerName = contact.name;
				data.region = contact.region;
			}
		}
		
		return data;
	}

	/**
	 * Synchronized, so notifications built on this service are sent one at a time.
	 */
	protected synchronized void sendNotification(int type, NotificationPayload param, VoiceCallData data) {
		NotificationSender.send(this, new NotificationBuilder().build(type, data, param.message));
	}
}
