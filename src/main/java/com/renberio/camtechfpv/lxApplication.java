/*
 * Process-wide application object whose onCreate stores the static instance and the screen's
 * longer and shorter sides. It then starts the native SDK and SdkManager, loads the UI sounds,
 * initialises Fresco and begins push registration. Push registration fetches the Firebase
 * messaging token asynchronously, saves it through CloudApi and hands a PushInfo to an
 * UploadThread, which calls uploadToken every ten seconds until the server answers with code 0.
 * Static fields such as instance, soundPool and soundIds hold usable values only after onCreate
 * has run. It also tracks registered activities so exitApp can finish them and kill the process.
 */
package com.renberio.camtechfpv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.example.sdk.UAVSDK;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lcfld.trbfpv.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import unnamed.FrescoConfig;
import unnamed.SdkManager;
import unnamed.PrefHelper;
import unnamed.CloudApi;
import unnamed.WindowHelper;

public class lxApplication extends Application {
	public static final String APP_NAME = "TRB FPV";
	public static final String UM_APP_KEY = "UM_APP_KEY_PLACEHOLDER";
	public static final String UM_SECRET_KEY = "UM_SECRET_KEY_PLACEHOLDER";
	public static final String FCM_SECRET_KEY = "SECRET_KEY_PLACEHOLDER";
    public static final String TAG = "lxApplication";
    public static final boolean DEBUG = false;
    /**
     * Longer and shorter display side in pixels, filled in onCreate; both stay 0 until then.
     */
    public static int maxScreenSize;
	public static int minScreenSize;
	/**
	 * 声音常量
	 */
	public final static int SOUND_TAKE_PHOTO = 0, SOUND_BUTTON = 1,
			SOUND_BTN_MIDDLE = 2, SOUND_RECORD_START = 3, SOUND_RECORD_STOP = 4;
	public static lxApplication instance;
	public static SimpleDateFormat fileDateFormat = new SimpleDateFormat(
			"yyyyMMdd-HHmmss.SSS", Locale.ENGLISH);
	public static SimpleDateFormat logDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
	public static SoundPool soundPool;
	public static String cachedNotificationMsg = null;
	public static String cachedDevToken = null;
	/**
	 * Activities registered through addActivity. ArrayList allows the same activity twice, and
	 * removeActivity drops only its first occurrence.
	 */
	public ArrayList<Activity> activityStack = new ArrayList<Activity>();

