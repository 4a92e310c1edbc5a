/*
 * Sets up process-wide state when the app starts and keeps it in static and instance fields that
 * other code reads. onCreate first checks the stored skin package and builds the location helper
 * and data store. It then calls initData, which fills in the position, client environment, screen
 * class, default image and media URLs, starts MainService and, when a session id is stored, asks
 * the server for the user's info and settings. When at least seven days have passed since the last
 * cleanup, a timer deletes old cached pictures in batches. Lazy getters hand out a shared executor
 * and image cache, and weakly held listeners are told about low memory.
 */
package com.torriren;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.torriren.global.GlobalField;
import com.torriren.http.HttpClient;
import com.torriren.http.LogicHttpTask;
import com.torriren.http.LogicalServerAdapter;
import com.torriren.logic.IFActivityCallback;
import com.torriren.logic.preference.PiaoaoPreferenceManager;
import com.torriren.service.MainService;
import com.torriren.service.database.DataStorer;
import com.torriren.service.gps.GPSSupport;
import com.torriren.service.image.GDUtils;
import com.torriren.service.image.ImageCache;
import com.torriren.ui.UI_TopFrame;
import com.torriren.util.AsyncTaskFactory;
import com.torriren.util.ImageUtil;
import com.torriren.util.PictureClear;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.geo.Point;
import com.melrirel.common.report.ClientEnv;
import com.melrirel.common.setting.PersonalSetting;
import com.melrirel.common.user.UserInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONRpcException;

/**
 * getInstance returns this instance, so static fields such as globalContext and personalSetting
 * are usable only after onCreate has run.
 */
public class PiaoaoApplication extends Application implements Thread.UncaughtExceptionHandler{

    public static boolean DEBUG = true;
    
    private ExecutorService mExecutorService;

    /**
     * Set in onCreate; getInstance kills the process if it is still null.
     */
    private static PiaoaoApplication application;
    public static Context globalContext;
    public static Context resourceContext;
    public static boolean isFirstLocation = true;
    public static Point myPosition = new Point();
    public static String nickName;
    public static String emailAccount;
    public int mapScreenWidth = 0;
    public int mapScreenHeight = 0;
    public int screenWidth =0;
    public int screenHeight = 0;

    public DataStorer ds;

    private ImageCache mImageCache;
    private UserInfo myUserInfo;

    public GPSSupport gs;

    public static PersonalSetting personalSetting;
    public UI_TopFrame mTopActivity;
    public LogicalServerAdapter ls;
    public static int cachSize = 9;

    public ActivityManager activityManager;
    
    TimerTask clearFileThread;
    private Timer clearTimer;
    /**
     * Captured once when the class loads, so every file-age check in the cleanup task measures
     * against app start, not the moment the task runs.
     */
    private static final long CURRENT_TIME = System.currentTimeMillis();
    /**
     * Milliseconds in one day; integer division by it drops partial days.
     */
    private static final long PRE_DAY = 86400000;//24*60*60*1000;
    /**
     * Path lists used by the cleanup task; each visited path is removed, so progress carries over
     * from one timer run to the next.
     */
    private ArrayList<String> tenDaysClear;
    private ArrayList<String> thirtyDaysClear;
    /**
     * Deletions in the current batch, shared across task runs and reset to 0 before a run returns,
     * so a run that finds it nonzero does nothing.
     */
    private int count = 0;
    
