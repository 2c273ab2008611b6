/*
 * Shows a list of media files from the launch intent in a swipeable full-screen pager, with a top
 * bar to delete, share or show details of the current file. onCreate reads the intent extras,
 * binds and sizes the views, then loads the paths into the adapter and jumps to the selected one.
 * Page swipes and deletions keep the "n/total" counter and the timestamp title in step with the
 * adapter. Deleted paths collect in deletedPaths and go back to the caller as the "DelPaths"
 * result when the user leaves by the return button or back. Sharing stores its path in
 * pendingSharePath so a fully granted REQUEST_CODE_PERMISSION result can share it again.
 */
package com.torsavik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.lcfld.trbfpv.R;
import com.renberio.camtechfpv.FileGridAdapter;
import com.renberio.camtechfpv.myview.HackyViewPager;
import com.renberio.camtechfpv.myview.lxImg;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.AndroidUtils;

public class ActPhoto extends Activity
{
	public  static final    String  TAG = "ActPhoto";

	/**
	 * Intent extra keys read in onCreate; the EXTRA_IS_LOCAL_FILE value is kept in isLocalFile.
	 */
	public  static final    String  EXTRA_CUR_SEL_ITEM = "eCurSelItem";
	public  static final    String  EXTRA_PATH_LIST = "ePathListKey";
	public  static final    String  EXTRA_HAS_BTM_BTN = "eHasBtmBtnKey";
	public  static final    String  EXTRA_IS_LOCAL_FILE = "eIsLocadFile";

	public static final int REQUEST_CODE_PERMISSION       = 1;
	/**
	 * Passed to toArray so lists come back as String arrays; a zero-length array makes toArray
	 * allocate one of the right size.
	 */
	public static final String[] EMPTY_STRINGS = new String[]{};

	public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

	public boolean hasBottomBtn = false;
	public String  curSelItem = null;
	public String[]    pathList = null;
	public boolean isLocalFile = true;

	public FrameLayout	mainView = null;
	public FrameLayout topView = null;

	public TextView    titleText = null;
	public TextView    countText = null;
	public lxImg returnBtn = null;
	public lxImg deleteBtn = null;
	public lxImg shareBtn = null;
	public lxImg fileInfoBtn = null;

	public HackyViewPager viewPager = null;
	public lgPhotoAdapter adapter = null;

	/**
	 * Paths deleted in this session, each added once, returned to the caller by
	 * returnDeletedPaths.
	 */
	public final List<String> deletedPaths = new ArrayList<>();

	public boolean permissionGranted = false;
	/**
	 * Returns true at once if already granted; otherwise, with autoRequest set, it starts the
	 * system request, whose answer arrives in onRequestPermissionsResult, and still returns false.
	 */
	public final boolean requestPermission(String aPermission, int requestCode, boolean autoRequest)
	{
		if (ContextCompat.checkSelfPermission(this, aPermission) == PackageManager.PERMISSION_GRANTED)
			return true;
		if (autoRequest)
			ActivityCompat.requestPermissions(this, new String[]{aPermission}, requestCode);
		return false;
	}

