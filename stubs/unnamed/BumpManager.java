package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.bumptech.bumpapi.BumpAPI;
import com.bumptech.bumpapi.BumpConnection;

import bump.BumpServer;

/**
 * Stand-in for the Bump SDK's session manager, whose service is gone: it opens a session at the
 * matching stand-in (stubs/bump/BumpServer), pairs a bump of this phone with the other phone's
 * there, and hands over a BumpConnection that relays through it. A bump with no other phone
 * gives the SDK's "No match" error text, posted with the code that the screen gave.
 */
public final class BumpManager {
    private final Context context;
    private final BumpListener listener;
    private final BumpStatusListener status;
    private final Handler handler;
    private final int errorWhat;

    private BumpServer server;
    private String bumpId;
    private String apiSession;
    private String apiKey;
    private String userName;
    private volatile boolean searching;
    private BumpServer.Match match;
    private BumpConnection connection;

    public BumpManager(BumpAPI api, BumpListener listener, BumpStatusListener status, Handler handler, int errorWhat) {
        this.context = api;
        this.listener = listener;
        this.status = status;
        this.handler = handler;
        this.errorWhat = errorWhat;
    }

    /** Opens the session at the matching service; run off the UI thread. */
    void openSession() {
        try {
            server = BumpServer.start();
            String[] session = server.openSession();
            bumpId = session[0];
            apiSession = session[1];
        } catch (java.io.IOException e) {
            server = null;
        }
    }

    public boolean isNetworkAvailable() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public void setUserName(String name) {
        userName = name;
    }

    public void setApiKey(String key) {
        apiKey = key;
    }

    public void startSearching() {
        searching = true;
    }

    public void simulateBump() {
        if (!searching)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BumpServer.Match found = server.bump(bumpId, userName);
                    if (found == null) {
                        handler.obtainMessage(errorWhat, "No match for your bump").sendToTarget();
                    } else {
                        match = found;
                        searching = false;
                        listener.onBumped();
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }).start();
    }

    public void continueConnecting() {
        connection = new BumpConnection(bumpId, apiKey, match.sessionId, match.otherBumpId, apiSession, server.pollUrl());
        status.onMessage(match.otherName);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnectFinished(ConnectFailure.FAIL_NONE);
            }
        });
    }

    public BumpConnection getConnection() {
        return connection;
    }

    public void cancel() {
        searching = false;
    }

    public void stopSession() {
        match = null;
        listener.onSearching();
    }

    public void pause() {
        searching = false;
    }

    /** Searching goes on, or the failure shows when the phone has no network or no session. */
    public void resume() {
        if (!isNetworkAvailable() || server == null)
            listener.onFailure("network unavailable");
        else if (match == null)
            listener.onSearching();
    }

    /** Ends the session, unless it goes on in the connection that was handed over. */
    public void shutdown() {
        searching = false;
        if (server != null && connection == null)
            server.closeSession(bumpId);
    }
}
