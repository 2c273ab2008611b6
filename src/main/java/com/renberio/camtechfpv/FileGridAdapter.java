/*
 * Backs a GridView of photo and video files. Each path becomes a FileItem that carries a display
 * timestamp parsed from the file name and, for mov, avi and mp4 files, an mm:ss duration read from
 * the media itself. getView sizes a cell once, when it inflates it, and then binds it through a
 * ViewHolder. The methods that change the list lock the items list, edit it and then call
 * notifyDataSetChanged. In select mode each cell shows a check mark tied to the item's checked
 * flag, and removals also delete the files from storage, including a video's .pic thumbnail.
 */
package com.renberio.camtechfpv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lcfld.trbfpv.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import unnamed.AndroidUtils;
import unnamed.FileUtils;

@SuppressLint("Instantiatable")
public class FileGridAdapter extends BaseAdapter {

    public static final String ADAPTER_TAG = "ScanAdapter";

    /**
     * Inner class, so each item is created through an adapter instance. Its constructor does file
     * I/O, so setFiles pays one metadata read for every video it adds.
     */
    public class FileItem {

        public String path;
        public String timestamp = null;         // 摄影日期
        public String duration = null;          // 期间
        public boolean checked = false;

        /**
         * Timestamp and duration are fixed at construction. Duration stays null for anything other
         * than mov, avi or mp4, and bindViewHolder hides the duration text for those files anyway.
         */
        public FileItem(String filePath) {
            this.path = filePath;
            // 从文件路径提取时间并转换为固定格式
            this.timestamp = formatTimestamp(filePath);
            if (AndroidUtils.hasExtension(path, "mov", "avi", "mp4")) {
                final String[] times = new String[1];
                this.duration = loadMetadata(path, times);
            }
        }

        /**
         * Returns mm:ss text for a video and null for everything else, including images, missing
         * paths and any exception. On success, dates[0] receives the creation time when the
         * platform provides one and the last-modified time otherwise, so dates needs at least one
         * slot.
         */
        public String loadMetadata(String path, String[] dates) {
            if (path == null || path.isEmpty() || !new File(path).exists())
                return null;
            try {
                String durationText = null;
                final File file = new File(path);
                if (!file.isFile() || !file.exists()) {
                    return null;
                } else if (AndroidUtils.hasExtension(path, "jpg", "png", "jpeg")) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inJustDecodeBounds reads only the image header into options without
                    // allocating pixels, and durationText stays null for images.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                } else if (AndroidUtils.hasExtension(path, "mov", "avi", "mp4")) {
                    MediaMetadataRetriever mmr = null;
                    String width = null, height = null, duration = null, bitrate = null, format = null;
                    try {
                        mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(file.getAbsolutePath());
                        width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        bitrate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                        format = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // release in finally frees the native retriever even when setDataSource
                        // throws. Fields not yet read stay null, and the code below treats them as
                        // absent.
                        if (mmr != null) mmr.release();
                    }
                    int time = 0, rate = 0;
                    if (duration != null) {
                        // Example: a duration of "125000" ms gives 125 s, so mins 2 and restSecs
                        // 5, formatted "02:05". Minutes are not wrapped into hours, so 3725 s
                        // gives "62:05". A null duration gives "00:00", and a non-numeric one
                        // throws into the outer catch, which returns null.
                        time = Integer.parseInt(duration) / 1000;
                    }
                    int mins = time / 60;
                    int restSecs = time % 60;
                    if (bitrate != null) {
                        rate = Integer.parseInt(bitrate);
                    }
                    durationText = String.format(Locale.ENGLISH, "%02d:%02d", mins, restSecs);
                    String showStr = "Duration:" + durationText + "\nBitrate:" + AndroidUtils.formatFileSize(rate) + "/s\nFormat:" + (format == null ? "*" : format) + "\n";
                    new StringBuilder().append("showFileInFoWindow: ").append(showStr);
                }

                // 获取创建时间和修改时间
                String createTime = null, updateTime = null;
                // Creation time comes from NIO file attributes, available from API 26. On older
                // releases only lastModified is read, so createTime stays null and the fallback
                // below picks updateTime.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    BasicFileAttributeView basicView = Files.getFileAttributeView(file.toPath(), BasicFileAttributeView.class, LinkOption.NOFOLLOW_LINKS);
                    BasicFileAttributes basicAttribute = basicView.readAttributes();
                    createTime = AndroidUtils.formatTime(null, basicAttribute.creationTime().toMillis());
                    updateTime = AndroidUtils.formatTime(null, basicAttribute.lastModifiedTime().toMillis());
                } else {
                    updateTime = AndroidUtils.formatTime(null, file.lastModified());
                }
                dates[0] = (!TextUtils.isEmpty(createTime) ? createTime : updateTime);
                return durationText;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Stored as the tag of each inflated cell. item records which FileItem the cell last showed,
     * so refreshItemView can find that cell again.
     */
    public static class ViewHolder {
        public FileItem item = null;
        public ImageView snapshotImage;
        public ImageView checkImage;
        public ImageView flagImage;
        public TextView timeText;
        public TextView titleText;
    }

