/*
 * Shows the stored photos or videos in a grid and lets the user open one in a viewer, or select
 * several and delete them. onCreate picks the folder from the PHOTONAME extra, fills a
 * FileGridAdapter and lays out the buttons. An item click either toggles a check mark in select
 * mode or starts ActPhoto, whose result names paths to remove. The delete button's enabled state
 * is recomputed from adapter.hasSelection() after each selection change.
 */
package com.renberio.camtechfpv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lcfld.trbfpv.R;
import com.torsavik.ActPhoto;

import java.util.List;

import unnamed.AndroidUtils;
import unnamed.FileListing;
import unnamed.FileUtils;

public class MyScanActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	public ImageView photoIcon;
	public ImageView deleteButton, selectButton, scanBackButton;
	public ImageView extraImage;
	public GridView fileGrid;
	public FileGridAdapter adapter;
	/**
	 * Decides between the photo and video folders, and which "nothing selected" message to show.
	 */
	public boolean photoMode = false;
	public static final String LOG_TAG = "MyScanActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 设置屏幕常亮
		AndroidUtils.setFullScreen(this, true);
		setContentView(R.layout.activity_scan_video);

		this.scanBackButton = (ImageView) findViewById(R.id.scanback);
		this.photoIcon = (ImageView) findViewById(R.id.photoicon);
		this.deleteButton = (ImageView) findViewById(R.id.deletebtn);
		this.selectButton = (ImageView) findViewById(R.id.selectbtn);
		this.fileGrid = (GridView) findViewById(R.id.filesGridView);
		this.adapter = new FileGridAdapter(this, this.fileGrid);
		this.fileGrid.setAdapter(this.adapter);

		layoutViews();

		this.fileGrid.setOnItemClickListener(this);

		this.scanBackButton.setOnClickListener(this);
		this.deleteButton.setOnClickListener(this);
		this.selectButton.setOnClickListener(this);

		// 读出传参
		List<String> fileLst;
		Intent intent = getIntent();
		// A missing PHOTONAME extra defaults to true, so the photo folder is listed.
		this.photoMode = intent.getBooleanExtra("PHOTONAME", true);
		if (this.photoMode) {
			fileLst = FileListing.listPhotos(FileUtils.getRecFolder(this, "TRB FPV PIC"));
			this.photoIcon.setImageResource(R.mipmap.folerimg_view_photo);
		} else {
			fileLst = FileListing.listVideos(FileUtils.getRecFolder(this, "TRB FPV REC"));
			this.photoIcon.setImageResource(R.mipmap.folerimg_view_video);
		}

		if (fileLst == null || fileLst.size() == 0) {
			Toast.makeText(this, getString(R.string.tip_NoFile), Toast.LENGTH_SHORT).show();
		}

		// An empty or null listing still goes through setFiles, leaving the grid empty. The select
		// button below is then disabled and dimmed to 0.3 alpha.
		this.adapter.setFiles(fileLst);

		setDeleteEnabled(adapter.hasSelection());

		this.selectButton.setEnabled(adapter.getCount() > 0);
		this.selectButton.setAlpha(adapter.getCount() > 0 ? 1.0f : 0.3f);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Positions the controls from the app's screen sizes, treating the longer side as width and
	 * the shorter as height. Example: 1280 by 720 gives 64.8 px buttons (never below 40), spacing
	 * 14.4, a top margin of 43.2, and a grid 1152 wide and 583.2 tall with 11 px gaps. It must run
	 * after the adapter exists, because it hands the grid width to the adapter as its fallback
	 * width.
	 */
	public final void layoutViews() {
		float width = lxApplication.maxScreenSize, height = lxApplication.minScreenSize;
		float spacing = height * 0.02f; // 间距设定值

		float btnSize = height * 0.09f, marginLeft;
		if (btnSize < 40) {
			btnSize = 40;
		}

		marginLeft = width * 0.065f;
		float marginRight = width - marginLeft;
		float marginTop = height * 0.06f;
		AndroidUtils.setFrameLayoutMargins(marginLeft, marginTop, btnSize, btnSize, scanBackButton);
		marginLeft = marginLeft + btnSize + spacing;
		AndroidUtils.setFrameLayoutMargins(marginLeft, marginTop, btnSize, btnSize, photoIcon);
		AndroidUtils.setFrameLayoutMargins(marginRight - btnSize, marginTop, btnSize, btnSize, selectButton);
		// Delete sits left of select, with two spacings between them.
		AndroidUtils.setFrameLayoutMargins(marginRight - btnSize * 2 - 2 * spacing, marginTop, btnSize, btnSize, deleteButton);

		marginTop = marginTop + btnSize;
		float gridHeight = height - marginTop - spacing * 2;

		float gridWidth = width * 0.90f;

		AndroidUtils.setFrameLayoutMargins((width - gridWidth) / 2, marginTop + spacing, gridWidth, gridHeight, fileGrid);
		fileGrid.setHorizontalSpacing((int) (gridHeight * 0.6 / 30));
		fileGrid.setVerticalSpacing((int) (gridHeight * 0.6 / 30));

		adapter.setDefaultWidth(gridWidth);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		FileGridAdapter.FileItem item = (FileGridAdapter.FileItem) adapter.getItem(position);
		if (adapter.isSelectMode() == true) {
			// Toggles the check on the item object and rebinds only its cell, then updates the
			// delete button.
			item.checked = !item.checked;
			adapter.refreshItemView(item);

			setDeleteEnabled(adapter.hasSelection());
		} else {

			Bundle bundle = null;
			try {
				bundle = new Bundle();
				bundle.putString("eCurSelItem", item.path);
				// The viewer gets the tapped path plus every path in the grid, so it can page
				// through all of them.
				bundle.putSerializable("ePathListKey", adapter.getSelectedPaths());
			} catch (Exception exc) {
				exc.printStackTrace();
			}

			// The result returns in onActivityResult under PHOTO_REQUEST_CODE.
			AndroidUtils.startActivityForResultByClass(this, ActPhoto.class, bundle, PHOTO_REQUEST_CODE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.scanback:
				finish();
				break;
			case R.id.selectbtn:
				if (adapter.getCount() > 0) {
					// Select mode can only be toggled when there are files; otherwise a toast
					// explains why.
					setSelectMode(!adapter.isSelectMode());
				} else {
					Toast.makeText(this, getString(R.string.tip_NoFile), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.deletebtn:
				if (adapter.hasSelection()) {
					confirmDelete();
				} else {
					String tip = photoMode ? getString(R.string.tip_noSelPic) : getString(R.string.tip_noSelRec);
					Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	public final void confirmDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.tip_deletefile));
		// The button set with setNegativeButton carries the tip_YesBtn label; it runs the deletion
		// and then leaves select mode. The button labelled tip_NoBtn only dismisses the dialog.
		builder.setNegativeButton(getString(R.string.tip_YesBtn), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				adapter.removeSelected();
				setSelectMode(false);
			}
		});
		builder.setPositiveButton(getString(R.string.tip_NoBtn), null);
		builder.create().show();
	}

	public final void setDeleteEnabled(boolean aEnabled) {
		deleteButton.setEnabled(aEnabled);
		deleteButton.setAlpha(aEnabled ? 1.0f : 0.3f);
	}

	public final void setSelectMode(boolean aSelectMode) {
		adapter.setSelectMode(aSelectMode);
		selectButton.setImageResource(aSelectMode ? R.mipmap.selbtn_sel : R.mipmap.selbtn_nor);

		// Switching mode clears all checks, so this normally disables the delete button.
		setDeleteEnabled(adapter.hasSelection());
	}

	@Override
	public void onStart() {
		AndroidUtils.setFullScreen(this, true);
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged(); // 回来的时候刷新数据
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
			case PHOTO_REQUEST_CODE:
				String[] toRemove = null;
				if (intent != null) {
					// DelPaths lists files the viewer reports as deleted. removeFiles drops them
					// from the grid and also deletes them from storage; a null array does nothing.
					toRemove = intent.getStringArrayExtra("DelPaths");
				}
				adapter.removeFiles(toRemove);
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.adapter = null;
	}

	public Intent resultIntent = new Intent();
	public static final int PHOTO_REQUEST_CODE = 202;

	@Override
	public void onBackPressed() {
		finish();
	}
}
