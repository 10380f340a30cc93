/*
 * Runs the periodic message check for a MessageChecker until its running flag is cleared or the
 * thread is interrupted. Each pass polls unless the last poll was OK and the user is already
 * notified, and reports the result to the checker's screen. It then waits on the checker's lock
 * for the rest of the interval, so stop can wake it early.
 */
package unnamed;

import ru.zalvolia.keeper.mobile.CheckMessages;

final class MessageCheckThread extends Thread {

    final MessageChecker checker;
    final CheckMessages screen;
	
    MessageCheckThread(MessageChecker checker, CheckMessages cms) {
        this.checker = checker;
        this.screen = cms;
    }

    @Override
    public final void run() {
		System.gc();
		
        long lastTransaction = 0L;
        long diff = checker.intervalMs;
        
        boolean isStatusOk = false;
        while (checker.running) {
            
            lastTransaction = System.currentTimeMillis();
            
            if (!isStatusOk || !CheckMessages.isNotified()) {
                isStatusOk = checker.checkStatus(isStatusOk);
                checker.screen.onMessagesChecked(isStatusOk);
            }
            
            // time left until the next check
            diff = System.currentTimeMillis() - lastTransaction;
            if (diff < 0) {
                lastTransaction = checker.intervalMs;
            } else if (diff >= checker.intervalMs) {
                // A check that took the whole interval or longer waits just 1 ms; for example,
                // with a 60000 ms interval, a 2000 ms check leaves a 58000 ms wait.
                lastTransaction = 1L;
            } else {
                lastTransaction = checker.intervalMs - diff;
            }

            synchronized (checker.lock) {
                try {
                    diff = lastTransaction;
                    checker.lock.wait(diff);
                } catch (InterruptedException e1) {
                    break;
                }
            }
        }
		
    }
}
