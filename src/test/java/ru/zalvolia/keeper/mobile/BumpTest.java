/*
 * Exercises the Bump pairing screen, its name editor and the connection that pairing hands back.
 * Each screen is built straight from an intent, and its results are read from its shadow. Where
 * real threads and timed windows are involved, the tests wait with AppDriver.until, which keeps
 * the main looper running while it polls.
 */
package ru.zalvolia.keeper.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.widget.TextView;

import com.bumptech.bumpapi.BumpConnection;
import com.bumptech.bumpapi.EditTextActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.ConnectFailure;
import unnamed.ConnectionListener;
import unnamed.DisconnectReason;
import unnamed.Prefs;

@RunWith(RobolectricTestRunner.class)
public class BumpTest {
    /**
     * Builds the pairing screen with an API key and the user name as extras, then drains the main
     * looper so work posted during setup has run before any view is read.
     */
    private static ActivityController<BumpAPIExt> pairing(String name) {
        Intent start = new Intent().putExtra("EXTRA_API_KEY", "key").putExtra("EXTRA_USER_NAME", name);
        ActivityController<BumpAPIExt> controller = Robolectric.buildActivity(BumpAPIExt.class, start).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The connection as the caller gets it: the result crosses a parcel. */
    private static BumpConnection handedOver(BumpConnection connection) {
        Parcel parcel = Parcel.obtain();
        connection.writeToParcel(parcel, 0);
        // Rewinds to the start; without this, the read would begin after the written data.
        parcel.setDataPosition(0);
        return (BumpConnection) BumpConnection.CREATOR.createFromParcel(parcel);
    }

    private static final class Recorder implements ConnectionListener {
        /**
         * Payload texts and disconnect reason names share one list in arrival order; a
         * copy-on-write list keeps the until loop's reads consistent with concurrent adds.
         */
        final List<String> events = new CopyOnWriteArrayList<String>();

        @Override
        public void onDataReceived(byte[] data) {
            events.add(new String(data));
        }

        @Override
        public void onDisconnected(DisconnectReason reason) {
            events.add(reason.name());
        }
    }

    @Test
    public void pairingShowsItsStatesAndEndsOnCancelOrTheFourthMiss() throws Exception {
        // The driver is built first: it starts the app and provides the until loop that the miss
        // checks rely on.
        AppDriver app = new AppDriver();
        ActivityController<BumpAPIExt> controller = pairing("Ann");
        BumpAPIExt screen = controller.get();
        assertEquals(screen.getString(R.string.waitingTitle), text(screen, R.id.title));
        assertEquals(screen.getString(R.string.defaultActionMessage), text(screen, R.id.actionMessage));
        screen.onNotice("slow network");
        // Idling runs any update queued on the main looper, so the notice text is read only after
        // it has been set.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Note: slow network", text(screen, R.id.noticeText));
        screen.onError("bad key");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error: bad key", text(screen, R.id.noticeText));
        screen.onFailure("no service");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bump failed: no service", text(screen, R.id.failureText));
        screen.findViewById(R.id.retryButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ann", text(screen, R.id.userName));

        // A bump with no other phone misses once the matching window is over.
        for (int miss = 1; miss <= 3; miss++) {
            long bumped = System.currentTimeMillis();
            screen.findViewById(R.id.simulateButton).performClick();
            // Each lone bump is judged once the server's matching window plus 300 ms of slack has
            // passed; the first three misses show the no-match text and leave the screen open.
            app.until("miss " + miss, () -> System.currentTimeMillis() - bumped > bump.BumpServer.WINDOW_MS + 300);
            assertTrue(AppDriver.texts(screen.getWindow().getDecorView()).contains(screen.getString(R.dimen.bump_no_match)));
            assertTrue(!screen.isFinishing());
        }
        // The fourth miss finishes the screen with a result whose RELOAD extra is true.
        screen.findViewById(R.id.simulateButton).performClick();
        app.until("the reload", screen::isFinishing);
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("RELOAD", false));
        controller.pause().stop();
        // The name is read from preferences after the screen is paused and stopped, under the key
        // held in the bump_name_key resource.
        assertEquals("Ann", Prefs.getString(screen, screen.getString(R.dimen.bump_name_key), null));

        BumpAPIExt other = pairing("Bob").get();
        // Back with a null event cancels, with FAIL_USER_CANCELED as the EXTRA_REASON.
        other.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
        assertEquals(ConnectFailure.FAIL_USER_CANCELED, shadowOf(other).getResultIntent().getSerializableExtra("EXTRA_REASON"));
    }

    @Test
    public void editedNameShowsAndCancelKeepsIt() throws Exception {
        BumpAPIExt screen = pairing("Ann").get();
        screen.findViewById(R.id.editNameButton).performClick();
        // The edit button's intent is taken from the shadow and the editor is built from it,
        // because the started activity is not launched here.
        Intent edit = shadowOf(screen).getNextStartedActivity();
        EditTextActivity editor = Robolectric.buildActivity(EditTextActivity.class, edit).setup().get();
        assertEquals("Ann", text(editor, R.id.editText));
        ((TextView) editor.findViewById(R.id.editText)).setText("Anna");
        editor.findViewById(R.id.editOkButton).performClick();
        // The editor's result is handed to the screen by hand through receiveResult, together with
        // the request intent.
        shadowOf(screen).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("Anna", text(screen, R.id.userName));

        EditTextActivity cancelled = Robolectric.buildActivity(EditTextActivity.class, edit).setup().get();
        cancelled.findViewById(R.id.editCancelButton).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    @Test
    public void bumpedPhonesExchangeDataUntilOneQuitsOrTheNetworkGoes() throws Exception {
        AppDriver app = new AppDriver();
        BumpAPIExt ann = pairing("Ann").get(), bob = pairing("Bob").get();
        ann.findViewById(R.id.simulateButton).performClick();
        bob.findViewById(R.id.simulateButton).performClick();
        // Both screens finish once their bumps are paired, and each result carries its connection
        // under EXTRA_CONNECTION.
        app.until("both connected", () -> ann.isFinishing() && bob.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ann).getResultCode());
        // Ann's connection goes through a parcel while Bob's is used as returned, so the two forms
        // are tested against each other.
        BumpConnection fromAnn = handedOver(shadowOf(ann).getResultIntent().getParcelableExtra("EXTRA_CONNECTION"));
        // the connection as the bump hands it over, and after a trip through a parcel
        BumpConnection toBob = shadowOf(bob).getResultIntent().getParcelableExtra("EXTRA_CONNECTION");
        Recorder annSees = new Recorder(), bobSees = new Recorder();
        Handler main = new Handler(Looper.getMainLooper());
        fromAnn.start(annSees, main);
        toBob.start(bobSees, main);
        fromAnn.sendPayload("hello Bob".getBytes());
        app.until("the payload", () -> bobSees.events.contains("hello Bob"));
        fromAnn.disconnect();
        // This is checked with no wait: END_USER_QUIT is already Ann's first event when disconnect
        // returns, while Bob's END_OTHER_USER_QUIT has to be awaited.
        assertEquals("END_USER_QUIT", annSees.events.get(0));
        app.until("the goodbye", () -> bobSees.events.contains("END_OTHER_USER_QUIT"));

        // This connection's poll address is one the test expects no answer from, so its failing
        // poll reports END_LOST_NET.
        BumpConnection lost = handedOver(new BumpConnection("1", "key", "m1", "2", "s1", "http://127.0.0.1:9/poll"));
        Recorder lostSees = new Recorder();
        lost.start(lostSees, main);
        app.until("the lost network", () -> lostSees.events.contains("END_LOST_NET"));
    }

    @Test
    public void aReBumpSoonAfterAConnectionEndsKeepsItsRequestsAndSendsKeepTheirOrder() throws Exception {
        AppDriver app = new AppDriver();
        // This test opens its own Bump server and builds the connections by hand from its
        // sessions, without a pairing screen.
        bump.BumpServer server = bump.BumpServer.start();
        Handler main = new Handler(Looper.getMainLooper());
        String[] ann = server.openSession(), bob = server.openSession();
        BumpConnection ended = handedOver(new BumpConnection(ann[0], "key", "m1", bob[0], ann[1], server.pollUrl()));
        ended.start(new Recorder(), main);
        ended.disconnect();
        // the re-bump, while the ended connection's last poll still waits
        String[] ann2 = server.openSession(), bob2 = server.openSession();
        BumpConnection again = handedOver(new BumpConnection(ann2[0], "key", "m2", bob2[0], ann2[1], server.pollUrl()));
        BumpConnection other = handedOver(new BumpConnection(bob2[0], "key", "m2", ann2[0], bob2[1], server.pollUrl()));
        Recorder otherSees = new Recorder();
        again.start(new Recorder(), main);
        other.start(otherSees, main);
        long start = System.currentTimeMillis();
        // No payload is sent until more than 1.5 s have passed, which gives the ended connection's
        // pending poll its time at the server while the new pair is live.
        app.until("the ended connection's last poll", () -> System.currentTimeMillis() - start > 1500);
        again.sendPayload("one".getBytes());
        again.sendPayload("two".getBytes());
        // Waits for exactly two events, then requires them to be the two payloads in the order
        // they were sent.
        app.until("both payloads", () -> otherSees.events.size() == 2);
        assertEquals(java.util.Arrays.asList("one", "two"), otherSees.events);
    }
}
