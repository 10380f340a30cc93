/*
 * Abstract bound Android service that gives every client the same RemoteApi binder built around
 * itself. It answers id lookups by passing them through the private resolve, reached from outside
 * via the static invoke, to the fetch that a subclass supplies. On destroy it interrupts its
 * worker thread if one is set and still running.
 */
package ru.teldato.client;

import android.content.Intent;
import android.os.IBinder;

import unnamed.RemoteApi;
import unnamed.RemoteApiImpl;

public abstract class Service extends android.app.Service {

    //@formatter:off 
	final static String[] certificate = { 
		"3082032e30820216a00302010202044d4fa740300d06092a864886f70d01010505003058310b3009060355040613025255310f300d060355040813064d6f73636f77310f300d060355040713064d6f73636f773111300f060355040a13085765624d6f6e657931143012060355040b130b446576656c6f706d656e743020170d3131303230373038303331325a180f34373439303130343038303331325a3058310b3009060355040613025255310f300d060355040813064d6f73636f77310f300d060355040713064d6f73636f773111300f060355040a13085765624d6f6e657931143012060355040b130b446576656c6f706d656e7430820122300d06092a864886f70d01010105000382010f003082010a028201010095c3e79770f81479ee45e16dc1ac30b83a4a2357436416cb8a931e02dbe895df03bb20ca9971a86ece6edb7f97a58ad79a4dc41465b47d8bbb2eaa375bd5c6310b15e2b4ad8f2ae31734513781dae3b60e9dac5f785af09280454b310c5c6ac154324482e42b1df539fd648ac5e58e177b84461bcdb26fa830c70fae8eeeb266abcb96677e56d7787f2db90877497bc8205349a75695631ff6d697631c13f7bf413efd91ce3035851e548000429171fe507dae16a9a1070988c0eff59ee8b5a95f24ddf09f2b2988c5da21b56f3874ba26d55228bf1bc67c9e033c2f441b11fe210b3dbcee69aa5301351fab4fb1d35513958694e52168bab3c47cc3887d7d850203010001300d06092a864886f70d010105050003820101002d76fc25e4903557f49b6ab2a5362f27b9dff48a24c529398f0547f9aed3c751295e0bb0eda5eba507830fc9cc5b279295c7f2130ec46fadb44cc80f96811f606b9e04e2534fe3c697500cd92296bb01e8e4d312baeda248145fed02ad84ab9ffc5b2274e6f2c48d858f54ae6f52e7e5a6692709355e938f329a29d92129f3f50bb8a5e1303bc39e893a9cc23f6b612a4668c61144eebb89545f5f8fa6cdc94ef56067f12861e4add5cbd5a5e539467622e8603f9de1c1ac6c89b20e12fc624f88ef2ecfa3fe287d2d0527fdf1c6af301692fedaae94b3811ff180814f3fc5fd6876bf7cda88b8a638c22d94c958019ed724731be7333c4cd1121c80e4bc175b"
		 };
	//@formatter:on

	@Override
	public IBinder onBind(Intent intent) {		
		return binder;
	}

	/**
	 * Subclasses decide the value for an id; whatever they return, null included, goes back
	 * unchanged through resolve and invoke.
	 */
	protected abstract String fetch(int id);

	private String resolve(int id) {
		return fetch(id);
	}

	private Thread workerThread;
	/**
	 * Created once per service instance with a reference back to this service, so each onBind
	 * returns this same object.
	 */
	private final RemoteApi binder = new RemoteApiImpl(this); 

    /**
     * Static entry point that reaches the private resolve, and so the subclass fetch, on a given
     * service instance.
     */
    public static String invoke(Service service, int id) {
        return service.resolve(id);
    }
    
    @Override
    public void onDestroy() {
    	
		 // The null check covers a service with no worker; interrupt only signals the thread and
		 // does not wait for it before super.onDestroy runs.
		 if ((workerThread != null)&&(workerThread.isAlive())){
			 workerThread.interrupt();
		 }
    	
    	super.onDestroy();
    }
    
}
