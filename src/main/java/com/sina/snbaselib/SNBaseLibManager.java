/*
 * Process-wide singleton that holds the application context, config, debug flag, a handler and
 * server time for the library. init must run before getContext returns non-null; NetworkUtil and
 * the location getters rely on it. The location helper is created lazily on the first latitude or
 * longitude request, which starts updates, and the getters return 0.0 until the listener has
 * stored a fix.
 */
package com.sina.snbaselib;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.sina.snbaselib.base.Constants;
import com.sina.snbaselib.config.SNBaseConfig;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * DESC:SNLib初始化管理类
 */
public class SNBaseLibManager {

	public static final String TAG = "SNBaseLib";
	
	/**
	 * The JVM loads Holder once, on the first getInstance call, so exactly one instance is created
	 * even when calls are concurrent.
	 */
	private static class Holder {
		private static SNBaseLibManager instance = new SNBaseLibManager();
	}
	
	//全局的Application
	private Application application;
	private Context context;
	private SNBaseConfig snBaseConfig;
	//全局的Handler
	private Handler sHandler = null;
	//SNBaseLib服务器时间
	private ServerTimeUtil sTimeUtil = new ServerTimeUtil(); 
	
	/**
	 * Callers must pair each increment with a decrement. isBackGround treats exactly 0 as
	 * background, so an unmatched decrement to -1 reads as foreground.
	 */
	private AtomicInteger activityCount = new AtomicInteger(0);
	
	public static SNBaseLibManager getInstance() {
		return Holder.instance;
	}
	
	public void incrementActivityCount() {
		activityCount.incrementAndGet();
	}
	
	public void decrementActivityCount() {
		activityCount.decrementAndGet();
	}
	
	public boolean isBackGround() {
		return activityCount.get() == 0;
	}
	
	/**
	 * Acts only on API 23 and lower, and only when the watchdog is alive.
	 */
	public void closeFinalizerWatchdogDaemon() {
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M
                && WatchDogKiller.checkWatchDogAlive()) {
            WatchDogKiller.stopWatchDog();
        }
    }
	
	/**
	 * 初始化SNLib
	 * @param context Context对象
	 * @param isDebug  是否是调试模式
	 */
	public void init(Context context, boolean isDebug) {
		// Keeps the application context even when an Activity is passed; application is set only
		// when the argument itself is an Application.
		this.context = context.getApplicationContext();
		if (context instanceof Application) {
			this.application = (Application) context;
		}
		// The Handler binds to the calling thread's Looper, so init must run on a thread that has
		// one.
		sHandler = new Handler();
		
		Constants.DEBUG = isDebug;
	}

	/**
	 * 设置SNLib config配置项
	 */
	public void setConfig(SNBaseConfig config, boolean isDebug){
		this.snBaseConfig = config;
		// init and setConfig write the same global DEBUG flag, and the later call wins.
		Constants.DEBUG = isDebug;
	}

	public boolean debug() {
		return Constants.DEBUG;
	}
	
	/**
	 *	获取config配置项
	 */
	public SNBaseConfig getConfig(){
		return snBaseConfig;
	}
	
	/**
	 * 获取Context对象
	 */
	public Context getContext() {
		return context;
	}
	
	/**
	 * 获取全局的Handler
	 */
	public Handler getHandler() {
		return sHandler;
	}
	
	/**
	 * 重新更新SNBaseLib运行过程中使用到的服务器时间
	 */
	public void refreshServerTime() {
		sTimeUtil.refresh();
	}
	
	/**
	 * SNBaseLib运行过程中使用的服务器时间
	 * 
	 * @return 返回运行过程中使用的服务器时间
	 */
	public long getServerTime() {
		return sTimeUtil.getServerTime();
	}
	
	private volatile LBSUtil mLbsUtil;
	private final Object lbsLock = new Object();

	/**
	 * Double-checked locking on the volatile field creates one LBSUtil. If init has not run,
	 * context is null and the LBSUtil constructor throws.
	 */
	public double getLatitude() {
		if (mLbsUtil == null) {
			synchronized (lbsLock) {
				if (mLbsUtil == null) {
					mLbsUtil = new LBSUtil(context);
				}
			}
		}
		return mLbsUtil.getLatitude();
	}

	/**
	 * Uses the same lazily created helper as getLatitude, so whichever getter runs first starts
	 * updates.
	 */
	public double getLongitude() {
		if (mLbsUtil == null) {
			synchronized (lbsLock) {
				if (mLbsUtil == null) {
					mLbsUtil = new LBSUtil(context);
				}
			}
		}
		return mLbsUtil.getLongitude();
	}
}