    @Override
    public void onCreate() {
    	super.onCreate();
		String sdk = Build.VERSION.SDK;
		// Build.VERSION.SDK is parsed as an integer; the handler is installed only below 8.
		int vrsionCode = Integer.parseInt(sdk);
		if (vrsionCode < 8) {
			Thread.setDefaultUncaughtExceptionHandler(this);
		}

        // Must be set before initData, which loads the default photo through globalContext.
        globalContext = this.getBaseContext();

        SharedPreferences spSkin = getSharedPreferences("Skin", Context.MODE_PRIVATE);
        String packageName = spSkin.getString("themePackage", "com.piaomsg");
        boolean isSkinPackageInstalled = isThisSkinPackageInstalled(packageName);
        // If the saved theme package is no longer installed, the key is removed so later reads
        // fall back to their default.
        if (!isSkinPackageInstalled) {
            SharedPreferences.Editor editor = spSkin.edit();
            editor.remove("themePackage");
            editor.commit();
        }

        resourceContext = this.getBaseContext();

        application = this;
        if (gs == null) {
            gs = new GPSSupport();
        }
        if (ds == null) {
            // The store is keyed by the uid saved in preferences at the time of launch.
            ds = new DataStorer(PiaoaoPreferenceManager.getInstance().getMyUid());
        }
        initData();

        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // clear old cached pictures at most once a week
        SharedPreferences preferences = getSharedPreferences("clear_date", MODE_PRIVATE);
        long clearDate = preferences.getLong("cleardate", 0);
        // Whole days since the last cleanup; for example, 6.9 days gives 6 and skips it, while 7
        // or more, or no stored date, starts one.
        long period = (CURRENT_TIME - clearDate)/PRE_DAY;
        if (period >= 7 || clearDate == 0) {
        	SharedPreferences.Editor editor = preferences.edit();
    		// The date is saved before any file is deleted, so the next cleanup waits seven days
    		// even if this one never finishes.
    		editor.putLong("cleardate", CURRENT_TIME);
    		editor.commit();
    		
    		tenDaysClear = PictureClear.getClears(0);
        	thirtyDaysClear = PictureClear.getClears(1);
    		
        	clearFileThread = new TimerTask() {
    			
    			@Override
    			public void run() {
    				
    				if (count != 0) {
    					return;
    				}

    				if (tenDaysClear.size() > 0) {

    					Iterator<String> tenDaysIterator = tenDaysClear.iterator();
    					
    					while (tenDaysIterator.hasNext()) {
    						String str = tenDaysIterator.next();
    						
    						File clearFile = new File(str);
    						// Deletes a file only when more than 10 whole days have passed since
    						// it was modified: 10.9 days gives 10 and the file stays, 11 gives 11
    						// and it goes. The path leaves the list either way.
    						if (clearFile.exists() && ((CURRENT_TIME - clearFile.lastModified())/PRE_DAY > 10) ) {
    							count ++;
    							clearFile.delete();
    						}
    						tenDaysIterator.remove();
    						// A run stops after 1000 deletions or at the end of the list, and the
    						// rest waits for the next tick.
    						if (count == 1000 || !tenDaysIterator.hasNext()) {
    							count = 0;
    							return;
    						}
    					}
    					
    				} else if (thirtyDaysClear.size() > 0){
    					
    					Iterator<String> thirtyDaysIterator = thirtyDaysClear.iterator();
    					
    					while (thirtyDaysIterator.hasNext()) {
    						
    						String str = thirtyDaysIterator.next();
    						
    						File clearFile = new File(str);
    						
    						if (clearFile.exists() && ((CURRENT_TIME - clearFile.lastModified())/PRE_DAY > 30) ) {
    							count ++;
    							clearFile.delete();
    						}
    						
    						thirtyDaysIterator.remove();
    						
    						if (count == 1000 || !thirtyDaysIterator.hasNext()) {
    							count = 0;
    							return;
    						}
    					}
    					
    				} else {
    					
    					// Both lists are empty, so the timer stops for good.
    					clearTimer.cancel();
    				}
    			}
    		};

    		clearTimer = new Timer();
    		// First run after one minute, then every two minutes.
    		clearTimer.schedule(clearFileThread, 1*60*1000, 2*60*1000);
        }
	}