	public static int designWidth = 960;
	public static int designHeight = 540;
	public Handler handler;
	/**
	 * Holds the upload started by initPush, while pushUploadThread holds the one started by
	 * loadPushToken, so each kind is replaced independently through startUpload.
	 */
	public UploadThread uploadThread = null;
	public UploadThread pushUploadThread = null;
	/**
	 * Maps the SOUND_ constants to the sample IDs returned by SoundPool.load; it is filled only
	 * after soundPool is assigned.
	 */
	public static HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		maxScreenSize = Math.max(dm.widthPixels, dm.heightPixels);
		minScreenSize = Math.min(dm.widthPixels, dm.heightPixels);
		UAVSDK.getInstance().nativeCreate();
		SdkManager.getInstance().init(this);
		initSounds();
		Fresco.initialize(
				this,
				FrescoConfig.getImagePipelineConfig(this));
		initPush();
	}
    public interface UploadCallback{
		void onTokenUploaded();
	}

	/**
	 * Allows up to four sounds at once on the music stream. The map is cleared before reloading so
	 * a repeated call keeps no IDs from an earlier pool. load returns at once while decoding
	 * continues, so a play issued right after startup may not be heard.
	 */
	public void initSounds() {
		SoundPool.Builder builder = new SoundPool.Builder();
		builder.setMaxStreams(4);
		AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
		attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
		builder.setAudioAttributes(attrBuilder.build());
		soundPool = builder.build();
		soundIds.clear();
		soundIds.put(Integer.valueOf(SOUND_TAKE_PHOTO),
				Integer.valueOf(soundPool.load(this, R.raw.takephoto, 1)));
		soundIds.put(Integer.valueOf(SOUND_BUTTON),
				Integer.valueOf(soundPool.load(this, R.raw.button, 1)));
		soundIds.put(Integer.valueOf(SOUND_BTN_MIDDLE),
				Integer.valueOf(soundPool.load(this, R.raw.btn_middle, 1)));
		soundIds.put(Integer.valueOf(SOUND_RECORD_START),
				Integer.valueOf(soundPool.load(this, R.raw.recode_start, 1)));
		soundIds.put(Integer.valueOf(SOUND_RECORD_STOP),
				Integer.valueOf(soundPool.load(this, R.raw.recode_stop, 1)));
	}

	/**
	 * Unknown constants return -1 without touching soundPool, and a known one implies initSounds
	 * ran, since the map is filled after the pool exists. Otherwise it plays at full volume,
	 * priority 0 and normal rate, returning SoundPool's stream ID (0 on failure); loop 0 plays
	 * once and -1 repeats.
	 */
	static public int playSound(int nSound, int loop) {
		if (soundIds.containsKey(Integer.valueOf(nSound))) {
			int soundId = soundIds.get(nSound).intValue();
			return soundPool.play(soundId, 1, 1, 0, loop, 1);
		}
		return -1;
	}
	public static lxApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		if (null == activity) {
			return;
		}
		activityStack.remove(activity);
	}

	/**
	 * finish only requests closing each activity; the list is cleared afterwards so later calls
	 * start from empty.
	 */
	public final void finishAllActivities() {
		for (Activity activity : activityStack) {
			if (null != activity) {
				activity.finish();
			}
		}
		activityStack.clear();
	}

	public void exitApp() {
		finishAllActivities();
		// The kill happens on a separate thread after a 200 ms pause, which leaves the main thread
		// free to process the finish requests first.
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(200);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Process.killProcess(Process.myPid());
				System.exit(1);
			}
		}.start();
	}

	/**
	 * Any exception while setting up Firebase is printed and ignored, and a failed or null token
	 * result ends silently. A good token is stored and wrapped as an FCM PushInfo with the
	 * decodeString key and a null secret. It is marked rebindAfterUpload so a successful upload
	 * calls prepareHook, and it replaces any previous uploadThread.
	 */
	public final void initPush() {
		try {
			FirebaseApp.initializeApp(this);
			FirebaseMessaging.getInstance().getToken()
					.addOnCompleteListener(new OnCompleteListener<String>() {
						@Override
						public void onComplete(@NonNull Task<String> task) {
							if (!task.isSuccessful() || task.getResult() == null) {
								task.getException();
								return;
							}
							String dcToken = task.getResult();

							CloudApi.saveDevToken(lxApplication.getInstance(), PushInfo.APP_TYPE_FCM,
									dcToken);
							PushInfo push = new PushInfo(dcToken,
									PushInfo.APP_TYPE_FCM, lxApplication.decodeString(), null);
							push.rebindAfterUpload = true;
							uploadThread = startUpload(uploadThread, push);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void saveNotificationMsg(String msg) {
		PrefHelper.put(this, "eNotificationMsgInFoKey", msg);
		PrefHelper.put(this, "eIsDcMsgInFoKey", Boolean.TRUE);
	}
	/** 推送 appkey，每个值与其下标做了异或 */
	public static final int[] encodedKeyBytes=new int[]{80,77,67,64,65,77,73,75,76,76,88};
	/**
	 * Rebuilds the string by XOR-ing each entry with its index, keeping the low eight bits, and
	 * decoding the bytes with the platform default charset.
	 */
	public static String decodeString(){
		byte[] bytes = new byte[encodedKeyBytes.length];
		for (int i=0; i<encodedKeyBytes.length; ++i){
			bytes[i] = (byte)((encodedKeyBytes[i]^i) & 0xFF);
		}
		return new String(bytes);
	}
	public static void onAppReady() {
	}

	/**
	 * A null or empty argument falls back to the token stored for the UM type; if that is empty
	 * too, nothing is uploaded.
	 */
	public final void loadPushToken(String fcmToken) {
		String dcToken = fcmToken;

		if (TextUtils.isEmpty(fcmToken)) {
			dcToken = CloudApi.loadDevToken(getInstance(), PushInfo.APP_TYPE_UM);
		}

		if (!TextUtils.isEmpty(dcToken)) {
			PushInfo push = new PushInfo(dcToken, PushInfo.APP_TYPE_UM,
					UM_APP_KEY, FCM_SECRET_KEY);
			pushUploadThread = startUpload(pushUploadThread, push);
		}

	}

	/**
	 * The given thread is stopped first, then a new one is started and returned for the caller's
	 * field, so that at most one upload of each kind runs.
	 */
	public final UploadThread startUpload(UploadThread thread, PushInfo push) {
		stopThread(thread);
		thread = new UploadThread(push);
		thread.start();
		return thread;
	}

	/**
	 * Null is ignored. The flag ends the loop on its next check, and the interrupt wakes the
	 * thread from its sleep, which breaks the loop at once.
	 */
	public final void stopThread(UploadThread thread) {
		if (thread != null) {
			thread.stopRequested = true;
			thread.interrupt();
		}
	}

    /**
     * Invalid or null info returns without a request. The PushInfo passed to CloudApi.request
     * comes back as the result object. Only a response with code 0 saves the token under its type,
     * then calls prepareHook for an FCM upload marked rebindAfterUpload, then calls the callback,
     * so the callback runs on success alone.
     */
    public void uploadToken(final PushInfo pushInfo, final UploadCallback callback) {
		if (pushInfo == null || !pushInfo.isValid()) {
			return;
		}
		String uploadUrl = CloudApi.buildUploadTokenUrl(
				pushInfo.getDevToken(),
				pushInfo.getAppType(),
				pushInfo.getAppKey(),
				pushInfo.getSecretKey(),
				PushInfo.getCountryCode(getInstance()));
		CloudApi.request(uploadUrl, 15000, pushInfo,
				new CloudApi.RequestCallback() {
					@Override
					public void onResult(Object object, String respContent) {
						if (new CloudApi.Response(respContent).code == 0) {
							if (object instanceof PushInfo) {
								PushInfo push = (PushInfo) object;
								CloudApi.saveDevToken(lxApplication.getInstance(), push.getAppType(),
										push.getDevToken());
								if (push.getAppType() == PushInfo.APP_TYPE_FCM
										&& push.rebindAfterUpload) {
									lxApplication.this.prepareHook();
								}
								if (callback != null) {
									callback.onTokenUploaded();
								}
							}
						}
					}
				});
	}

	public class UploadThread extends Thread {
		public boolean stopRequested = false;
		public PushInfo pushInfo;

		public UploadThread(PushInfo pushInfo) {
			this.pushInfo = pushInfo;
		}

		@Override
		public void run() {
			if (pushInfo == null || !pushInfo.isValid()) {
				return;
			}
			// Starting from 0 makes the first pass upload at once, since now minus 0 exceeds ten
			// seconds.
			long lastUploadTime = 0;
			while (!stopRequested) {
				try {
					// Paces the loop with a 2 ms pause; an interrupt from stopThread lands here
					// and ends the loop.
					sleep(2);
				} catch (InterruptedException e) {
					break;
				}
				long now = System.currentTimeMillis();
				// Attempts are at least ten seconds apart: after an upload at time T ms, the next
				// waits until now exceeds T + 10000. An attempt does not wait for the previous
				// response.
				if (now - lastUploadTime > 10 * 1000) {
					uploadToken(pushInfo, new UploadCallback() {
						@Override
						public void onTokenUploaded() {
							// A successful upload stops this same thread, so retries end after the
							// first code 0 answer.
							lxApplication.this.stopThread(UploadThread.this);
						}
					});
					lastUploadTime = now;
				}
			}
		}
	}


	public final void prepareHook() {

	}

	public static class PushInfo {
		private static final int APP_TYPE_UM = 1;
		private static final int APP_TYPE_IOS = 2;
		private static final int APP_TYPE_FCM = 3;

		public String saveKey = null;
		public String devToken = null;
		public int appType = 0;
		public String appKey = null;
		public String secretKey = null;
		public boolean rebindAfterUpload = false;

		public PushInfo(String devToken, int appType, String appKey,
				String secretKey) {
			this.saveKey = saveKeyFor(appType);
			this.devToken = devToken;
			this.appType = appType;
			this.appKey = appKey;
			this.secretKey = secretKey;
		}

		/**
		 * Needs a non-empty token and key and a positive type; secretKey may be null, as for the
		 * FCM upload.
		 */
		public boolean isValid() {
			return !TextUtils.isEmpty(devToken) && appType > 0
					&& !TextUtils.isEmpty(appKey);
		}

		public int getAppType() {
			return appType;
		}

		public String getAppKey() {
			return appKey;
		}

		public String getSecretKey() {
			return secretKey;
		}

		public String getDevToken() {
			return devToken;
		}

		@Override
		public String toString() {
			return "PushInFo{" + "saveKey='" + saveKeyFor(appType) + '\''
					+ ", devToken='" + devToken + '\'' + ", appType=" + appType
					+ ", appkey='" + appKey + '\'' + ", secretkey='" + secretKey
					+ '\'' + '}';
		}

		/**
		 * Types 1, 2 and 3 map to fixed labels; any other type, including the default 0, gives
		 * null.
		 */
		public final String saveKeyFor(int appType) {
			String key = null;
			switch (appType) {
			case APP_TYPE_UM:
				key = "1. UM-Push";
				break;
			case APP_TYPE_IOS:
				key = "2.IOS-Push";
				break;
			case APP_TYPE_FCM:
				key = "3.FCM-Push";
				break;
			default:
				break;
			}
			return key;
		}

		public static String getCountryCode(@NonNull Context context) {
			Locale locale = WindowHelper.getLocale(context, Locale.ENGLISH);
			return countryCodeFor(context, locale);
		}

		/**
		 * Only the language decides: zh_TW gives CN, ja gives JP, fr keeps the default US, and a
		 * null locale or empty language also leaves US.
		 */
		public static String countryCodeFor(@NonNull Context context, Locale locale) {
			String country = "US";

			if (locale == null || TextUtils.isEmpty(locale.getLanguage())) {
				locale = Locale.ENGLISH;
			} else if (locale.getLanguage().startsWith("zh")) {
				country = "CN";
			} else if (locale.getLanguage().startsWith("ja")) {
				country = "JP";
			} else if (locale.getLanguage().startsWith("de")) {
				country = "DE";
			} else if (locale.getLanguage().startsWith("ko")) {
				country = "KO";
			}
			return country;
		}

	}

}
