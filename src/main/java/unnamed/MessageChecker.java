/*
 * Holds the state of one background message check: its own session, a checkmessages request
 * prepared once, the interval, the running flag and the lock that MessageCheckThread waits on.
 * worker is created here but not started.
 */
package unnamed;

import android.content.Context;

import ru.zalvolia.keeper.mobile.CheckMessages;

public final class MessageChecker {
    final CheckMessages screen;
	final int intervalMs;
	final Object lock;
	boolean running;
	private final ApiSession connection;
	private final String stateKey;
 
    public MessageChecker(CheckMessages checkmsg, Context context, int interval) {
        super();
        
        this.screen = checkmsg;
        this.lock = new Object();
        this.running = true;
        
        connection = new ApiSession(120000, 120000);
        connection.setMode(Prefs.getInt(context, Prefs.CONNECTION_TYPE, 0));

        stateKey = connection.prepareRequest("checkmessages;save_state=1;", context);
        
        this.intervalMs = interval;
        worker = new MessageCheckThread(this, checkmsg);
    }
    
    public final Thread worker;
    
    /**
     * Clears running first, so the loop ends after being woken. It closes any open connection to
     * abort a request in flight, notifies the waiting thread, waits up to 1 s for it and
     * interrupts it if it is still alive. When the worker is not alive it returns straight after
     * clearing the flag.
     */
    public final void stop() {
        running = false;

        if (!worker.isAlive()){
            return;
        }

        // abort the request in progress
        if (connection.connection != null) {
            connection.connection.close();
            connection.connection = null;
        }
        synchronized (lock) {
            lock.notify();
        }
        
        try {
            worker.join(1000);
        } catch (InterruptedException e) {
        }
        if (worker.isAlive()) {
            worker.interrupt();
        }
    }

    final boolean checkStatus(boolean lastStatus) {
        String reply = null;
        try {
            reply = connection.sendRequest(stateKey, true);
        } catch (ResponseException e) {
        }

        // A failed exchange keeps the previous status rather than reporting failure; only a reply
        // starting with "OK:" counts as success.
        return null != reply ? reply.startsWith("OK:"): lastStatus;
    }
    
}
