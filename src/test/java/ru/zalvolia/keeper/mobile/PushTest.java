/*
 * Drives push messages through the app the way the platform delivers them, and checks what each
 * message starts or posts. The push helper broadcasts to the app's own package and runs the main
 * looper so the receiver reacts. It then checks that the receiver started the gcm IntentService
 * and runs that service's intent handling on the same intent. message wraps the RECEIVE action
 * with a JSON payload, and the tests read started components, the stored registration id and
 * posted notifications through Robolectric shadows.
 */
package ru.zalvolia.keeper.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.teldato.plugin.VoiceCallData;
import unnamed.GcmRegistrationHandler;
import unnamed.Prefs;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /** The push service's broadcast, as the receiver and then the app's push service take it. */
    private static void push(String action, String extra, String value) throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Clearing first makes the next started service read below the one this broadcast caused,
        // and leaves whatever the handler starts afterwards for the test to read.
        shadowOf(context).clearStartedServices();
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()).putExtra(extra, value));
        // The broadcast is only queued, so the main looper is idled to run the receiver before the
        // started service is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(ru.zalvolia.gcm.IntentService.class.getName(), started.getComponent().getClassName());
        android.app.IntentService service = Robolectric.buildIntentService(ru.zalvolia.gcm.IntentService.class, started).create().get();
        // onHandleIntent is protected in android.app.IntentService, so it is looked up on that
        // class and made accessible, which runs the push synchronously inside the test.
        Method handle = android.app.IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, started);
    }

    private static void message(String payload) throws Exception {
        push("com.google.android.c2dm.intent.RECEIVE", "payload", payload);
    }

    @Test
    public void pushStartsTheCheckOnceAfterTheLoginAndKeepsTheRegistration() throws Exception {
        AppDriver app = new AppDriver();
        Application context = RuntimeEnvironment.getApplication();
        // Before anyone signs in, the push opens Main and starts no service.
        message("{\"type\":\"i\",\"account\":\"A1\"}");
        assertEquals(Main.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(context).getNextStartedService());

        app.signIn("79006660001", "1111");
        // After sign-in the same push starts NotificationService with the NewInvoices action, and
        // sending it a third time starts nothing more.
        message("{\"type\":\"i\",\"account\":\"A1\"}");
        Intent check = shadowOf(context).getNextStartedService();
        assertEquals(NotificationService.class.getName(), check.getComponent().getClassName());
        assertEquals("ru.zalvolia.notification.NewInvoices", check.getAction());
        message("{\"type\":\"i\",\"account\":\"A1\"}");
        assertNull(shadowOf(context).getNextStartedService());

        // A registration broadcast stores its id under the handler's key, and an unregistered
        // broadcast naming that id removes it again.
        push("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "reg-1");
        assertEquals("reg-1", Prefs.getString(context, GcmRegistrationHandler.KEY, null));
        push("com.google.android.c2dm.intent.REGISTRATION", "unregistered", "reg-1");
        assertNull(Prefs.getString(context, GcmRegistrationHandler.KEY, null));
    }

    @Test
    public void callPushPostsTheCallNotificationForThisUser() throws Exception {
        AppDriver app = WalletTest.signedIn("79006660002");
        NotificationManager notifications = (NotificationManager) app.main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The message field is itself JSON, escaped inside the payload; this cb names a different
        // number, so no notification 114 appears.
        message("{\"type\":\"cb\",\"account\":\"A2\",\"message\":\"{\\\"id\\\":\\\"79006669999\\\"}\"}");
        assertNull(shadowOf(notifications).getNotification(114));
        // A ca for the signed-in number posts notification 112 with the call_answered title; its
        // content intent carries VoiceCallData holding the number and the duration 30 from the
        // payload.
        message("{\"type\":\"ca\",\"account\":\"A2\",\"message\":\"{\\\"id\\\":\\\"79006660002\\\",\\\"duration\\\":30}\"}");
        Notification call = shadowOf(notifications).getNotification(112);
        assertEquals(app.main.getString(R.string.call_answered), shadowOf(call).getContentTitle().toString());
        VoiceCallData data = shadowOf(call.contentIntent).getSavedIntent().getParcelableExtra("VoiceCallData");
        assertEquals("79006660002", data.from);
        assertEquals(30, data.duration);
        // With no contact for the number, the notification text is the bare number.
        assertEquals("79006660002", shadowOf(call).getContentText().toString());
        // a call that cannot be read: "ca" is dropped, "cc" is told without the call's data
        message("{\"type\":\"ca\",\"account\":\"A2\",\"message\":\"-\"}");
        message("{\"type\":\"cc\",\"account\":\"A2\",\"message\":\"-\"}");
        assertNotNull(shadowOf(notifications).getNotification(113));
    }

    @Test
    public void callNotificationNamesTheCallerFromTheContacts() throws Exception {
        AppDriver app = WalletTest.signedIn("79006660003");
        // the number comes in from the phone's address book
        app.chooseMenu(130);
        app.screen(unnamed.ContactsScreen.class);
        // Hands the contacts screen a pick as its activity result: one PhoneContact pairing the
        // name with the signed-in number.
        app.main.onActivityResult(0, 1001, new Intent().putExtra("Selected",
                new android.os.Parcelable[]{new PhoneContact("Ivan Petrov", "79006660003")}));
        message("{\"type\":\"ca\",\"account\":\"A3\",\"message\":\"{\\\"id\\\":\\\"79006660003\\\"}\"}");
        NotificationManager notifications = (NotificationManager) app.main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The call notification now shows the contact's name where the previous test saw the
        // number.
        assertEquals("Ivan Petrov", shadowOf(shadowOf(notifications).getNotification(112)).getContentText().toString());
    }
}
