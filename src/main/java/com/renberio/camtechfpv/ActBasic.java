/*
 * Base activity that inflates a layout with four tab containers and a background layer. Prompt and
 * loading overlays are added to that background layer. It applies the saved locale, measures the
 * screen, tracks location and storage permission states, and turns push extras from the launching
 * intent into a pending payload for PushHelper. The preference keys match the ones
 * MyFirebaseMessagingService writes. Subclasses hook in through onLayoutReady,
 * onScreenMetricsChanged, onOrientationFlip and onResumeInit, which are empty here and called at
 * fixed points in the lifecycle.
 */
package com.renberio.camtechfpv;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lcfld.trbfpv.R;
import com.renberio.camtechfpv.myview.lxLoadView;
import com.renberio.camtechfpv.myview.lxPromitView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.PushHelper;
import unnamed.PrefHelper;
import unnamed.AndroidUtils;
import unnamed.ViewUtils;
import unnamed.WindowHelper;

public class ActBasic extends AppCompatActivity
{
	public static final String TAG = "ActBasic";
	public static final int REQUEST_LOCATION_PERMISSION = 100;
	public static final int REQUEST_STORAGE_PERMISSION = 101;
	public static final int REQUEST_CODE_OTHER = 1000;
	public static SimpleDateFormat DATE_FORMAT_DAY = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
	public static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HHmmssSSS", Locale.ENGLISH);
	public static SimpleDateFormat DATE_TIME_COMPACT_FORMAT = new SimpleDateFormat("yyyyMMddHHmmssSS", Locale.ENGLISH);
	public static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
	
	public int getLocationPermissionState()
	{
		return locationPermissionState;
	}
	
	/**
	 * Permission states: 1 means granted, 0 means not granted, and -1 means refused with no
	 * further system dialog. The request methods and onRequestPermissionsResult set them.
	 */
	public int locationPermissionState = 0;
	public int storagePermissionState = 0;
	public ViewGroup backgroundView = null;
	/**
	 * Last display rotation the orientation listener saw. It starts at 0 (Surface.ROTATION_0), so
	 * the first rotation away from natural orientation counts as a change.
	 */
	public int lastRotation = 0;
	public OrientationEventListener orientationListener = null;
	
	/**
	 * Maps tab indexes 0 to 3 to their containers and is filled in onCreate. getViewGroup returns
	 * null for any other index.
	 */
	final public Map<Integer, ViewGroup> viewGroups = new HashMap<>();
	
	public float getDensity()
	{
		return density;
	}
	
	public float getSizeUnit()
	{
		return sizeUnit;
	}
	
	public lxLoadView getLoadView()
	{
		return loadView;
	}
	
	public lxPromitView getPromptView()
	{
		return promptView;
	}
	
	public ViewGroup getViewGroup(Integer tabIndex)
	{
		return viewGroups.get(tabIndex);
	}
	
	public float getScreenWidth() {
		return screenWidth;
	}
	
	public float getScreenHeight() {
		return screenHeight;
	}
	
	public int getStoragePermissionState()
	{
		return storagePermissionState;
	}
	
	public lxLoadView loadView = null;
	public lxPromitView promptView = null;
	/**
	 * When false, a back press finishes the activity at once. When true, a press more than 2000 ms
	 * after the last recorded press shows a toast and records the time. Example: a press at 5000
	 * ms with lastBackPressTime at 0 shows the toast; a second press at 6500 ms is only 1500 ms
	 * later, so the activity finishes.
	 */
	public boolean exitPending = false;
	public long lastBackPressTime = 0L;
	
	public boolean isTablet = false;
	public float density = 0f;
	public float screenWidth = 0f;
	public float screenHeight = 0f;
	/**
	 * One fiftieth of the shorter screen side in pixels. Example: on a 1080x2340 screen, 1080 / 50
	 * = 21.6.
	 */
	public float sizeUnit = 0f;
	
	public String eInput = "";
	
