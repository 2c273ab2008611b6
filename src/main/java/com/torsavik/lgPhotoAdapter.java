/*
 * Feeds a ViewPager with one ImageView per entry in paths, loaded by Glide from the matching
 * thumbs entry, a derived thumbnail path for video files, or the path itself. setPaths and
 * removeItem change the lists and then call notifyDataSetChanged. Each page view is its own key
 * object, which instantiateItem, isViewFromObject and destroyItem rely on.
 */
package com.torsavik;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import unnamed.AndroidUtils;
import unnamed.FileUtils;

/**
 * One page per file path. A page shows the picture, or for a video its "<path>.pic" thumbnail, and
 * a tap on it reports the page's path.
 */
public class lgPhotoAdapter extends PagerAdapter
{
	public interface OnPhotoTapListener
	{
		void onPhotoTap(String path);
	}

	public Context context;
	public final List<String> paths = new ArrayList<>();
	public List<String> thumbs = null;
	public OnPhotoTapListener onPhotoTapListener = null;

	public lgPhotoAdapter(Context context)
	{
		this.context = context;
	}

	/**
	 * thumbs, when not null, gives the picture shown for each path; null shows each file itself.
	 */
	public void setPaths(List<String> paths, List<String> thumbs)
	{
		this.paths.clear();
		if (paths != null)
			this.paths.addAll(paths);
		// thumbs is copied so removeItem can remove from it without touching the caller's list; it
		// must hold one entry per path in the same order, as instantiateItem reads it by position.
		this.thumbs = thumbs == null ? null : new ArrayList<>(thumbs);
		notifyDataSetChanged();
	}

	public int indexOf(String path)
	{
		return paths.indexOf(path);
	}

	public String getPath(int position)
	{
		return position >= 0 && position < paths.size() ? paths.get(position) : null;
	}

	public List<String> getPaths()
	{
		// Returns the live list; changing it directly skips notifyDataSetChanged.
		return paths;
	}

	public void removeItem(int position)
	{
		if (position < 0 || position >= paths.size())
			return;
		paths.remove(position);
		// paths and thumbs lose the same index so they stay aligned.
		if (thumbs != null)
			thumbs.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return paths.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		final String path = paths.get(position);
		// Video is told apart only by the extensions mov, mp4 and avi, matched by
		// AndroidUtils.hasExtension.
		String image = thumbs != null ? thumbs.get(position) : AndroidUtils.hasExtension(path, "mov", "mp4", "avi") ? path + FileUtils.picSuffix : path;
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		Glide.with(context).load(image).into(imageView);
		imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// path was captured when the page was built, so the tap reports that page's file.
				if (onPhotoTapListener != null)
					onPhotoTapListener.onPhotoTap(path);
			}
		});
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}
}
