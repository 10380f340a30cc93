/*
 * Holds application-wide state: the user session, pending queue, database, sync helpers, HTTP
 * client, caches and the recentKeys map used to drop repeated pushes. onCreate settles the UI
 * language and font scale first, migrating the stored "Language" preference when needed, then
 * creates the sync objects, HTTP client, pending queue and database before initialising the
 * session and service manager. The image loader, disk cache, contact operations and secure store
 * are created on first request. Counters set from outside drive notifyUpdates, and onTerminate
 * releases connections, database and image loader.
 */
package ru.zalvolia.keeper.mobile;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.zxing.client.android.common.executor.AsyncTaskExecInterface;
import com.google.zxing.client.android.common.executor.AsyncTaskExecManager;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.client.HttpClient;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ru.phone.IPhoneContactOperations;

import unnamed.AnalyticsClient;
import unnamed.AppConfig;
import unnamed.AppLifecycle;
import unnamed.AppStateTracker;
import unnamed.ContactOperationsFactory;
import unnamed.ContactsSync;
import unnamed.CryptoUtil;
import unnamed.Database;
import unnamed.DeviceIdProvider;
import unnamed.DiskCache;
import unnamed.FileCleaner;
import unnamed.ImageDiskCacheConfig;
import unnamed.ImageDownloader;
import unnamed.HttpClientFactory;
import unnamed.LanguageResolver;
import unnamed.MainHandler;
import unnamed.NumberParser;
import unnamed.PendingQueue;
import unnamed.Prefs;
import unnamed.SecureStorage;
import unnamed.ServerSync;
import unnamed.ServiceManager;
import unnamed.StorageUtil;
import unnamed.SyncMapFactory;
import unnamed.UserSession;

public class KMApplication extends Application {
	public UserSession userSession = new UserSession();
	public AppStateTracker appState = new AppStateTracker();
	
	final Handler handler;
	public Database database;
	public boolean migrated = false;
	
	private ImageLoader imageLoader;
	private DiskCache diskCache;
	private HttpClient httpClient;	
	private IPhoneContactOperations contactOperations;
	private SecureStorage secureStore;
	
	private int pendingWidgets = 0;
	private int pendingAlerts = 0;
	
	/**
	 * Starts at -1, which notifyUpdates treats like zero because it tests pendingUpdates <= 0.
	 */
	private int pendingUpdates = -1;
	private Locale appLocale = null;
	
	public WeakHashMap weakCache = new WeakHashMap();
	public HashMap cache = new HashMap();
	/**
	 * IntentService puts account_type keys here and treats a key already present as a duplicate
	 * push.
	 */
	public Map recentKeys = new SyncMapFactory().create(16);
	
	public PendingQueue pendingQueue;
	
	public ServiceManager serviceManager;
	public ServerSync serverSync;
	public ContactsSync contactsSync;
	
	public final AsyncTaskExecInterface asyncExecutor = 
			new AsyncTaskExecManager().build();
	
	private GoogleAnalyticsTracker analyticsTracker;
	public AnalyticsClient analyticsClient;
	private boolean analyticsEnabled;
	
	public boolean flag;
	
	String widgetUpdateTime;
    public AppConfig appConfig;

	public KMApplication() {
		handler = new MainHandler(this);
	}
	
	public GoogleAnalyticsTracker getAnalyticsTracker() {
		return analyticsTracker;
	}
	
