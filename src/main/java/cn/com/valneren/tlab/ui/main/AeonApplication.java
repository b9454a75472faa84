/*
 * Keeps app-wide state for the whole process and, in the process whose name matches the literal in
 * onCreate, starts a shop-proximity check. onCreate builds the Volley queue, calls init to load
 * the API and image strings, intervals and push settings, then starts Baidu location updates. Each
 * location fix is compared with the shops stored in ShopProvider. If any shop is within distance,
 * pushNotification is set and an alarm that starts LocalPushNotificationService is scheduled;
 * otherwise the alarm is cancelled. Interval setters take seconds and store milliseconds, which
 * the getters return.
 */
package cn.com.valneren.tlab.ui.main;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.SystemClock;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.api.ShopInfo;
import cn.com.valneren.tlab.db.PushMessageProvider;
import cn.com.valneren.tlab.db.ShopProvider;
import cn.com.valneren.tlab.service.LocalPushNotificationService;
import cn.com.valneren.tlab.utils.ExtHttpClientStack;
import cn.com.valneren.tlab.utils.HttpClientHelper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;

import java.util.List;

public class AeonApplication extends FrontiaApplication {
	
	/**
	 * Stays null in any process that fails the process-name check in onCreate, so getReqQueue
	 * callers there receive null.
	 */
	private RequestQueue reqQueue;
	
	public AlertDialog alert600Dlg =null;
	
	private String apiRootURL;//API Root URL
	private String imagePath;//Image path
	
	/**
	 * Default of 300000 ms, equal to passing 300 to setConnectionServerInterval; init replaces it
	 * if the string resource parses.
	 */
	private int connectionServerInterval = 300000;
	
	private int checkLocationInterval = 300000;
	
	/**
	 * Read by the pre-API-19 repeating alarm as its period in milliseconds; the default 1200000 ms
	 * is 1200 s.
	 */
	private int localPushNotificationInterval = 1200000;
	
	private int valiNumCountDown = 120000;
	
	/**
	 * Static, so any class can read it without the Application instance; it is set at the start of
	 * onCreate in every process, before the process-name check.
	 */
	public static String CACHE_PATH ; //缓存的根目录
	
	//显示设置相关变量
	private int densityDpi;
	private String imageSuffix;
	public boolean FOR_DEBUG = true;
	
	//定位服务
	public LocationClient mLocClient;
	public MyLocationListener mMyLocationListener;
	
	//For Push messages
	private String pushChannelId;
	private String pushUserId;
	
	/**
	 * Radius in metres, because the listener compares it with the metre result of
	 * Location.distanceBetween; loaded from PushMessageProvider in init.
	 */
	private int distance;
	private String pushContent;
	private boolean pushNotification;
	
	private int couponCount = 0;
	private int campaignCount = 0;
	private int newsCount = 0;
	
	/**
	 * Non-null only while an alarm is scheduled; the listener and closePushAlarmMgr both use null
	 * as the "nothing scheduled" marker.
	 */
	public AlarmManager mLocalPushAlarmMgr;
	public PendingIntent mLocalPushPendIntent;
	
    @Override
    public void onCreate() {

        super.onCreate();
        
        //初始化百度地图SDK
        SDKInitializer.initialize(this);
        
        // Done before the early return below, so CACHE_PATH is set even when the process list is
        // unavailable.
        CACHE_PATH = getCacheDir().getAbsolutePath();
        
        String processNameString = "";  
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);  
        List<RunningAppProcessInfo> runningApps = manager.getRunningAppProcesses();  
        // Without the process list the name stays unknown, so the queue, init and location setup
        // are all skipped.
        if(runningApps == null){  
            return;  
        }  
        for(RunningAppProcessInfo procInfo : runningApps){  
            if(procInfo.pid == android.os.Process.myPid()){  
                processNameString = procInfo.processName;  
            }  
        }
        