    public Context context;
    public GridView gridView;

    /**
     * Mutating methods and scans lock on this list itself, while getCount and getItem read it
     * directly.
     */
    public final List<FileItem> items = new ArrayList<FileItem>();
    /**
     * Fallback grid width in pixels, used by getView while the parent is not yet laid out and
     * reports width 0. The activity sets it to its computed grid width.
     */
    public float defaultWidth = 1000;
    public boolean selectMode = false;

    public FileGridAdapter(Context context, GridView g) {
        this.context = context;
        this.gridView = g;
    }

    /**
     * Takes the first run of digits in the file name, ignoring the directory part. If the run has
     * at least 14 digits, its first 14 are shown as yyyy-MM-dd HH:mm:ss; otherwise the bare file
     * name is returned. Example: "ab12345678901234x.mp4" gives "1234-56-78 90:12:34", while
     * "a1b22.jpg" stops at 'b' with only "1" and returns "a1b22.jpg".
     */
    public static String formatTimestamp(String str) {
        if (str == null) return null;
        String name = new File(str).getName();

        // 提取文件名中第一段连续的数字
        StringBuilder numbers = new StringBuilder();
        int foundDigit = 0;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c >= '0' && c <= '9') {
                numbers.append(c);
                foundDigit = 1;
            } else if (foundDigit != 0) {
                // 找到第一段连续的数字后停止提取
                break;
            }
        }