	/**
	 * Null or empty input returns false. Only permissions not yet granted are requested, so with A
	 * granted and B not, just B is requested and false is returned; true only when every one is
	 * already granted.
	 */
	public final boolean requestPermissions(String[] aPermissions, int requestCode, boolean autoRequest)
	{
		if (aPermissions == null || aPermissions.length == 0)
			return false;
		List<String> requestList = new ArrayList<>();
		for (String permission : aPermissions)
		{
			if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED)
				continue;
			requestList.add(permission);
		}
		if (requestList.size() == 0)
			return true;
		if (autoRequest)
		{
			String[] newPermissions = requestList.toArray(EMPTY_STRINGS);
			ActivityCompat.requestPermissions(this, newPermissions, requestCode);
		}
		return false;
	}

	/**
	 * Must run after setContentView, since every lookup targets act_photo; it also creates the
	 * adapter, so onCreate can fill it only after this call.
	 */
	public final void bindViews()
	{
		mainView = findViewById(R.id.ActPhotoMainView);
		topView = findViewById(R.id.ActPhotoTopView);
		countText = findViewById(R.id.ActPhotoCountText);
		titleText = findViewById(R.id.ActPhotoTitleText);

		deleteBtn = findViewById(R.id.ActPhotoDelBtn);
		deleteBtn.setStateImages(false,
				R.mipmap.deletebtn_nor,
				R.mipmap.deletebtn_sel);
		fileInfoBtn = findViewById(R.id.ActPhotoFileInFoBtn);
		fileInfoBtn.setStateImages(false,
				R.mipmap.fileinfor_nor,
				R.mipmap.fileinfor_sel);
		shareBtn = findViewById(R.id.ActPhotoShareBtn);
		shareBtn.setStateImages(false,
				R.mipmap.forwardbtn_nor,
				R.mipmap.forwardbtn_sel);

		returnBtn = findViewById(R.id.ActPhotoReturnBtn);
		returnBtn.setStateImages(false,
				R.mipmap.return_btn_nor,
				R.mipmap.return_btn_sel);

		viewPager = findViewById(R.id.ActPhotoViewPager);
		adapter = new lgPhotoAdapter(this);

		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(pageChangeListener);

		adapter.onPhotoTapListener = new lgPhotoAdapter.OnPhotoTapListener()
		{
			@Override
			public void onPhotoTap(String path)
			{
				// Tapping a photo toggles the top bar between visible and gone.
				topView.setVisibility(topView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		};

		deleteBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//delete current image
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActPhoto.this);
				alertDialog.setTitle(getString(R.string.tip_deletefile));
				// The "yes" label sits on the negative button with deleteClickListener and the
				// "no" label on the positive button with no action, so only the negative button
				// deletes.
				alertDialog.setNegativeButton(getString(R.string.tip_YesBtn), deleteClickListener);
				alertDialog.setPositiveButton(getString(R.string.tip_NoBtn), null);
				alertDialog.create().show();
			}
		});
		fileInfoBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int curPage = viewPager.getCurrentItem();
				String path = adapter.getPath(curPage);
				showFileInfo(path);
			}
		});
		shareBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int curPage = viewPager.getCurrentItem();
				String path = adapter.getPath(curPage);
				shareFile(path);
			}
		});
		returnBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				returnDeletedPaths();
			}
		});
	}

	/**
	 * Sends the deleted paths as a String array under "DelPaths" with RESULT_OK, an empty array
	 * when nothing was deleted, then finishes.
	 */
	public final void returnDeletedPaths()
	{
		Intent data = new Intent();
		data.putExtra("DelPaths", deletedPaths.toArray(EMPTY_STRINGS));
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onBackPressed()
	{
		returnDeletedPaths();
	}

	@Override
	public void onConfigurationChanged(Configuration new_config)
	{
		super.onConfigurationChanged(new_config);
		// updateLayout reads the current display metrics, so sizes are recomputed after a
		// rotation.
		updateLayout();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//保持常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Lets the viewer appear over the lock screen and wake the display.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		setContentView(R.layout.act_photo);
		Intent intent = getIntent();

		// Without an intent there are no bottom buttons, no selection and no paths, and
		// isLocalFile becomes false even though its extra defaults to true.
		hasBottomBtn = intent != null && intent.getBooleanExtra(EXTRA_HAS_BTM_BTN, false);
		curSelItem = intent == null ? null : intent.getStringExtra(EXTRA_CUR_SEL_ITEM);
		pathList = intent == null ? null : intent.getStringArrayExtra(EXTRA_PATH_LIST);
		isLocalFile = intent != null && intent.getBooleanExtra(EXTRA_IS_LOCAL_FILE, true);

		bindViews();
		updateLayout();

		deletedPaths.clear();

		if (pathList != null && pathList.length > 0)
		{
			adapter.setPaths(Arrays.asList(pathList), null);
			int curPos = adapter.indexOf(curSelItem);
			// Clamps the start page into range: with 5 paths, -1 becomes 0 and 7 becomes 4.
			curPos = curPos < 0 ? 0 : curPos >= pathList.length ? pathList.length - 1 : curPos;
			// Counter and title are set here directly; onPageSelected updates them on later page
			// changes.
			this.countText.setText((curPos + 1) + "/" + pathList.length);
			this.titleText.setText(FileGridAdapter.formatTimestamp(pathList[curPos]));
			viewPager.setCurrentItem(curPos);
		}

		// With no paths, delete, info and share stay disabled.
		setButtonsEnabled(adapter.getCount() > 0);
	}

	@Override
	public void onDestroy()
	{
		// Cancels any pending toast so it does not stay on screen after the activity is gone.
		AndroidUtils.cancelToast();
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		if (intent != null)
		{
			// Only replaces what getIntent returns; the extras are read in onCreate alone, so the
			// pager is not reloaded.
			setIntent(intent);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] permissionGrantedArr)
	{
		super.onRequestPermissionsResult(requestCode, permissions, permissionGrantedArr);

		boolean permissionGranted = true;
		for (int grantResult : permissionGrantedArr)
		{
			// A single denied result marks the whole request as denied.
			if (grantResult != PackageManager.PERMISSION_GRANTED)
			{
				permissionGranted = false;
				break;
			}
		}
		switch (requestCode)
		{
		case REQUEST_CODE_PERMISSION:
			// On a full grant the last requested share is attempted again.
			this.permissionGranted = permissionGranted;
			if (permissionGranted)
				shareFile(pendingSharePath);
			break;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStop()
	{
		super.onStop();

	}

	public String  pendingSharePath = null;
	public final void shareFile(String path)
	{
		// Ignored before bindViews has created the adapter and pager, or for an empty path.
		if (adapter == null || viewPager == null || TextUtils.isEmpty(path))
			return;

		// Kept so the permission result handler can repeat this share.
		pendingSharePath = path;

		int shareResult = -1;
		if (AndroidUtils.hasExtension(path, "jpeg", "jpg", "png", "gif"))
		{
			ArrayList<String> paths = new ArrayList<>();
			paths.add(path);
			// Images are shared as a one-element list; videos below are shared by a single path.
			shareResult = AndroidUtils.shareImages(this, paths, getString(R.string.AlbumChooserTitle_ShareImg), 50);
		}
		else if (AndroidUtils.hasExtension(path, "mov", "mp4", "avi", "3gp"))
		{
			shareResult = AndroidUtils.shareVideos(this, path, getString(R.string.AlbumChooserTitle_ShareRec));
		}
		// Any result other than 0 shows the failure toast, including an extension outside both
		// lists, which leaves shareResult at -1.
		if (shareResult != 0)
			AndroidUtils.showToast(this, getString(R.string.ShowMsg_Fail));
	}

	/**
	 * Removes the current page and records its path. After removal the page is clamped: deleting
	 * index 3 of 4 leaves 3 items, so page becomes 2; deleting index 1 keeps index 1, now showing
	 * the next file.
	 */
	public DialogInterface.OnClickListener deleteClickListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			if (viewPager == null) return;

			int page = viewPager.getCurrentItem();
			String file = adapter.getPath(page);
			if (!deletedPaths.contains(file))
				deletedPaths.add(file);

			adapter.removeItem(page);
			// Setting the adapter again makes the pager rebuild its pages without the removed
			// item, so the current item is set again below.
			viewPager.setAdapter(adapter);

			int count = adapter.getCount();
			if (count > 0)
			{
				page = page >= count ? count - 1 : page;
				viewPager.setCurrentItem(page);
				String path = adapter.getPaths().get(page);

				if (countText != null)
					countText.setText((page + 1) + "/" + count);
				if (titleText != null)
					titleText.setText(FileGridAdapter.formatTimestamp(path));
			}
			else
			{
				if (countText != null)
					countText.setText("0/0");
				if (titleText != null)
					titleText.setText("");
			}

			// Once the last file is gone the buttons are disabled, so the listeners above never
			// run with an empty adapter.
			setButtonsEnabled(count > 0);
		}
	};

	public PopupWindow fileInfoWindow = null;
	public float topBarHeight = 0;

	/**
	 * Lays the bar out as if in landscape: width is the longer screen edge and height the shorter,
	 * whatever the orientation. For 1080x2400 the unit is 118.8 px and the margin 27 px, so delete
	 * starts at 2254.2, info at 2135.4 and share at 2016.6.
	 */
	public final void updateLayout()
	{
		DisplayMetrics size = getResources().getDisplayMetrics();
		float width = Math.max(size.widthPixels, size.heightPixels);
		float height = Math.min(size.widthPixels, size.heightPixels);
		float minEdgeSize = Math.min(width, height);

		float margin = minEdgeSize * 0.025f;
		float unitSize = minEdgeSize * 0.11f;
		topBarHeight = unitSize;

		AndroidUtils.setFrameLayoutMargins(0, 0, width, unitSize, topView);

		AndroidUtils.setFrameLayoutMargins(margin, 0, unitSize, unitSize, returnBtn);
		// The counter starts one margin right of the return button and is three units wide.
		AndroidUtils.setFrameLayoutMargins(margin + unitSize + margin, 0, unitSize * 3, unitSize, countText);

		// The title spans the whole bar, on the same row as the buttons.
		AndroidUtils.setFrameLayoutMargins(0, 0, width, unitSize, titleText);

		float rightBarLeft = width - unitSize - margin;
		AndroidUtils.setFrameLayoutMargins(rightBarLeft, 0, unitSize, unitSize, deleteBtn);
		AndroidUtils.setFrameLayoutMargins(rightBarLeft - unitSize, 0, unitSize, unitSize, fileInfoBtn);
		AndroidUtils.setFrameLayoutMargins(rightBarLeft - unitSize - unitSize, 0, unitSize, unitSize, shareBtn);

		AndroidUtils.setFrameLayoutMargins(0, 0, width, height, viewPager);

		// Text is 40% of the bar height, in pixels.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitSize * 0.4f);
		countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitSize * 0.4f);
	}

	public final void setButtonsEnabled(boolean enabled)
	{
		deleteBtn.setEnable(enabled);
		fileInfoBtn.setEnable(enabled);
		shareBtn.setEnable(enabled);
	}

	/**
	 * Returns silently when the path is empty, is not an existing file, or bindViews has not run.
	 * The window is half the screen height and twice as wide as it is tall: with a height of 1080
	 * px it is 1080x540 with 54 px padding.
	 */
	public final void showFileInfo(String photoPath)
	{
		File file = TextUtils.isEmpty(photoPath) ? null : new File(photoPath);
		if (mainView == null || file == null || !file.isFile() || !file.exists())
			return;

		DisplayMetrics size = getResources().getDisplayMetrics();
		float width = size.widthPixels;
		float height = size.heightPixels;

		float winHeight = height * 0.5f;
		float winWidth = winHeight * 1000 / 500;
		float padSize = winHeight * 0.1f;

		View content = getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
		TextView hintText = new TextView(this);
		((FrameLayout)content).addView(hintText);
		hintText.setVerticalScrollBarEnabled(true);
		hintText.setMovementMethod(ScrollingMovementMethod.getInstance());
		hintText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		hintText.setTextColor(Color.WHITE);
		// Without a unit, setTextSize treats the value as sp, so this size is scaled by the font
		// settings.
		hintText.setTextSize(padSize * 0.33f);
		int pad = (int)padSize;
		hintText.setPadding(pad, pad / 2, pad, pad / 2);
		hintText.setLineSpacing(padSize, 0.25f);

		AndroidUtils.setFrameLayoutMargins(0, 0, winWidth, winHeight, hintText);
		AndroidUtils.setRoundedBackground(Color.argb(128, 0, 0, 0), 2, Color.WHITE, winHeight * 0.05f, hintText);

		// Dimensions stay "0" for other extensions or when reading fails.
		String iWidth = "0";
		String iHeight = "0";

		int vDur = 0;
		int vMin = 0;
		int vSec = 0;

		int vBitRate = 0;
		String vMimeType = null;

		// video details, only filled for video files
		String fileInfo = null;

		try
		{
			if (AndroidUtils.hasExtension(photoPath, "jpg", "png", "jpeg"))
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Bounds-only decoding fills outWidth and outHeight without loading pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(photoPath, options);
				iWidth = options.outWidth + "";
				iHeight = options.outHeight + "";
			}
			else if (AndroidUtils.hasExtension(photoPath, "mov", "avi", "mp4"))
			{
				String widthStr = null;
				String heightStr = null;
				String durationStr = null;
				String bitRateStr = null;
				String mimeTypeStr = null;
				MediaMetadataRetriever retriever = null;
				try
				{
					retriever = new MediaMetadataRetriever();
					retriever.setDataSource(file.getAbsolutePath());

					widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
					heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
					durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					bitRateStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
					mimeTypeStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					// Releases the retriever even when extraction throws.
					if (retriever != null)
						retriever.release();
				}

				iWidth = widthStr == null ? "0" : widthStr;
				iHeight = heightStr == null ? "0" : heightStr;
				// Duration comes in milliseconds and is cut to whole seconds: 125400 ms gives 125
				// s, shown as 02:05.
				vDur = durationStr == null ? 0 : (Integer.parseInt(durationStr) / 1000);
				vMin = vDur / 60;
				vSec = vDur % 60;
				vBitRate = bitRateStr == null ? 0 : Integer.parseInt(bitRateStr);
				vMimeType = mimeTypeStr;

				// Video lines are built only on this branch; for other files fileInfo stays null
				// and is left out.
				fileInfo = getString(R.string.album_file_info_videoDur) + String.format(Locale.ENGLISH, "%02d:%02d", vMin, vSec) + "\n" +
				getString(R.string.album_file_info_bitrate) + AndroidUtils.formatFileSizeLower(vBitRate) + "/s\n" +
				getString(R.string.album_file_info_mimetype) + (vMimeType == null ? "*" : vMimeType) + "\n";
			}

			String fWidth = iWidth;
			String fHeight = iHeight;
			long fSize = file.length();
			String createdTime = null;
			String modifiedTime = null;
			// Creation time can be read only on API 26 and above; below that createdTime stays null and its
			// line is left out.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				// Reads the link's own attributes rather than its target's.
				BasicFileAttributes attrs = Files.getFileAttributeView(file.toPath(), BasicFileAttributeView.class, LinkOption.NOFOLLOW_LINKS).readAttributes();
				createdTime = AndroidUtils.formatTime(null, attrs.creationTime().toMillis());
				modifiedTime = AndroidUtils.formatTime(null, attrs.lastModifiedTime().toMillis());
			}
			else
			{
				modifiedTime = AndroidUtils.formatTime(null, file.lastModified());
			}
			hintText.setText(
					getString(R.string.album_file_info_fname) + file.getName() + "\n" +
					getString(R.string.album_file_info_fwh) + fWidth + "x" + fHeight + "\n" +
					getString(R.string.album_file_info_fsize) + AndroidUtils.formatFileSize(fSize) + "\n" +
					(createdTime != null ?  getString(R.string.album_file_info_fctime) + createdTime + "\n" :  "") +
					getString(R.string.album_file_info_fmtime) + modifiedTime + "\n" +
			        (fileInfo != null ? fileInfo : "") +
					getString(R.string.album_file_info_fpath) + file.getParent() + "\n");
		}
		catch (Exception e)
		{
			// Any failure leaves the text unset, but the popup below still opens.
			e.printStackTrace();
		}

		fileInfoWindow = new PopupWindow(content, (int)winWidth, (int)winHeight);
		fileInfoWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		fileInfoWindow.setFocusable(true);
		// With focus and outside touch enabled, a touch outside the window dismisses it.
		fileInfoWindow.setOutsideTouchable(true);
		fileInfoWindow.update();
		fileInfoWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
			}
		});
		// Offsets are relative to mainView's bottom-left corner: x centres the window across the
		// screen width, and y moves it up a full screen height and back down half the spare
		// height; height 1080 with a 540 window gives y = -810.
		fileInfoWindow.showAsDropDown(mainView, (int)(width - winWidth) / 2, (int)(-height + (height - winHeight) / 2f));
	}

	public ViewPager.OnPageChangeListener  pageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageScrollStateChanged(int state)
		{
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			// Page numbers shown are 1-based, and the title is the timestamp formatted from the
			// selected path.
			if (adapter == null) return;

			String countStr = String.format(Locale.ENGLISH, "%d/%d", position + 1, adapter.getCount());
			String path = adapter.getPaths().get(position);
			countText.setText(countStr);
			titleText.setText(FileGridAdapter.formatTimestamp(path));
		}
	};
}