        // init must run before startLocation, because startLocation reads checkLocationInterval as
        // the scan span and init may replace its default.
        if(processNameString.equals("cn.com.valneren.tlab")) {
	        reqQueue = Volley.newRequestQueue(this, new ExtHttpClientStack(HttpClientHelper.getHttpClient()));
	        init();
	        startLocation();
        }
    }
    
    /**
     * 开启定位服务
     */
	public void startLocation() {
		// Calling this again while a client exists does nothing; stopLocation nulls the field so a
		// later call builds a fresh client.
		if(mLocClient == null) {
			mLocClient = new LocationClient(getApplicationContext());
			mMyLocationListener = new MyLocationListener();
			mLocClient.registerLocationListener(mMyLocationListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			// The getter already holds milliseconds, e.g. a resource value of 60 becomes 60000 ms
			// between fixes.
			option.setScanSpan(this.getCheckLocationInterval());// 监测时间
			mLocClient.setLocOption(option);
			mLocClient.start();
		}
	}
	
	public void stopLocation() {
		if(mLocClient != null) {
			mLocClient.stop();
			mLocClient = null;
		}
	}
	
	
	public class MyLocationListener implements BDLocationListener 
	{
		@SuppressLint("NewApi")
		@Override
		public void onReceiveLocation(BDLocation location) 
		{
			double userLatitude = location.getLatitude();
			double userLongitude = location.getLongitude();
			float[] results = new float[1];

			boolean bShowNotification = false;
			
			// With no stored shops there is nothing to compare, so location updates stop;
			// pushNotification and any scheduled alarm are left as they are.
			int shopCount = new ShopProvider(getApplicationContext()).getCount();
			if (shopCount != 0 ) {
				AeonApplication app = (AeonApplication)getApplicationContext();
				
				List<ShopInfo> shopInfoList = new ShopProvider(getApplicationContext()).getShopList();				
				for (ShopInfo shopInfo : shopInfoList) {					
					String strLatitude = shopInfo.getLatitude();
					String strLongitude = shopInfo.getLongitude();					
					// Shops with blank coordinates are skipped; a non-blank value that is not
					// numeric makes parseDouble throw out of this callback.
					if (strLatitude == null || strLatitude.trim().length() == 0 || strLongitude == null || strLongitude.trim().length() == 0) {
						continue;
					}					
					double dLatitude = Double.parseDouble(strLatitude);
					double dLongitude = Double.parseDouble(strLongitude);					
					Location.distanceBetween(dLatitude, dLongitude, userLatitude, userLongitude, results);
					// The first shop in range ends the loop, e.g. a shop 150 m away with distance
					// 200 sets the flag and stops the search.
					if (results[0] <= app.getDistance()) {
						bShowNotification = true;
						break;
					}					
				}
				if (bShowNotification) {
						pushNotification= true; 
						// The alarm is scheduled only once while in range; later fixes in range do
						// nothing until leaving range cancels it and nulls the manager.
						if (mLocalPushAlarmMgr ==null){
							mLocalPushAlarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

							Intent intentLocalPush = new Intent(getApplicationContext(),LocalPushNotificationService.class);
							intentLocalPush.putExtra("NotificationKey", "NotificationPush");
							// Request code 0 with FLAG_UPDATE_CURRENT; the stored PendingIntent is
							// the one later passed to cancel.
							mLocalPushPendIntent = PendingIntent.getService(
									getApplicationContext(), 0, intentLocalPush,PendingIntent.FLAG_UPDATE_CURRENT);

							// Build.VERSION.SDK is the API level as a string, so it is parsed to
							// compare with 19.
							int sdkVersion = Integer.valueOf(Build.VERSION.SDK);

							// From API 19 a single exact alarm fires now. Below 19, a repeating
							// alarm starts now and repeats every localPushNotificationInterval ms.
							if (sdkVersion >= 19)
							{
								mLocalPushAlarmMgr.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),mLocalPushPendIntent);
							}
							else
							{
								mLocalPushAlarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),getLocalPushNotificationInterval(),mLocalPushPendIntent);
							}
						}
				}else{
					pushNotification= false; 
					if(mLocalPushAlarmMgr != null) {
						mLocalPushAlarmMgr.cancel(mLocalPushPendIntent);
						mLocalPushAlarmMgr = null;
					}
				}
						
				
			} else {
				stopLocation();
			}
		}
	}
	

	
	public void init() {
		apiRootURL = getString(R.string.API_ROOT_URL_STRING);
		imagePath = getString(R.string.IMAGE_PATH);
		
		// Two separate provider instances are created for the two reads.
		int distance = new PushMessageProvider(this).getDistance();
		String pushContent = new PushMessageProvider(this).getPushContent();
		
		this.distance = distance;
		this.pushContent = pushContent;
		
		// The setters run in order, so the first unparsable string stops the rest: if
		// CheckLocationInterval fails, the connection interval is already set, while the other
		// three keep their defaults. The exception is ignored.
		try {
			setConnectionServerInterval(Integer.parseInt(getString(R.string.ConnectionServerInterval)));
			setCheckLocationInterval(Integer.parseInt(getString(R.string.CheckLocationInterval)));
			setLocalPushNotificationInterval(Integer.parseInt(getString(R.string.LocalPushNotificationInterval)));
			setValiNumCountDown(Integer.parseInt(getString(R.string.ValiNumCountDown)));
		} catch (NumberFormatException ex) {
			
		}
	}
	
	public boolean isFOR_DEBUG() {
		return FOR_DEBUG;
	}

	public void setFOR_DEBUG(boolean FOR_DEBUG) {
		this.FOR_DEBUG = FOR_DEBUG;
	}

	public int getDensityDpi() {
		return densityDpi;
	}

	public void setDensityDpi(int densityDpi) {
		this.densityDpi = densityDpi;
	}

	public String getImageSuffix() {
		return this.imageSuffix;
	}

	/**
	 * Maps the screen density to a suffix, e.g. 320 gives "_xh."; any unlisted density such as 213
	 * falls back to "_h.", the same as 240.
	 */
	public void setImageSuffix(int densityDpi) {
		switch (densityDpi) {
		case 120:
			this.imageSuffix = "_l.";
			break;
		case 160:
			this.imageSuffix = "_m.";
			break;
		case 240:
			this.imageSuffix = "_h.";
			break;
		case 320:
			this.imageSuffix = "_xh.";
			break;
		case 480:
			this.imageSuffix = "_xxh.";
			break;
		default:
			this.imageSuffix = "_h.";
			break;
		}
	}			
	
	public RequestQueue getReqQueue() {
		return reqQueue;
	}

	public void setReqQueue(RequestQueue reqQueue) {
		this.reqQueue = reqQueue;
	}
	

	public AlertDialog getAlert600Dlg() {
		return alert600Dlg;
	}

	public void setAlert600Dlg(AlertDialog alert600Dlg) {
		this.alert600Dlg = alert600Dlg;
	}
	

	public String getHTTPSRootURL() {
		return apiRootURL;
	}
	
	public String getHTTPRootURL() {
		
		if (apiRootURL != null) {
			return apiRootURL.replace("https://","http://");
		} else {
			return "";
		}
		
	}
	
	public void setAPIRootURL(String apiRootURL) {
		this.apiRootURL = apiRootURL;
	}
	
	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public int getConnectionServerInterval() {
		return this.connectionServerInterval;
	}
	
	public void setConnectionServerInterval(int connectionServerInterval) {
		// Stores milliseconds, e.g. 300 becomes 300000; arguments above 2147483 overflow int. The
		// same applies to the three setters below.
		this.connectionServerInterval = connectionServerInterval * 1000;
	}
	
	public int getCheckLocationInterval() {
		return this.checkLocationInterval;
	}
	
	public void setCheckLocationInterval(int checkLocationInterval) {
		this.checkLocationInterval = checkLocationInterval * 1000;
	}
	
	public int getLocalPushNotificationInterval() {
		return this.localPushNotificationInterval;
	}
	
	public void setLocalPushNotificationInterval(int localPushNotificationInterval) {
		this.localPushNotificationInterval = localPushNotificationInterval * 1000;
	}
	
	public int getValiNumCountDown() {
		return this.valiNumCountDown;
	}
	
	public void setValiNumCountDown(int valiNumCountDown) {
		this.valiNumCountDown = valiNumCountDown * 1000;
	}

	public int getCouponCount() {
		return couponCount;
	}

	public void setCouponCount(int couponCount) {
		this.couponCount = couponCount;
	}

	public int getCampaignCount() {
		return campaignCount;
	}

	public void setCampaignCount(int campaignCount) {
		this.campaignCount = campaignCount;
	}

	public int getNewsCount() {
		return newsCount;
	}

	public void setNewsCount(int newsCount) {
		this.newsCount = newsCount;
	}

	public String getPushChannelId() {
		return pushChannelId;
	}

	public void setPushChannelId(String pushChannelId) {
		this.pushChannelId = pushChannelId;
	}

	public String getPushUserId() {
		return pushUserId;
	}

	public void setPushUserId(String pushUserId) {
		this.pushUserId = pushUserId;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getPushContent() {
		return pushContent;
	}

	public void setPushContent(String pushContent) {
		this.pushContent = pushContent;
	}

	public boolean isPushNotification() {
		return pushNotification;
	}

	public void setPushNotification(boolean pushNotification) {
		this.pushNotification = pushNotification;
	}

	/**
	 * Cancels the alarm the same way the out-of-range branch does, but leaves pushNotification
	 * unchanged; a later fix in range schedules it again.
	 */
	public void closePushAlarmMgr() {
		if(mLocalPushAlarmMgr != null) {
			mLocalPushAlarmMgr.cancel(mLocalPushPendIntent);
			mLocalPushAlarmMgr = null;
		}
	}
	
	
}