	/**
	 * Needs promptView, which onCreate creates. Tapping Ok opens the app's notification settings
	 * page. On Android O and later the package goes in the platform's standard package extra;
	 * older versions read "app_package" and "app_uid".
	 */
	public final void showNotificationPermissionPrompt(@Nullable final Context aContext)
	{
		if (null == aContext)
			return;

		promptView.showInfo(getString(R.string.promitview_title), getString(R.string.ntfPermissionRqTip), getString(R.string.promitview_cancel), getString(R.string.gotoSystemSetting),
			-1L, new lxPromitView.Listener()
			{
				@Override
				public void onShow(lxPromitView prompt, TextView txtPrompt)
				{

				}

				@Override
				public void onResult(lxPromitView prompt, lxPromitView.Result result)
				{
					if (result == lxPromitView.Result.Ok)
					{
						prompt.hide();

						String pkName = aContext.getApplicationContext().getPackageName();
						int uid = aContext.getApplicationInfo().uid;

						Intent intent = new Intent();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
						{
							intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
							intent.putExtra("android.provider.extra.APP_PACKAGE", pkName);
						}
						else
						{
							intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
							intent.putExtra("app_package", pkName);
							intent.putExtra("app_uid", uid);
						}

						ActBasic.this.startActivity(intent);
					}
				}
			});
	}
	
	/**
	 * Returns whether notifications are enabled. The settings prompt appears only when they are
	 * disabled and showPermissionPrompt is true.
	 */
	public boolean checkNotificationEnabled(@Nullable final Context aContext, boolean showPermissionPrompt)
	{
		if (null == aContext)
			return false;

		final boolean isEnabled = NotificationManagerCompat.from(aContext.getApplicationContext()).areNotificationsEnabled();
		if (!isEnabled && showPermissionPrompt)
			showNotificationPermissionPrompt(aContext);

		return isEnabled;
	}
	
	public final void handleExitApp()
	{
		long currentTime = System.currentTimeMillis();
		new StringBuilder().append("lgExitApp: ").append(currentTime - lastBackPressTime > 2000);
		
		if (exitPending && System.currentTimeMillis() - lastBackPressTime > 2000)
		{
			lastBackPressTime = System.currentTimeMillis();
			ViewUtils.showToast(this, getString(R.string.ShowMsg_DClickExit));
		}
		else
		{
			ViewUtils.cancelToast();
			finish();
		}
	}
	
	public void applyLanguage()
	{
		WindowHelper.applyLocale(this);
	}
	
	/**
	 * Reads metrics from the current display and stretches both overlays to the full screen. It
	 * then enables the orientation listener only in landscape, so flips between the two landscape
	 * rotations reach onOrientationFlip. It dereferences orientationListener, so it must run after
	 * onCreate creates it.
	 */
	public final void updateScreenMetrics()
	{
		isTablet = ViewUtils.isTablet(this);
		density = ViewUtils.getScreenDensity(this);
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		sizeUnit = Math.min(metrics.widthPixels, metrics.heightPixels) * (1f / 50);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		
		AndroidUtils.setFrameLayoutMargins(0, 0, screenWidth, screenHeight, promptView);
		AndroidUtils.setFrameLayoutMargins(0, 0, screenWidth, screenHeight, loadView);
		boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		
		if (isPortrait)
			logPortraitSize(screenWidth, screenHeight);
		else
			logLandscapeSize(screenWidth, screenHeight);
		
		if (isPortrait)
			orientationListener.disable();
		else if (orientationListener.canDetectOrientation())
			orientationListener.enable();
	}
	
	public final void logLandscapeSize(float width, float height)
	{
		AppLog.info(TAG, "横屏 WxH:%.0fx%.0f", width, height);
	}
	
	public final void logPortraitSize(float width, float height)
	{
		AppLog.info(TAG, "竖屏 WxH:%.0fx%.0f", width, height);
	}
	
	public void onLayoutReady()
	{
	}
	
	public void onScreenMetricsChanged(float width, float height)
	{
	}
	
	public void onOrientationFlip(boolean isReverse)
	{
	}
	
	public void onResumeInit()
	{
	}
	
	public void setAppLocale(Locale locale)
	{
		if (locale == null)
			return;
		
		// The locale is saved before it is applied, so attachBaseContext in later activities picks
		// up the same locale.
		WindowHelper.saveLocale(this, locale);
		applyLanguage();
	}
	
	public void setAppLocaleAndRecreate(Locale locale, boolean recreate)
	{
		if (locale == null)
			return;
		
		WindowHelper.saveLocale(this, locale);
		applyLanguage();
		
		// recreate rebuilds the activity so views already inflated show strings in the new locale.
		// Without it, only text resolved later changes.
		if (recreate)
			recreate();
		
	}
	