	/**
	 * Takes a mask of UPDATE_WIDGETS and UPDATE_NOTIFICATIONS; pendingQueue is assigned in
	 * onCreate and dereferenced here, so this must not run before onCreate.
	 */
	public void notifyUpdates(final int updateMask) {
		if (UPDATE_WIDGETS == (updateMask & UPDATE_WIDGETS) && pendingQueue.settings.size() != 0) {
			WidgetProvider4_1.updateWidgets(this, 1);
		}

		if (UPDATE_NOTIFICATIONS == (updateMask & UPDATE_NOTIFICATIONS)) {
			// A notifications setting of 0 turns this off; each bit in the state marks a counter
			// that is zero, as NotificationService numbers them (1 messages, 2 operations, 4 invoices).
			final int notifications = Prefs.getInt(this, getString(R.string.notifications), 3);
			if (notifications != 0) {
				// Example: pendingWidgets 0, pendingAlerts 3 and pendingUpdates -1 give 1 | 2 = 3,
				// so message and operation notifications are cancelled and invoice ones stay.
				int notificationsState = 0;
				if (pendingWidgets == 0)
					notificationsState |= 1;
				if (pendingAlerts == 0)
					notificationsState |= 4;
				if (pendingUpdates <= 0)
					notificationsState |= 2;

				if (notificationsState != 0)
					NotificationService.cancelNotifications(this, notificationsState);
			}
		}
	}
	
	public void trackEvent(final String category, final String action, final String label, int value) {
		if (analyticsTracker != null && analyticsEnabled)
			analyticsTracker.trackEvent(category, action, label, value);
	}
	
	private ImageLoader createImageLoader(Context context) {

		DiskCache diskCache = getDiskCache();
		// The memory cache is the smaller of 2 MB and one eighth of the heap limit, e.g. a 64 MB
		// heap gives 2 MB and a 12 MB heap gives 1.5 MB; the downloader takes httpClient, so
		// onCreate must have run first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3)
				.threadPriority(4)
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build())
				.diskCache(new ImageDiskCacheConfig(diskCache.getCacheName(),
						new File(context.getFilesDir(), "cache"), diskCache))
				.memoryCacheSize(
						(int) Math.min(2 * 1024 * 1024,
								Runtime.getRuntime().maxMemory() / 8))
				.imageDownloader(new ImageDownloader(this, httpClient)).build();