    private boolean isThisSkinPackageInstalled(String packageName) {
        boolean flag = false;
        PackageManager pm = this.getPackageManager();
        // Scans every installed package and returns true on the first exact name match.
        List<PackageInfo> l = pm.getInstalledPackages(0);
        for (PackageInfo info : l) {
            if (info.packageName.equals(packageName)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    private void initData() {
        myPosition = getPosition();
        // getPosition returns null when neither the GPS nor the network provider is enabled, or
        // when the helper has no position.
        if (myPosition == null) {
        	int [] lastLocation = PiaoaoPreferenceManager.getInstance().getLastLocationParams();
        	// A -1 in either slot means no stored location, so a fixed default point is used;
        	// otherwise stored index 1 is passed first and index 0 second.
        	if (lastLocation[0] == -1 || lastLocation[1] == -1) {
        		myPosition = new Point(116397625, 39909221);
        	} else {
        		myPosition = new Point(lastLocation[1], lastLocation[0]);
        	}
        }

        GlobalField.clientEnv = new ClientEnv();
        GlobalField.clientEnv.setChannel( getResources().getString(R.string.channel_type));
        GlobalField.clientEnv.setClientType( getResources().getString(R.string.client_type));
        GlobalField.clientEnv.setClientVer( getResources().getString(R.string.version));
        GlobalField.clientEnv.setImei( ((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).getDeviceId());
        GlobalField.clientEnv.setLocale( Locale.getDefault().toString());
        GlobalField.clientEnv.setTimeZone( TimeZone.getDefault().toString());
        GlobalField.clientEnv.setDistrict( "008641");
        ls = new LogicalServerAdapter();

        if (personalSetting == null) {
            personalSetting = new PersonalSetting();
        }
        
        screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        
        // Any side above 480 marks a big screen.
        if (screenHeight>480||screenWidth>480) {
        	GlobalField.isBigScreen = true;
        	if (screenHeight == 800 && screenWidth == 480) {
        		GlobalField.screenAttitude = 3;
        		
    		} 
        	// This else pairs only with the 854 check, so 854x480 gets 4 and every other big
        	// screen ends up with 3, including 800x480 set just above.
        	if (screenHeight == 854 && screenWidth == 480) {
        		GlobalField.screenAttitude = 4;
        		
    		} else {
    			
    			GlobalField.screenAttitude = 3;
    		}
		} else {
			// Small screens: a height of exactly 480, as in 480x320, gives 2; anything else, such
			// as 320x240, gives 1.
			if (screenHeight == 480) {
				GlobalField.screenAttitude = 2;
			} else {
				GlobalField.screenAttitude = 1;
			}
			
		}
        
        GDUtils.init();
        AsyncTaskFactory.getInstance();
        // Started on every launch, whether or not a session exists.
        Intent locationService = new Intent(this, MainService.class);
        this.startService(locationService);

        GlobalField.sessionID = PiaoaoPreferenceManager.getInstance().getSessionID();
        // default image
        GlobalField.defaultPhoto = ImageUtil.rotateAndFrame(((BitmapDrawable) globalContext.getResources().
                getDrawable(R.drawable.default_pic)).
                getBitmap());
        GlobalField.imageDownloadBaseURL = PiaoaoPreferenceManager.getInstance().getImageDownloadUrl();
        GlobalField.imageUploadBaseURL = PiaoaoPreferenceManager.getInstance().getImageUploadUrl();
        GlobalField.voiceDownloadBaseURL = PiaoaoPreferenceManager.getInstance().getVoiceDownloadUrl();
        GlobalField.voiceUploadBaseURL = PiaoaoPreferenceManager.getInstance().getVoiceUploadUrl();

        // An empty stored session id skips the timer and both server requests.
        if (!"".equals(GlobalField.sessionID)) {
        	
            // startService above returns before the service is created, so the instance can still
            // be null here.
            if (MainService.getInstance() != null) {
                MainService.getInstance().startTimer();
            }

            // Both requests below share this one client.
            final HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
            ls.getUserInfo(PiaoaoPreferenceManager.getInstance().getUid(), new IFActivityCallback() {

                @Override
                public void onRefresh(LogicHttpTask invocation, Object retval) {
                    // Only the login flag is recorded; failures go to empty handlers and leave
                    // isLogin unchanged.
                    GlobalField.isLogin = true;
                }

                @Override
                public void onException(LogicHttpTask invocation, PiaoException e) {
                }

                @Override
                public void onException(LogicHttpTask invocation, JSONRpcException e) {
                }

                @Override
                public void onException(LogicHttpTask invocation, Throwable e) {
                }
            }, httpClient);

            ls.getPersonalSetting(PiaoaoPreferenceManager.getInstance().getUid(), new IFActivityCallback() {

                @Override
                public void onRefresh(LogicHttpTask invocation, Object retval) {
                    // Replaces the default PersonalSetting created earlier; if any exception
                    // occurs, the default stays.
                    personalSetting = (PersonalSetting) retval;
                }

                @Override
                public void onException(LogicHttpTask invocation, PiaoException e) {
                }

                @Override
                public void onException(LogicHttpTask invocation, JSONRpcException e) {
                }

                @Override
                public void onException(LogicHttpTask invocation, Throwable e) {
                }
            }, httpClient);
        }
    }

    public static PiaoaoApplication getInstance() {
        if (application == null) {
            // With no instance, onCreate has not run in this process, and the process ends itself
            // rather than hand out an unset application.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        return application;
    }
    public static Activity currentActivity=null;
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Asks the ActivityManager to restart this package; this runs only on platforms below SDK
        // 8, where the handler was installed.
        activityManager.restartPackage(getPackageName());
    	
    }
    
    @Override
    public void onTerminate() {
    	super.onTerminate();
    	if (clearTimer != null) {
    		clearTimer.cancel();
		}
    	// GPSSupport listens for the whole run of the app: it stops with it.
    	((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(gs);
    }

    public void setMyPosition(Point point) {
        // Updates the shared static position and saves it, so initData can fall back to it on the
        // next launch.
        myPosition = point;
        PiaoaoPreferenceManager.getInstance().saveLocation(point);
    }

    public Point getPosition() {
        Point p = null;
        boolean Locatable = checkNetworkOrGps();
        if (Locatable) {
            p = gs.getLatestDevicePosition();
        }
        return p;

    }

    private boolean checkNetworkOrGps() {
    	LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

    /**
     * 得到我的uid
     *
     * @return
     */
    public long getUserId_2() {
        // Uses the uid of the loaded user info when present, otherwise the uid stored in
        // preferences.
        if (GlobalField.myUserInfo != null) {
            return GlobalField.myUserInfo.uid.longValue();
        } else {
            return PiaoaoPreferenceManager.getInstance().getUid();
        }
    }

    public ExecutorService getExecutor() {
        if (mExecutorService == null) {
            // Created on the first call and reused afterwards; its single worker thread runs
            // submitted tasks one at a time, in submission order.
            mExecutorService = Executors.newSingleThreadScheduledExecutor();
        }
        return mExecutorService;
    }

    public ImageCache getImageCache() {
        if (mImageCache == null) {
            // Created on the first call and reused afterwards.
            mImageCache = new ImageCache(this);
        }
        return mImageCache;
    }

    public Class<?> getHomeActivityClass() {
        return null;
    }

    public Intent getMainApplicationIntent() {
        return null;
    }

    /**
     * Weak references, so a registration never keeps a listener alive; cleared entries are pruned
     * in unregister and onLowMemory.
     */
    private ArrayList<WeakReference<OnLowMemoryListener>> mLowMemoryListeners = new ArrayList<WeakReference<OnLowMemoryListener>>();

    public interface OnLowMemoryListener {

        /**
         * Callback to notify a low memory warning.
         */
        void onLowMemoryReceived();
    }

    public void registerOnLowMemoryListener(OnLowMemoryListener listener) {
        if (listener != null) {
            // Duplicates are not checked, so one listener can be registered more than once.
            mLowMemoryListeners.add(new WeakReference<OnLowMemoryListener>(listener));

        }
    }

    public void unregisterOnLowMemoryListener(OnLowMemoryListener listener) {
        if (listener != null) {
            int i = 0;
            while (i < mLowMemoryListeners.size()) {
                final OnLowMemoryListener l = mLowMemoryListeners.get(i).get();
                // Removes every entry for this listener, matched by identity, along with any
                // cleared references; i advances only when nothing was removed, because a removal
                // shifts the next entry into slot i.
                if (l == null || l == listener) {
                    mLowMemoryListeners.remove(i);
                } else {
                    i++;
                }
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        int i = 0;
        while (i < mLowMemoryListeners.size()) {
            final OnLowMemoryListener listener = mLowMemoryListeners.get(i).get();
            // A cleared reference is dropped without advancing i, so the entry that shifts into
            // its slot is still visited.
            if (listener == null) {
                mLowMemoryListeners.remove(i);
            } else {
                // Live listeners are called in registration order on the thread that delivers
                // onLowMemory.
                listener.onLowMemoryReceived();
                i++;
            }
        }
    }

}