	@Override
	public void attachBaseContext(Context newBase)
	{
		// Wraps the base context in the saved locale before any resource is resolved, so the first
		// inflation is already in that language.
		super.attachBaseContext(WindowHelper.applyLocale(newBase));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0)
		{
			for (Fragment fragment : getSupportFragmentManager().getFragments())
			{
				// Forwards every result to each attached fragment, whatever its request code.
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{
		handleExitApp();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// The language is reapplied before measuring, and the subclass hook gets the new sizes
		// before super handles the change.
		applyLanguage();
		updateScreenMetrics();
		onScreenMetricsChanged(screenWidth, screenHeight);
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Registers this activity with the application. onDestroy removes it again.
		lxApplication.getInstance().addActivity(this);
		setContentView(R.layout.act_basic);
		applyLanguage();
		lxApplication.onAppReady();
		
		viewGroups.clear();
		viewGroups.put(0, findViewById(R.id.act_main0_view));
		viewGroups.put(1, findViewById(R.id.act_main1_view));
		viewGroups.put(2, findViewById(R.id.act_main2_view));
		viewGroups.put(3, findViewById(R.id.act_main3_view));
		backgroundView = findViewById(R.id.act_bg_view);
		backgroundView.setVisibility(View.VISIBLE);
		
		// The overlays are added after the tab containers exist, so as later children of the
		// background view they draw above its other content.
		if (backgroundView != null)
		{
			promptView = new lxPromitView(this);
			backgroundView.addView(promptView);
			loadView = new lxLoadView(this);
			backgroundView.addView(loadView);
		}
		
		// Compares the display's rotation rather than the raw sensor angle, so small tilts produce
		// nothing. Only 90 and 270 are reported, with true for 270.
		orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL)
		{
			@Override
			public void onOrientationChanged(int orientation)
			{
				WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
				Display display = windowManager.getDefaultDisplay();
				int rotation = display.getRotation();
				
				if (lastRotation == rotation)
					return;
				
				lastRotation = rotation;
				if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
				{
					boolean isSensorLandscape = rotation == Surface.ROTATION_270;
					onOrientationFlip(isSensorLandscape);
				}
			}
		};
		
		// The listener stays off until updateScreenMetrics finds a landscape configuration.
		orientationListener.disable();
		// With isAskUser false, checkPermission only reads the current state and never returns -1,
		// so no dialog or prompt appears here.
		requestLocationPermission(false);
		requestStoragePermission(false);
		updateScreenMetrics();
		onLayoutReady();
		onScreenMetricsChanged(screenWidth, screenHeight);
		AppLog.info(TAG, "onCreate");
	}
	
	@Override
	public void onDestroy()
	{
		// Disabling the listener stops its sensor updates before the activity goes away.
		orientationListener.disable();
		ViewUtils.cancelToast();
		lxApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		if (intent != null)
			setIntent(intent);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// On the first granted entry the state for this request code becomes 1. Denials leave the
		// state at what checkPermission returned.
		for (int i = 0; i < permissions.length; i++)
		{
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
			{
				if (requestCode == REQUEST_LOCATION_PERMISSION)
					locationPermissionState = 1;
				else if (requestCode == REQUEST_STORAGE_PERMISSION)
					storagePermissionState = 1;
				break;
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The subclass hook runs before the push extras are read.
		onResumeInit();
		Locale.SIMPLIFIED_CHINESE.getLanguage();
		Locale.CHINESE.getLanguage();
		Locale.TRADITIONAL_CHINESE.getCountry();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			Set<String> keys = bundle.keySet();
			for (String key : keys)
			{
				Object obj = bundle.get(key);
				new StringBuilder().append("Push-> ").append(key).append(": ").append(obj);
			}
			bundle.getString("collapse_key");
			String pushMessageId = bundle.getString("google.message_id");
			String pushMsg = bundle.getString("msg");
			String lastMessageId = (String) PrefHelper.get(ActBasic.this, "message_id", "");
			
			// A message id is handled only once: the id is compared with the last one stored under
			// "message_id". Resuming again with the same intent finds an equal id and skips this
			// block.
			if (!TextUtils.isEmpty(pushMessageId) && !pushMessageId.equals(lastMessageId))
			{
				PrefHelper.put(ActBasic.this, "message_id", pushMessageId);
				if (!TextUtils.isEmpty(pushMsg))
				{
					try
					{
						// {"display_type":"notification","extra":{"transmission":""},"msg_id":""}
						JSONObject json = new JSONObject();
						json.put("transmission", pushMsg);
						
						JSONObject jsonRoot = new JSONObject();
						jsonRoot.put("display_type", "notification");
						jsonRoot.put("extra", json);
						jsonRoot.put("msg_id", pushMessageId);
						
						PrefHelper.put(ActBasic.this, "eNotificationMsgInFoKey", jsonRoot.toString());
						PrefHelper.put(ActBasic.this, "eIsDcMsgInFoKey", true);
					}
					catch (Exception e)
					{
					}

					// When the message contains a URL, the first one is opened in a browser and
					// the pending flag is cleared, so PushHelper does not also receive this
					// payload.
					List<String> msgList = ViewUtils.extractUrls(pushMsg);
					if (msgList != null && msgList.size() > 0)
					{
						PrefHelper.put(ActBasic.this, "eIsDcMsgInFoKey", false);
						ViewUtils.openWebUrl(ActBasic.this, msgList.get(0));
					}
				}
			}
		}
		
		Object obj = PrefHelper.get(ActBasic.this, "eIsDcMsgInFoKey", false);
		if ((obj instanceof Boolean) && (Boolean) obj)
		{
			// The flag is cleared before the payload is handled, so a stored payload reaches
			// PushHelper once, even if the activity resumes again.
			PrefHelper.put(ActBasic.this, "eIsDcMsgInFoKey", false);
			String notificationMsgInfo = (String) PrefHelper.get(ActBasic.this, "eNotificationMsgInFoKey", "");
			PushHelper.handlePushMessage(this, notificationMsgInfo);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart()
	{
		applyLanguage();
		super.onStart();
	}

	/**
	 * Returns 1 when granted. Otherwise it returns 0, unless isAskUser is set, the permission was
	 * asked for before and no rationale is due (a refusal for good), in which case it returns -1
	 * with no request made. The system dialog is requested on the first ask or when a rationale is
	 * due, and its answer arrives in onRequestPermissionsResult under the given request code.
	 */
	public int checkPermission(String aPermission, int aRequestCode, boolean isAskUser)
	{
		int permState = 0;
		if (ContextCompat.checkSelfPermission(this, aPermission) == PackageManager.PERMISSION_GRANTED)
		{
			permState = 1;
		}
		else
		{
			AppLog.warn(TAG, "RequestPower: 没有权限，%s用户申请权限", (isAskUser ? "向" : "不向"));
			if (isAskUser)
			{
				// "XXH-" + permission holds 1 once asked, the same record MainActivity keeps.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, aPermission) || (Integer) PrefHelper.get(this, "XXH-" + aPermission, 0) == 0)
				{
					// Example: on the first ask the stored value is 0, so the dialog is shown and
					// 1 is stored. After a plain refusal a rationale is due, so the dialog is
					// shown again. After a refusal with no rationale due, the stored 1 makes the
					// result -1.
					PrefHelper.put(this, "XXH-" + aPermission, 1);
					ActivityCompat.requestPermissions(this, new String[]{aPermission}, aRequestCode);
				} 
				else 
				{
					permState = -1;
				}
			}
		}
		
		return permState;
	}
	
	public int requestLocationPermission(boolean isAskUser)
	{
		// A result of -1 is possible only when isAskUser is true. In that case a prompt offers to
		// open the app's permission settings.
		locationPermissionState = checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_LOCATION_PERMISSION, isAskUser);
		if (locationPermissionState == -1)
		{
			promptView.showInfo(getString(R.string.promitview_title), getString(R.string.lcPermissionWiFiRqTip), getString(R.string.promitview_cancel), getString(R.string.gotoSystemSetting),
				-1L, new lxPromitView.Listener()
				{
					@Override
					public void onShow(lxPromitView prompt, TextView txtPrompt)
					{

					}

					@Override
					public void onResult(lxPromitView prompt, lxPromitView.Result result)
					{
						if (result == lxPromitView.Result.Ok)
						{
							prompt.hide();
							ViewUtils.openPermissionSettings(ActBasic.this);
						}
					}
				});
		}

		return locationPermissionState;
	}
		
	public int requestStoragePermission(boolean isAskUser)
	{
		// Same flow as the location request, for storage write access and with its own prompt
		// text.
		storagePermissionState = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_STORAGE_PERMISSION, isAskUser);
		if (storagePermissionState == -1)
		{
			promptView.showInfo(getString(R.string.promitview_title), getString(R.string.rwPermissionRqTip), getString(R.string.promitview_cancel), getString(R.string.gotoSystemSetting),
				-1L, new lxPromitView.Listener()
				{
					@Override
					public void onShow(lxPromitView prompt, TextView txtPrompt)
					{

					}

					@Override
					public void onResult(lxPromitView prompt, lxPromitView.Result result)
					{
						if (result == lxPromitView.Result.Ok)
						{
							prompt.hide();
							ViewUtils.openPermissionSettings(ActBasic.this);
						}
					}
				});
		}
		
		return storagePermissionState;
	}
}