		// ImageLoader is a process-wide singleton, and init is reached only once through the
		// synchronized getImageLoader.
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);

		return imageLoader;
	}
	
	public void setAnalyticsEnabled(final boolean value) {
		analyticsEnabled = value;
	}

	public String getLanguage() {
		return getBaseContext().getResources().getConfiguration().locale.getLanguage();
	}
	
	public HttpClient getHttpClient() {
		return httpClient;
	}
	
    /**
     * onCreate passes the current locale language as appLanguage and the chosen app language as
     * deviceLanguage; the result is a language to switch to, or null to keep the locale. With a
     * locale starting "ru", a "ru" or "auto" choice gives null and any other choice, e.g. "en", is
     * returned as is. With any other locale a "ru" choice is returned, "auto" gives "ru" only when
     * LanguageResolver returns a value starting "ru", and anything else gives null.
     */
    private String resolveLanguage(String appLanguage, String deviceLanguage) {
		if (appLanguage == null)
			appLanguage = "";
    	
		if (deviceLanguage == null)
			deviceLanguage = "auto";

		if (appLanguage.regionMatches(0, "ru", 0, 2)) {
			if (deviceLanguage.regionMatches(0, "ru", 0, 2) || deviceLanguage.regionMatches(0, "auto", 0, 4))
				deviceLanguage = null;
		} else {
    		if (deviceLanguage.regionMatches(0, "ru", 0, 2)) {

    		} else if (deviceLanguage.regionMatches(0, "auto", 0, 4)) {
    			final String language = LanguageResolver.resolve(appLanguage);

    			if (language != null && language.regionMatches(0, "ru", 0, 2))
    				deviceLanguage = "ru";
    			else
    				deviceLanguage = null;
    		} else {
    			deviceLanguage = null;
    		}
		}
    
    	return deviceLanguage;
    }
    
    private void applyFontScale(final float scale) {
    	final Configuration config = getBaseContext().getResources().getConfiguration();
    	final DisplayMetrics metrics = getBaseContext().getResources()
    			.getDisplayMetrics();
    	scaleMetrics(scale, metrics, config);
		getBaseContext().getResources().updateConfiguration(config, metrics);
    }
    
    /**
     * Sets the font scale and scales scaledDensity to match, e.g. density 2.0 and scale 1.25 give
     * 2.5.
     */
    private DisplayMetrics scaleMetrics(final float scale,
    		final DisplayMetrics metrics, final Configuration config) {
    	config.fontScale = scale;
    	metrics.scaledDensity = metrics.density * scale;
    	return metrics;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
    	// When the system reports a different language, the locale chosen in onCreate is put back
    	// so resources keep resolving in it.
    	if (appLocale != null && !newConfig.locale.getLanguage().equals(appLocale.getLanguage())) {
    		newConfig.locale = appLocale;
    		Locale.setDefault(appLocale);
    		getResources().updateConfiguration(newConfig, getResources().getDisplayMetrics());
    	}
    }
	
	/**
	 * Posts to the handler a message with what 5 that carries the argument as arg1.
	 */
	public void scheduleUpdate(final int what) {
		handler.sendMessage(handler.obtainMessage(5, what, 0));
	}
	
	@Override
	public void onCreate() {
		analyticsClient = new AnalyticsClient(this, "dDV1ZzBOeC1VdGR6SURoOG14bnFHS1E6MQ");
		super.onCreate();
		
		analyticsTracker = GoogleAnalyticsTracker.getInstance();
		
		final String language;
		
		// Below 10 the stored "Language" is migrated once through LanguageResolver and the
		// "LanguageMigration" flag stops repeats; otherwise a missing "Language" is filled from
		// the device language and stored.
		if (Prefs.getInt(this, "UserMsgNumber", 54) < 10) {
			if (Prefs.getBoolean(this, "LanguageMigration", false)) {
				language = Prefs.getString(this, "Language", "auto");
			} else {
				final String appLanguage = Prefs.getString(this, "Language", "auto");
				language = LanguageResolver.resolve(appLanguage, getLanguage());
				
				if (!language.equals(appLanguage))
					Prefs.putString(this, "Language", language);
				
				Prefs.putBoolean(this, "LanguageMigration", true);
			}
		} else {
			String appLanguage = Prefs.getString(this, "Language", null);
			
			if (appLanguage == null) {
				appLanguage = LanguageResolver.resolve(getLanguage());
				Prefs.putString(this, "Language", appLanguage);
			}
			
			language = appLanguage;
		}
		
		// The preference defaults to "1"; only scales above 1 are applied below.
		float fontScale = NumberParser.parseFloat(Prefs.getString(this, getString(R.string.kmobile_fontScale), "1"), 1);

		final Configuration config = getBaseContext().getResources().getConfiguration();
		
		final String deviceLanguage = resolveLanguage(config.locale.getLanguage(), language);
		
		if (deviceLanguage != null) {
			final Locale newLocale = new Locale(deviceLanguage); 
    		Locale.setDefault(newLocale);
    		config.locale = newLocale;
    		
    		DisplayMetrics metrics = getBaseContext().getResources().getDisplayMetrics();
    		// The scale joins the same configuration update as the locale and is then reset to 1,
    		// so applyFontScale below does not apply it a second time.
    		if (fontScale > 1) {
    			scaleMetrics(fontScale, metrics, config);
    			fontScale = 1;
    		}
	        
    		appLocale = newLocale;
    		getBaseContext().getResources().updateConfiguration(config, metrics);
		}
		
		if (fontScale > 1)
			applyFontScale(fontScale);
		
		serverSync = new ServerSync(this);
		contactsSync = new ContactsSync(this);
		
    	httpClient = HttpClientFactory.create(this, 20, 30, 48000, 100000, -1, true);
		
		appConfig = new AppConfig();
		
		widgetUpdateTime = Prefs.getString(this, "widgetUpdateTime", "");

		pendingQueue = new PendingQueue(this);
		
		database = new Database(this);
		database.open();
		
		userSession.init(this);
		appState.init(this);
		
		serviceManager = new ServiceManager(this);
	}
	
	public void shutdownConnections() {
		if (httpClient != null && httpClient.getConnectionManager() != null)
			httpClient.getConnectionManager().shutdown();
	}
	
	/**
	 * Releases HTTP connections, the database, the image loader if one was created and the
	 * lifecycle hook, in that order, before the framework's teardown.
	 */
	@Override
	public void onTerminate() {
		shutdownConnections();
		
		database.close();
		
		if (imageLoader != null) imageLoader.destroy();
		
		AppLifecycle.onTerminate(this);

		super.onTerminate();
	}
	
	public void setPendingWidgets(int value) {
		if (pendingWidgets != value)
			pendingWidgets = value; 
	}
	
	public void setPendingAlerts(int value) {
		if (pendingAlerts != value)
			pendingAlerts = value; 
	}	

	public void setPendingUpdates(int value) {
		if (pendingUpdates != value)
			pendingUpdates = value; 
	}
	
	public int getPendingWidgets() {
		return pendingWidgets;
	}
	
	public int getPendingAlerts() {
		return pendingAlerts;
	}

	public int getPendingUpdates() {
		return pendingUpdates;
	}
	
	@Override
	public File getCacheDir() {
		// Caches live under StorageUtil's storage directory rather than the platform cache
		// directory; getDiskCache and clearCaches both build on this path.
		return new File(StorageUtil.getStorageDir(this), "cache");
	}
	
	/**
	 * Synchronized so concurrent first calls create and init only one loader.
	 */
	public synchronized ImageLoader getImageLoader() {
		if (imageLoader == null)
			imageLoader = createImageLoader(this);

		return imageLoader;
	}
	
	public DiskCache getDiskCache() {
		if (diskCache == null)
			diskCache = new DiskCache(getCacheDir());
		return diskCache;
	}
	
	public IPhoneContactOperations getContactOperations() {
		if (contactOperations == null)
			contactOperations = (IPhoneContactOperations) new ContactOperationsFactory().create();
		return contactOperations;
	}
	
	private String getStorageFileName() {
		final char[] chars = new char[] { 'e', 'v', '.', 'd', 'a', 't' };
		return new String(chars);
	}
	
	/**
	 * Refreshes widgets with code 12, then prunes the files and common subdirectories of the cache
	 * directory.
	 */
	public void clearCaches() {
		WidgetProvider4_1.updateWidgets(this, 12);
		
		File cacheDir = getCacheDir();
		FileCleaner.clean(new File(cacheDir, "files"), 30, null);
		FileCleaner.clean(new File(cacheDir, "common"), 20, null);
	}
	
	public boolean hasPendingItems() {
		return pendingQueue != null && pendingQueue.settings.size() != 0;
	}
	
	/**
	 * Builds the AES/CBC secure store from a user id and key kept in preferences. A missing "frnh"
	 * id is derived from the device id and shortened through its hash when hashing gives a result;
	 * a missing "frno" value is replaced by new random bytes stored in encoded form. If
	 * construction throws, null is returned and the next call tries again with the same stored id
	 * and key.
	 */
	public SecureStorage getSecureStore() {
		if (secureStore == null) {
			String userId = Prefs.getString(this, "frnh", null);
			
			final String securityData = Prefs.getString(this, "frno", null);
			
			if (userId == null) {
				userId = new DeviceIdProvider().getDeviceId(this);
				final String hash = CryptoUtil.hash(userId);
				
				// substring(4, 40) keeps 36 characters and needs a hash at least 40 characters
				// long.
				if (hash != null)
					userId = hash.substring(4, 40);
				
				Prefs.putString(this, "frnh", userId);
			}
			
			byte[] deviceKey;
			
			if (securityData == null) {
				deviceKey = CryptoUtil.randomBytes();
				Prefs.putString(this, "frno", CryptoUtil.encode(deviceKey));
			} else {
				deviceKey = CryptoUtil.decode(securityData);
			}
			
			try {
				secureStore = new SecureStorage(this, getStorageFileName(),
						userId, "AES/CBC/PKCS5Padding", deviceKey, null);
			} catch (RuntimeException e) {
				System.err.print(e);
				secureStore = null;
			}
		}
		return secureStore;
	}
	
	/**
	 * Bits for notifyUpdates; they combine, so a mask of 3 requests both.
	 */
	private static final int UPDATE_WIDGETS		= 0x1;
	private static final int UPDATE_NOTIFICATIONS	= 0x2;
}