        String timeStr = numbers.toString();
        if (timeStr.length() >= 14) {
            // 格式化为: yyyy-MM-dd HH:mm:ss
            return timeStr.substring(0, 4) + "-" +       // 年
                    timeStr.substring(4, 6) + "-" +   // 月
                    timeStr.substring(6, 8) + " " +   // 日
                    timeStr.substring(8, 10) + ":" +  // 时
                    timeStr.substring(10, 12) + ":" + // 分
                    timeStr.substring(12, 14);        // 秒
        }
        return name;
    }

    /**
     * Deletes from storage through FileUtils but does not touch items. For videos, the matching
     * path + ".pic" thumbnail is deleted too, which is the same name bindViewHolder loads.
     */
    public void deleteFile(String str) {
        if (TextUtils.isEmpty(str)) return;
        FileUtils.deleteMediaFile(context, str);
        if (AndroidUtils.hasExtension(str, "mp4", "mov", "avi")) {
            // 删缩略图
            FileUtils.deleteMediaFile(context, str + ".pic");
        }
    }

    public void bindViewHolder(ViewHolder holder, FileItem item) {
        if (holder == null || item == null) return;
        holder.item = item;
        boolean isVideo = AndroidUtils.hasExtension(item.path, "mp4", "mov", "avi");
        // Videos show their thumbnail sidecar file rather than the video itself. Glide loads it
        // asynchronously into the reused ImageView.
        String url = isVideo ? item.path + ".pic" : item.path;
        Glide.with(context).load(url).into(holder.snapshotImage);

        holder.flagImage.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        // Check marks appear only in select mode, but the icon is set from checked even while
        // hidden.
        holder.checkImage.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.checkImage.setImageResource(item.checked ? R.mipmap.check_sel : R.mipmap.check_nor);
        holder.timeText.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        holder.timeText.setText(item.duration);
        holder.titleText.setText(item.timestamp);
    }

    /**
     * Ignores empty paths and paths already present (exact string match), so this method never
     * adds the same file twice. The FileItem, with its metadata read, is built while the lock is
     * held.
     */
    public void addFile(String file) {
        if (!TextUtils.isEmpty(file)) {
            boolean exist = false;

            synchronized (items) {
                for (FileItem o : items) {
                    // 根据路径判断文件是否存在
                    if (file.equals(o.path)) {
                        exist = true;
                        break;
                    }
                }

                if (exist == false) {
                    items.add(new FileItem(file));
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 切换全选或取消或反选
     */
    public void setAllChecked(int state) {
        // State 0 clears every check, 1 sets every check, and any other value inverts each one.
        synchronized (items) {
            for (FileItem o : items) {
                if (state == 0) {
                    o.checked = false;
                } else if (state == 1) {
                    o.checked = true;
                } else {
                    o.checked = !o.checked;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean aSelectMode) {
        this.selectMode = aSelectMode;
        // Entering or leaving select mode always starts with nothing checked.
        setAllChecked(0);
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return this.selectMode;
    }

    /**
     * Replaces the whole list, and a null argument leaves it empty. Unlike addFile, this keeps
     * duplicate paths.
     */
    public void setFiles(List<String> files) {
        synchronized (items) {
            this.items.clear();
            if (files != null) {
                for (String file : files) {
                    items.add(new FileItem(file));
                }
            }
        }
        notifyDataSetChanged();
    }

    // 删除
    public void removeFiles(String[] files) {
        // Each path removes at most its first matching item and deletes that file from storage.
        // Paths not in the list are skipped, so nothing is deleted for them. A null array returns
        // without notifying.
        if (files == null) return;

        synchronized (items) {
            for (String file : files) {
                Iterator<FileItem> it1 = items.iterator();
                while (it1.hasNext()) {
                    FileItem item = it1.next();
                    if (file.equals(item.path)) {
                        deleteFile(item.path);
                        it1.remove();
                        break;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    // 有无选中的要删除文件
    public boolean hasSelection() {
        synchronized (items) {
            for (FileItem o : items) {
                if (o != null && o.checked == true) {
                    return true;
                }
            }
        }
        return false;
    }

    // 删除所有选中
    public void removeSelected() {
        // Deletes every checked item's file from storage and drops the item through the iterator,
        // so the list can shrink during the loop without a ConcurrentModificationException.
        synchronized (items) {
            Iterator<FileItem> it1 = items.iterator();

            while (it1.hasNext()) {
                FileItem item = it1.next();
                if (item.checked) {
                    deleteFile(item.path);
                    it1.remove();
                }
            }
        }
        notifyDataSetChanged();
    }

    // 获取当前所有文件路径
    public String[] getSelectedPaths() {
        // Collects the path of every non-null item, checked or not, in list order. The activity
        // passes this to the viewer as the list to browse.
        List<String> files = new ArrayList<String>();
        synchronized (items) {
            for (FileItem o : items) {
                if (o == null) continue;
                files.add(o.path);
            }
        }

        return files.toArray(new String[0]);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        // Out-of-range positions yield null rather than throwing.
        return (i >= 0 && i < this.items.size()) ? this.items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids carry no position information.
        return 0;
    }

    public void setDefaultWidth(float nWidth) {
        this.defaultWidth = nWidth;
    }

    @Override
    @SuppressLint({"InflateParams", "ResourceAsColor"})
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        View v = view;
        // Size and placement are computed only when a cell is inflated. Recycled cells keep the
        // sizes from their creation, so a later width change affects only newly inflated cells.
        if (view == null) {
            holder = new ViewHolder();
            // 加载布局
            v = LayoutInflater.from(context).inflate(R.layout.imagelayout, null);

            holder.snapshotImage = v.findViewById(R.id.snapshot_image);
            holder.checkImage = v.findViewById(R.id.check_image);
            holder.flagImage = v.findViewById(R.id.flag_image);
            holder.timeText = v.findViewById(R.id.timeText);
            holder.titleText = v.findViewById(R.id.titleText);

            float space = this.gridView.getHorizontalSpacing();
            int cols = this.gridView.getNumColumns();

            float rowScale = 0.6f; // 宽高比例
            float gridWidth = parent.getWidth();
            if (gridWidth < 1) gridWidth = this.defaultWidth; // 宽度为0时先取这个值算

            // Example: width 1000, 4 columns and spacing 10 give itemWidth (1000 - 30) / 4 = 242.5
            // and itemHeight 145.5. The check mark is then about 24.7 px square, the flag 43.65
            // px, and each text band 36.4 px tall with 18.2 px text.
            float itemWidth = (gridWidth - space * (cols - 1)) / cols;
            float itemHeight = itemWidth * rowScale;
            float tileGap = 5;
            float CHECK_MARK_SIZE = 0.17f * itemHeight;
            float FLAG_MARK_SIZE = 0.30f * itemHeight;
            float TIME_HEIGHT = 0.25f * itemHeight;

            AndroidUtils.setLayoutSize(0, 0, itemWidth, itemHeight, v);
            AndroidUtils.setFrameLayoutMargins(0, 0, itemWidth, itemHeight, holder.snapshotImage);
            // The check mark sits in the top-right corner, inset by tileGap. The flag is centred,
            // the duration band runs along the bottom and the title band along the top.
            AndroidUtils.setFrameLayoutMargins(itemWidth - CHECK_MARK_SIZE - tileGap, tileGap, CHECK_MARK_SIZE, CHECK_MARK_SIZE, holder.checkImage);
            AndroidUtils.setFrameLayoutMargins((itemWidth - FLAG_MARK_SIZE) / 2, (itemHeight - FLAG_MARK_SIZE) / 2, FLAG_MARK_SIZE, FLAG_MARK_SIZE, holder.flagImage);
            AndroidUtils.setFrameLayoutMargins(0, itemHeight - TIME_HEIGHT, itemWidth, TIME_HEIGHT, holder.timeText);
            AndroidUtils.setFrameLayoutMargins(0, 0, itemWidth, TIME_HEIGHT, holder.titleText);

            holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TIME_HEIGHT * 0.5f);
            holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TIME_HEIGHT * 0.5f);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // Binding runs for both new and recycled cells, so a reused cell always shows the item at
        // its current position.
        FileItem item = (FileItem) getItem(position);
        bindViewHolder(holder, item);
        return v;
    }

    /**
     * 更新当前单个view数据
     */
    public void refreshItemView(FileItem itemToRefresh) {
        // Rebinds only the visible cell that shows this item, matched by identity or path, instead
        // of redrawing the whole grid. An item scrolled off screen has no child here, so it is
        // skipped and gets bound when it scrolls back into view.
        if (this.gridView == null || itemToRefresh == null) return;

        for (int i = 0; i < this.gridView.getChildCount(); i++) {
            View child = this.gridView.getChildAt(i);
            if (child == null) continue;
            Object tag = child.getTag();
            if (tag instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) tag;
                if (holder.item == itemToRefresh || holder.item.path.equals(itemToRefresh.path)) {
                    bindViewHolder(holder, itemToRefresh);
                    break;
                }
            }
        }
    }
}
