/*
 * Builds an overlay of buttons that drives effects on a GL preview view: a colour lookup filter
 * with a strength slider, a water-ripple filter, split-screen layouts, a rotation flag, a cycling
 * content mode and background music picked from a popup. init fills the data lists and adds every
 * child view, and setLayoutParams later places them in pixels. One horizontal list and one adapter
 * are shared, swapped between the filter entries and the split entries. setGlView must be given a
 * non-null view before the ripple, split, roll and mode buttons act, because they return early
 * without one. Music tracks are copied from assets to app-specific external storage on a
 * background thread, and a later pick plays the copied file.
 */
package com.renberio.camtechfpv.lxCtrlView;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lcfld.trbfpv.R;
import com.briviLio.lxEglView;
import com.briviLio.lxFilter.lxFilterLookup;
import com.briviLio.lxFilter.lxFilterWaterRipple;
import com.renberio.camtechfpv.myview.lxBtn;
import com.tools.HorizontalListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import unnamed.AndroidUtils;
import unnamed.MusicPlayer;

/**
 * 视频特效设置控制
 */
public class lxMvView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {

    public static final String TAG  = "lxMvView";

    /**
     * cycleCMode and applyCMode reduce the mode modulo 3, so only MODE_0 to MODE_2 are reached
     * through them.
     */
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;


    /**
     * 消失事件回调
     */
    public interface DismissListener {
        /**
         * Mv设置隐藏事件
         */
        void onDismissed(lxMvView mvView);
    }

    /**
     * Set by init and read later by the copy thread, the popup and the bitmap loader.
     */
    public Context context = null;

    // 是否已经初始化
    public boolean       initialized       = false;

    // 图像渲染视图
    public lxEglView         glView            = null;

    /**
     * Starts disabled, and stays disabled while the first, asset-less filter entry is chosen. Its
     * strength comes from the slider through getSliderValue.
     */
    public lxFilterLookup        lookupFilter      = new lxFilterLookup();
    /**
     * Its use flag follows the selection state of waterRippleButton.
     */
    public lxFilterWaterRipple   waterRippleFilter = new lxFilterWaterRipple();

    /**
     * Stopped on every music pick and when the overlay is dismissed, so at most one track plays.
     */
    public MusicPlayer    musicPlayer       = new MusicPlayer();

    // 关闭回调
    public DismissListener   dismissListener   = null;


    /**
     * 滤镜列表
     */
    public HorizontalListView filterList = null;

    /**
     * 滤镜适配器
     */
    public FilterAdapter    filterAdapter = null;

    /**
     * 滤镜 强度
     */
    public SeekBar slider; // 系数


    // 各类按钮

    public lxBtn backButton;       // 退出MV
    /**
     * Its selection state decides whether the shared list shows the filter entries.
     */
    public lxBtn filterButton;     // 滤镜列表
    public lxBtn musicButton;      // 音乐选择
    public lxBtn waterRippleButton;// 水纹波效果
    /**
     * Only its selection is stored here and exposed by getBRoll. Turning it off resets the view's
     * rotation to 0.
     */
    public lxBtn rollButton;       // 旋转
    /**
     * Created with the same image for both states, because applyCMode replaces its background with
     * the icon for the current mode.
     */
    public lxBtn modeButton;       // 显示模式
    public lxBtn splitButton;      // 分屏显示

    /**
     * Type-2 entries. Index 0 has no asset and means no lookup filter.
     */
    public final List<FilterItem> filterItems = new ArrayList();

    /**
     * Type-1 entries. A position in this list picks the split layout in onItemClick.
     */
    public final List<FilterItem> splitItems = new ArrayList();


    /**
     * Every constructor ends in init, so the children exist whichever way the view is created.
     * Field initializers such as musicItems run before these bodies, so the lists are filled when
     * init reads them.
     */
    public lxMvView(@NonNull Context context) {
        super(context);

        init(context);
    }

    public lxMvView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public lxMvView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Null while the "Null" entry is chosen. Otherwise it holds the full path of the copied track
     * that is playing.
     */
    public String musicPath = null;
    /**
     * Each name serves both as the asset path under MUSIC_ASSET_DIR and as the name of the copied
     * file. The list is also the lock that the copy thread and the pick handler share.
     */
    public final List<MusicItem> musicItems = new ArrayList<MusicItem>(){
        {
            add(new MusicItem("Null"));
            add(new MusicItem("Aloha Heja.m4v"));
            add(new MusicItem("Counting Sheep.m4v"));
            add(new MusicItem("Heartbeat Nightcore.m4v"));
            add(new MusicItem("Now.m4v"));
            add(new MusicItem("听说.m4v"));
            add(new MusicItem("火影BGM.m4v"));
            add(new MusicItem("友情岁月.m4v"));
            add(new MusicItem("痴心绝对.m4v"));
            add(new MusicItem("不再说永远.m4v"));
            add(new MusicItem("承蒙你出现.m4v"));
            add(new MusicItem("你看这个世界.m4v"));
            add(new MusicItem("混了一下苹果.m4v"));
            add(new MusicItem("不去不去怕了怕了.m4v"));
            add(new MusicItem("不是因为寂寞才想你.m4v"));
            add(new MusicItem("需要那种能到老的爱情.m4v"));
            add(new MusicItem("请你珍惜在你身边的那个.m4v"));
            add(new MusicItem("你知道世界上最心疼的感觉吗.m4v"));
        }
    };

    /**
     * The copy thread starts first, so it overlaps with the rest of setup. The order of addView
     * calls stacks the buttons above the slider, and the slider above the list.
     */
    public final void init(@NonNull Context context) {
        this.context = context;


        // 复制音乐文件
        copyMusicAssets();


        // 默认不启用过滤器
        lookupFilter.setIsUse(false);
        waterRippleFilter.setIsUse(false);

        // 默认选择第一个音乐
        if(musicItems.size() > 0) {
            // Selecting the "Null" entry means no music by default.
            musicItems.get(0).selected = true;
        }

        // 滤镜数据
        {
            // The null asset makes onItemClick disable the lookup filter instead of loading a
            // bitmap.
            this.filterItems.add(new FilterItem(null,            R.mipmap.fliter_0));
            this.filterItems.add(new FilterItem("foggy_night.png",   R.mipmap.fliter_1));
            this.filterItems.add(new FilterItem("filmstock.png",     R.mipmap.fliter_2));
            this.filterItems.add(new FilterItem("edgy_amber.png",    R.mipmap.fliter_3));
            this.filterItems.add(new FilterItem("late_sunset.png",   R.mipmap.fliter_4));
            this.filterItems.add(new FilterItem("soft_warming.png",  R.mipmap.fliter_5));
            this.filterItems.add(new FilterItem("lookupTable.png",   R.mipmap.fliter_6));
            this.filterItems.add(new FilterItem("wildbird.png",      R.mipmap.fliter_7));

            // Highlights the no-filter entry, so getSelectedPosition starts at 0 and the slider
            // stays hidden.
            this.filterItems.get(0).selected = true;
        }

        // 分屏数据
        {
            this.splitItems.add(new FilterItem(R.mipmap.s01));
            this.splitItems.add(new FilterItem(R.mipmap.s02));
            this.splitItems.add(new FilterItem(R.mipmap.s03));
            this.splitItems.add(new FilterItem(R.mipmap.s04));
            this.splitItems.add(new FilterItem(R.mipmap.s05));
            this.splitItems.add(new FilterItem(R.mipmap.s06));

            // The first split entry is selected at start, and getSplit reports 0.
            this.splitItems.get(0).selected = true;
        }

        // 滤镜列表
        filterAdapter = new FilterAdapter(this.context, null);
        filterList = new HorizontalListView(this.context);
        filterList.setBackgroundColor(0xff0000);
        // The adapter was built with no list, so the strip is empty until toggleFilterList or
        // setSplitVisible gives it one.
        filterList.setAdapter(filterAdapter);
        filterList.setOnItemClickListener(this);
        addView(filterList);

        // 滤镜滑动
        slider = new SeekBar(this.context);
        // getSliderValue maps progress 0..300 to -1.5..1.5. The default of 230 gives 0.8.
        slider.setMax(300);
        slider.setProgress(230);
        // Hidden until a filter entry other than the first is chosen.
        slider.setVisibility(View.GONE);
        slider.setOnSeekBarChangeListener(this);
        addView(slider);

        // 控制列表
        backButton     = createButton(this.context, true, this, R.mipmap.return_btn_nor,      R.mipmap.return_btn_sel);
        filterButton   = createButton(this.context, true, this, R.mipmap.mv_filter ,           R.mipmap.mv_filter_pre);
        musicButton = createButton(this.context, true, this, R.mipmap.music_center,         R.mipmap.music_center_pre);
        waterRippleButton   = createButton(this.context, true, this, R.mipmap.waterripple_nor,        R.mipmap.waterripple_sel);
        rollButton     = createButton(this.context, true, this, R.mipmap.roll_nor ,           R.mipmap.roll_sel);
        // Both images are cdm_0 on purpose of display only. applyCMode swaps the background to
        // cdm_1 or cdm_2 as the mode changes.
        modeButton     = createButton(this.context, true, this, R.mipmap.cdm_0,                  R.mipmap.cdm_0);
        splitButton  = createButton(this.context, true, this, R.mipmap.split_nor,            R.mipmap.split_sel);

        // 已经初始化
        initialized = true;
    }

    /**
     * Each button starts unselected, uses the given listener, is added as a child and is returned
     * so init can keep a reference to it.
     */
    public final lxBtn createButton(Context context, boolean bAdd, OnClickListener clk, int norId, int selId) {
        lxBtn button = new lxBtn(context);
        button.setSelAndMode(false, bAdd, norId, selId);
        button.setOnClickListener(clk);
        addView(button);
        return button;
    }

    /**
     * The sizes are read from params.width and params.height as pixels, so the params must carry
     * real pixel values and not MATCH_PARENT or WRAP_CONTENT. Before init finishes, nothing is
     * placed.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        if(!initialized) {
            return;
        }

        float width  = params.width;
        float height = params.height;

        // For a 1920x1080 layout, buttonSize is 117.72 and space is 21.6, and both scale with
        // height only.
        float buttonSize   = 0.109f * height;
        float space  = 0.02f * height; // 空隙
        float top    = space;

        AndroidUtils.setFrameLayoutMargins(space, top, buttonSize, buttonSize, backButton);

        // 右侧按钮从右往左排列
        float left = width - buttonSize - space;
        // With width 1920 the first right-hand button sits at x 1780.68. Each following button
        // moves one step of 139.32 left: music at 1641.36, ripple at 1502.04, roll at 1362.72 and
        // mode at 1223.4.
        AndroidUtils.setFrameLayoutMargins(left, top, buttonSize, buttonSize, filterButton);

        float step = buttonSize + space;
        left -= step;
        AndroidUtils.setFrameLayoutMargins(left, top, buttonSize, buttonSize, musicButton);

        left -= step;
        AndroidUtils.setFrameLayoutMargins(left, top, buttonSize, buttonSize, waterRippleButton);

        left -= step;
        AndroidUtils.setFrameLayoutMargins(left, top, buttonSize, buttonSize, rollButton);

        left -= step;
        AndroidUtils.setFrameLayoutMargins(left, top, buttonSize, buttonSize, modeButton);

        // The split button is one further step left of mode, at 1084.08 in the example, and left
        // itself is not reduced again.
        AndroidUtils.setFrameLayoutMargins(left - step, top, buttonSize, buttonSize, splitButton);

        // For height 1080 the list is 216 high, and its top is 1080 - 21.6 - 216 = 842.4.
        float listHeight   = 0.2f * height;
        top   = height - space - listHeight;
        // Sized from the shorter side: 756 wide and 86.4 high for 1920x1080.
        float sliderWidth  = Math.min(width, height) * 0.7f;
        float sliderHeight = 0.4f * listHeight;

        // 滤镜列表和强度滑动条
        AndroidUtils.setFrameLayoutMargins(space, top, width - space * 2.0f, listHeight, filterList);
        // The slider is centred horizontally at x 582 and sits a gap above the list, at y 842.4 -
        // (21.6 + 86.4) = 734.4.
        AndroidUtils.setFrameLayoutMargins((width - sliderWidth) / 2, top - (space + sliderHeight), sliderWidth, sliderHeight, slider);
    }

    /**
     * A null argument is ignored and any earlier view is kept. The filters added are the same
     * objects that the controls change, so later setIsUse and setVl calls show after
     * requestRender.
     */
    public void setGlView(lxEglView glView) {
        if(null == glView) {
            return;
        }

        this.glView = glView;
        this.glView.addFilter(this.lookupFilter);
        this.glView.addFilter(this.waterRippleFilter);
    }

    /**
     * 拷贝音乐列表中的文件到外部存储中
     */
    public final void copyMusicAssets() {
        // The asset copying runs on its own thread, so file I/O stays off the thread that builds
        // the view.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 应用专属目录下的Music目录
                String targetDirPath = context.getExternalFilesDir(MUSIC_ASSET_DIR).getAbsolutePath() + File.separator;
                // The "Null" entry is attempted like the others. If the asset cannot be opened,
                // copyAsset returns -2 and the loop goes on. The list is held meanwhile, so a track
                // picked in onMusicClick is loaded only after the copy.
                synchronized(musicItems) {
                    for(MusicItem item : musicItems) {
                        // The result code is not checked. A failed track only means its file is
                        // missing when it is picked.
                        copyAsset(context, MUSIC_ASSET_DIR + File.separator + item.fileName, targetDirPath + item.fileName);
                    }
                }
            }
        }).start();
    }

    /**
     * 复制资产目录下的资源
     * @param context        上下文
     * @param assetFilePath  资产目录下的文件路径
     * @param targetFilePath 需要复制到的目的文件路径
     */
    public static int copyAsset(Context context, String assetFilePath, String targetFilePath) {
        // 参数空判断
        if(context == null || TextUtils.isEmpty(assetFilePath) || TextUtils.isEmpty(targetFilePath)) {
            // Returns -1 for a null context or an empty path. Returns 0 when the file was copied
            // or already existed. Returns -2 for any other failure.
            return -1;
        }

        // 判断是否是文件夹
        File targetFile = new File(targetFilePath);
        // A directory at the target path cannot receive the copy.
        if(targetFile.isDirectory()) {
            StringBuilder sb = new StringBuilder();
            sb.append("文件拷贝失败(非文件地址): ").append(targetFilePath);
            return -2;
        }

        // 如果文件已经存在, 就不进行拷贝操作
        if(targetFile.exists()) {
            // An existing target is never overwritten, so a track copied once is reused on later
            // launches.
            StringBuilder sb = new StringBuilder();
            sb.append("文件已经存在,可以直接加载: assets/");
            sb.append(assetFilePath).append(" -> [").append(targetFile.isFile()).append("]").append(targetFilePath);
            return 0;
        }

        try {
            long startTime = System.currentTimeMillis();

            // 1.从资产目录下进行读取
            InputStream    is = context.getAssets().open(assetFilePath);
            // The output file is created only after the asset opened, so a bad asset name leaves
            // no empty file behind. It is written under a temporary name and renamed when complete,
            // so a copy cut short never stands under the target name.
            File partFile = new File(targetFilePath + ".part");
            // Write into the .part file, which the rename below turns into the target.
            FileOutputStream fos = new FileOutputStream(partFile);

            // The asset is copied in 1 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[1024];
            int    size = 0;
            while ((size = is.read(buffer)) != -1) {
                fos.write(buffer, 0, size);
            }

            // Flushed and closed before the rename, so the renamed file holds the whole asset.
            fos.flush();
            is.close();
            fos.close();
            // If the rename fails, the copy counts as failed, even though the data was written.
            if(!partFile.renameTo(targetFile)) {
                return -2;
            }

            long endTime = System.currentTimeMillis();

            StringBuilder sb = new StringBuilder();
            sb.append("文件拷贝成功: ").append(endTime - startTime).append("ms   assets/");
            sb.append(assetFilePath).append(" -> ").append(targetFilePath);
        } catch (Exception e) {
            // Any exception from opening, reading or writing the asset ends up as result -2.
            e.printStackTrace();
            StringBuilder sb = new StringBuilder();
            sb.append("文件拷贝失败(估计文件名错误): ").append(targetFilePath);

            return -2;
        }

        return 0;
    }

    /**
     * The state that toggleSel returns decides whether the list is shown. The shared adapter is
     * pointed back at the filter entries, and split mode is cleared, so only one panel is active
     * at a time.
     */
    public final void toggleFilterList() {
        boolean isFilterSelected = filterButton.toggleSel();

        filterAdapter.setItems(this.filterItems);
        splitButton.setSel(false);

        filterList.setVisibility(isFilterSelected ? View.VISIBLE : View.GONE);
        // getSelectedPosition returns 0 both for the no-filter entry and for no selection. So the
        // slider shows only when the list is visible and a real filter, index 1 to 7, is chosen.
        slider.setVisibility(!isFilterSelected || filterAdapter.getSelectedPosition() <= 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Only panels and playback are reset. The filter choice, the ripple, musicPath and the
     * selected track stay as they were, so they are kept when the overlay comes back.
     */
    public final void dismissMv() {
        filterList.setVisibility(View.GONE);
        splitButton.setSel(false);
        filterButton.setSel(false);
        slider.setVisibility(View.GONE);

        musicPlayer.stop();

        if(null != this.dismissListener) {
            this.dismissListener.onDismissed(lxMvView.this);
        }
    }

    /**
     * Dispatches on the identity of the clicked view, one branch for each button made in init.
     */
    @Override
    public void onClick(View v) {
        if(v == backButton) {                // 退出mv
            dismissMv();
        } else if(v == filterButton) {        // 滤镜设置
            toggleFilterList();
        } else if(v == musicButton) {        // 音乐列表
            onMusicClick();
        } else if(v == waterRippleButton) {   // 水纹波效果
            toggleWaterRipple();
        } else if(v == rollButton) {        // 旋转
            toggleRoll();
        } else if(v == modeButton) {        // 显示模式
            cycleCMode();
        } else if(v == splitButton) {
            toggleSplit();
        }
    }

    /**
     * Only the button icon changes here, not the GL view. For example, applyCMode(4) stores 1 and
     * shows cdm_1.
     */
    public final void applyCMode(int cMode) {
        this.cMode = cMode % 3;

        int[] surfaces = new int[] {
                R.mipmap.cdm_0,
                R.mipmap.cdm_1,
                R.mipmap.cdm_2,
        };

        modeButton.setBackgroundResource(surfaces[this.cMode]);
    }

    /**
     * Returns the index of the first selected split entry, or -1 when none is selected.
     */
    private int getSplListSel() {
        synchronized(splitItems) {
            for(FilterItem item : splitItems) {
                if(item.selected) {
                    return splitItems.indexOf(item);
                }
            }
        }
        return -1;
    }

    /**
     * The list is shared, so the type of the clicked item decides whether it is a split pick or a
     * filter pick. selectItem moves the highlight within the list on display.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        FilterItem item = (FilterItem) adapter.getItem(position);

        filterAdapter.selectItem(item);

        switch(item.type) {
            case 1: // 分屏
                slider.setVisibility(View.GONE);

                // Positions follow the order of splitItems in init, s01 to s06. Any other position
                // returns before a render is requested.
                switch(position) {
                    case 0:
                        glView.setSplitScreen(1, 1);
                        break;
                    case 1:
                        glView.setSplitScreen(2, 1);
                        break;
                    case 2:
                        glView.setSplitScreen(3, 1);
                        break;
                    case 3:
                        glView.setSplitScreen(2, 2);
                        break;
                    case 4:
                        glView.setSplitScreen(3, 2);
                        break;
                    case 5:
                        glView.setSplitScreen(3, 3);
                        break;
                    default:
                        return;
                }
                glView.requestRender();
                break;

            case 2: // 滤镜
                // Position 0 is the no-filter entry, which has no strength to adjust.
                slider.setVisibility(position > 0 ? View.VISIBLE : View.GONE);

                // The entry with no asset switches the lookup filter off instead of loading an
                // image.
                if(TextUtils.isEmpty(item.assetName)) {
                    lookupFilter.setIsUse(false);
                } else {
                    // The lookup image is read from assets on every pick. The strength is set
                    // before the filter is enabled, so the first frame uses the current slider
                    // value.
                    Bitmap bitmap = loadAssetBitmap(this.context, item.assetName);
                    lookupFilter.setVl(getSliderValue());
                    lookupFilter.setBitmap(bitmap);
                    lookupFilter.setIsUse(true);
                }
                glView.requestRender();
                break;

            default:
                break;
        }
    }

    /**
     * Runs on every progress change, whether it comes from the user or from code, and re-renders
     * with the new strength.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        lookupFilter.setVl(getSliderValue());
        glView.requestRender();
    }

    /**
     * Centred on 150: progress 230 gives 0.8, 150 gives 0, 0 gives -1.5 and 300 gives 1.5.
     */
    private float getSliderValue() {
        return (slider.getProgress() - 150) / 100f;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    /**
     * Reports whether roll is on. The rotation itself is not driven here, apart from the reset to
     * 0 in toggleRoll.
     */
    public boolean getBRoll() {
        return rollButton.getSel();
    }


    /**
     * The index of the current content mode, kept within 0..2 by the methods that change it.
     */
    public int cMode = MODE_0;

    public int getCMode() {
        return cMode;
    }

    /**
     * Stores the value and updates the icon without calling setContentMode. For example,
     * setCMode(5) leaves cMode at 2.
     */
    public void setCMode(int cMode) {
        applyCMode(this.cMode = cMode);
    }


    /**
     * Serves both the filter list and the split list through setItems. Each item keeps its own
     * selected flag, so each list remembers its choice across swaps.
     */
    public static class FilterAdapter extends BaseAdapter {
        public static final String TAG = "LanguageApt";


        public static class FilterViewHolder {
            public View      background;
            public ImageView icon;
        }

        public int             itemHeight = 60;
        public Context         context    = null;
        public List<FilterItem> items      = null;

        public FilterAdapter(Context context, List<FilterItem> items) {
            super();

            this.context = context;
            this.items = items;
        }

        /**
         * Returns the first selected index, or 0 when none is selected, which callers cannot tell
         * apart from the first entry.
         */
        public int getSelectedPosition() {
            synchronized(items) {
                for(FilterItem item : items) {
                    if(item.selected) {
                        return items.indexOf(item);
                    }
                }
            }
            return 0;
        }

        /**
         * Replaces the list and redraws. Passing null empties the strip through getCount.
         */
        public void setItems(List<FilterItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * Leaves exactly the given item selected, or none if it is not in the list. A null list is
         * ignored.
         */
        public void selectItem(FilterItem selItem) {
            if(null == items) {
                return;
            }

            // 选择项目
            synchronized(items) {
                for(FilterItem item : items) {
                    item.selected = (item == selItem);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (items == null) ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions outside the list give null instead of throwing.
            return (null == items || position < 0 || position >= items.size()) ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Cell size comes from the parent's height when the cell is created, so a parent 216 high
         * gives 345.6 x 216 cells with a 337.6 x 208 icon inset by 4 on each side. Recycled cells
         * keep their first size.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterViewHolder viewHolder = null;

            if(null == convertView) {
                convertView = new FrameLayout(this.context);
                viewHolder = new FilterViewHolder();

                viewHolder.background = new View(this.context);
                ((ViewGroup) convertView).addView(viewHolder.background);

                viewHolder.icon = new ImageView(this.context);
                ((ViewGroup) convertView).addView(viewHolder.icon);

                viewHolder.icon.setScaleType(ImageView.ScaleType.FIT_XY);

                convertView.setTag(viewHolder);

                // 0. 基本属性设置
                float width  = parent.getHeight() * 1.6f;
                float height = parent.getHeight();

                AndroidUtils.setLayoutSize(0f, 0f, width, height, convertView);                                                // 项目框
                AndroidUtils.setFrameLayoutMargins(0, 0, width, height, viewHolder.background);        // 边框
                AndroidUtils.setFrameLayoutMargins(4, 4, width - 8, height - 8, viewHolder.icon);        // 图标
            } else {
                viewHolder = (FilterViewHolder) convertView.getTag();
            }

            Object item = this.getItem(position);
            if(item instanceof FilterItem) {
                FilterItem filterItem = (FilterItem)item;

                // 1. 设置图标
                viewHolder.icon.setImageResource(filterItem.iconRes);

                // 2. 设置选择边框
                if(filterItem.selected) {
                    // Selected cells get a half-transparent red background. Others get a fully
                    // transparent one, so recycled cells lose an old highlight.
                    AndroidUtils.setRoundedBackground(0x80ff0000, 4, 0xffff0000, 0, viewHolder.background);
                } else {
                    AndroidUtils.setRoundedBackground(0x00000000, 0, 0x00000000, 0, viewHolder.background);
                }
            }

            return convertView;
        }
    }

    /**
     * Type 1 marks an icon-only split entry and type 2 a filter entry with a lookup asset, and
     * onItemClick branches on this.
     */
    public static class FilterItem {
        public int type;
        public String assetName;    // 资产文件名
        public int iconRes;         // 资源图标
        public boolean selected     = false;

        public FilterItem(int iconRes) {
            this.type = 1;
            this.assetName = null;
            this.iconRes = iconRes;
        }
        public FilterItem(String assetName, int iconRes) {
            this.type = 2;
            this.assetName = assetName;
            this.iconRes = iconRes;
        }
    }

    /**
     * Keeps, in input order, the names that AndroidUtils.hasExtension matches against mov, mp4,
     * avi or ts. Returns an empty array when none match.
     */
    public String[] filterVideoFiles(String... fileNames){
        List<String> videoFiles = new ArrayList<String>();
        for (int i = 0; i < fileNames.length; i++){
            String iFile = fileNames[i];
            if (AndroidUtils.hasExtension(iFile, "mov", "mp4", "avi", "ts")) {
                videoFiles.add(iFile);
            }
        }
        return videoFiles.toArray(new String[]{});
    }


    /**
     * Null until a real track is picked, and again after "Null" is picked.
     */
    public String getMusicPath() {
        return musicPath;
    }

    /**
     * Returns the index of the first item whose fileName equals name. Returns -1 for an empty name
     * or no match, and holds the list's lock while scanning.
     */
    public final int indexOfMusic(String name, List<MusicItem> items) {
        if(TextUtils.isEmpty(name)) {
            return -1;
        }

        int index = -1;
        synchronized(items) {
            for(int i = 0; i < items.size(); i++) {
                if(name.equals(items.get(i).fileName)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }


    /**
     * Closes the filter and split panels first, so only the music popup is open. The pick logic
     * lives in the listener given to showMusicPopup.
     */
    public final void onMusicClick() {
        splitButton.setSel(false);
        filterButton.setSel(false);
        slider.setVisibility(View.GONE);
        filterList.setVisibility(View.GONE);

        showMusicPopup(musicPath, musicItems, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter   adapter = parent.getAdapter();
                MusicItem item = (MusicItem) adapter.getItem(position);

                // 1. 选择项目
                synchronized(musicItems) {
                    for(MusicItem mItem : musicItems) {
                        mItem.selected = (mItem == item);
                    }
                }

                // 停止播放
                musicPlayer.stop();

                // Cleared before the check, so choosing "Null" leaves no stale path behind.
                musicPath = null;

                // 2. 是否存在
                boolean musicExists = !NULL_MUSIC_NAME.equals(item.fileName);

                // The music button looks selected only while a real track is chosen.
                musicButton.setSel(musicExists);

                // 音乐存在
                if(musicExists) {
                    // Built the same way as the copy thread's target path, so it points at the
                    // copied file.
                    String targetDirPath = context.getExternalFilesDir(MUSIC_ASSET_DIR).getAbsolutePath() + File.separator;
                    musicPath = targetDirPath + item.fileName;

                    musicPlayer.load(musicPath);
                    musicPlayer.play(null);
                }

                // Closes the popup after a pick. It can also be dismissed by touching outside it.
                if(null != musicPopup) {
                    musicPopup.dismiss();
                }
            }
        });
    }

    /**
     * Replaced each time showMusicPopup runs.
     */
    public PopupWindow musicPopup = null;

    public MusicAdapter musicAdapter = null;

    /**
     * On a 1920x1080 screen: itemHeight is 97, itemWidth is 633, spacing is 9.7, and with 18
     * tracks listHeight is (97 + 1) * 5 + 2 = 492.
     */
    public final void showMusicPopup(String musicPath, List<MusicItem> items, AdapterView.OnItemClickListener itemClickListener) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float screenWidth = displayMetrics.widthPixels;
        float screenHeight = displayMetrics.heightPixels;

        int itemHeight = (int)(screenHeight * 390.0f / 1080.0f / 4.0f);
        int itemWidth = (int)(0.33f * screenWidth);
        float spacing = itemHeight * 0.1f;
        // At most five rows are shown at once, and more rows scroll. The +1 per row is the
        // divider, and the +2 is the one-pixel inset on each edge.
        float listHeight = ((itemHeight + 1) * Math.min(items.size(), 5)) + 2;

        // 1. 创建PopupWindow下的视图
        FrameLayout rootLayout = new FrameLayout(context);

        // 列表头部
        TextView textView = new TextView(context);
        rootLayout.addView(textView);

        // 设置底部容器
        FrameLayout frameLayout = new FrameLayout(context);
        rootLayout.addView(frameLayout);

        // 列表视图
        ListView listView = new ListView(context);
        frameLayout.addView(listView);

        textView.setTextColor(0xff000000);
        textView.setGravity(Gravity.CENTER);

        AndroidUtils.setFrameLayoutMargins(0,                               0,                      itemWidth, itemHeight,              textView);      // 0. 头部
        AndroidUtils.setFrameLayoutMargins(0, itemHeight + spacing,     itemWidth, listHeight,       frameLayout);                   // 1. 底部容器
        // The list is inset by 1 pixel inside the dark container, which shows as a thin frame
        // around it.
        AndroidUtils.setFrameLayoutMargins(1,                           1,                      itemWidth - 2, listHeight - 2,      listView);      // 2. 底部列表


        AndroidUtils.setRoundedBackground(0xffffffff, 0, 0xffe5e5e5, 15.0f, textView);          // 头部
        AndroidUtils.setRoundedBackground(0xff333333, 0, 0xffe5e5e5, 15.0f, frameLayout);       // 底部
        AndroidUtils.setRoundedBackground(0xffffffff, 0, 0xffe5e5e5, 15.0f, listView);          // ListView


        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight / 2.5f);
        textView.setText("Music");


        // The adapter holds the same list object as musicItems, so the selected flags set by a
        // pick are the ones it draws.
        musicAdapter = new MusicAdapter(context, items, itemHeight);
        listView.setAdapter(musicAdapter);
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(itemClickListener);

        // 2. 创建PopupWindow
        musicPopup = new PopupWindow(rootLayout, itemWidth, (int) (listHeight + itemHeight + spacing));

        // A background drawable plus focusable and outside-touchable lets a tap outside the popup
        // dismiss it.
        musicPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        musicPopup.setFocusable(true);
        musicPopup.setOutsideTouchable(true);
        musicPopup.update();
        musicPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // When this view fills the screen from the top, these offsets centre the popup. The x
        // offset is (1920 - 633) / 2 = 643, and the y offset is -1080 + (1080 - 97 - 9.7 - 492) /
        // 2, which rounds to -839.
        musicPopup.showAsDropDown(this, (int)(screenWidth - itemWidth) / 2, (int)(-screenHeight + (screenHeight - itemHeight - spacing - listHeight) / 2));
    }


    /**
     * The same name is used for the asset subfolder and for the app's external files subfolder
     * that receives the copies.
     */
    public static final String MUSIC_ASSET_DIR = "music";
    /**
     * The entry with this name means silence: nothing is copied for playback, nothing is loaded,
     * and musicPath stays null.
     */
    public static final String NULL_MUSIC_NAME = "Null";


    /**
     * A simple list of track names. The selected track is drawn in red, and disabled tracks are
     * faded and cannot be clicked.
     */
    public static class MusicAdapter extends BaseAdapter {
        public static class MusicViewHolder {
            public TextView textView;
        }

        public Context         context    = null;
        public LayoutInflater  inflater   = null;
        public List<MusicItem> items      = new ArrayList<MusicItem>();
        public int             itemHeight = 60;

        public MusicAdapter(Context context, List<MusicItem> items, int itemHeight) {
            this.context    = context;
            this.inflater   = LayoutInflater.from(this.context);

            this.items = items;
            this.itemHeight = itemHeight;
        }

        /**
         * Affects only rows created after the call, since recycled rows keep the size they had.
         */
        public void setItemHeight(int itemHeight) {
            this.itemHeight = itemHeight;
        }

        @Override
        public int getCount() {
            return (items == null) ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return (null == items || position < 0 || position >= items.size()) ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MusicViewHolder viewHolder = null;

            if(null == convertView) {
                // Row width is taken from the list's width when the row is first built.
                float width = parent.getWidth();
                // 0. 基本属性设置
                {
                    convertView = new FrameLayout(this.context);
                    viewHolder  = new MusicViewHolder();

                    // 1. 目录对应的文本
                    {
                        viewHolder.textView = new TextView(this.context);
                        ((ViewGroup)convertView).addView(viewHolder.textView);

                        viewHolder.textView.setTextColor(0xff000000);
                        viewHolder.textView.setGravity(Gravity.CENTER);
                    }

                    // 2. 保存数据
                    convertView.setTag(viewHolder);

                    AndroidUtils.setLayoutSize(0, 0, width, itemHeight, convertView);
                    AndroidUtils.setFrameLayoutMargins(0, 0, width, itemHeight, viewHolder.textView);

                    viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight / 2.5f);
                }
            } else {
                viewHolder = (MusicViewHolder) convertView.getTag();
            }

            Object item = this.getItem(position);
            if(item instanceof MusicItem) {
                MusicItem   musicInfoItem = (MusicItem)item;

                // 1. 设置文本
                viewHolder.textView.setText(musicInfoItem.fileName);
                // Entries whose enabled flag is false are drawn at 30% opacity.
                viewHolder.textView.setAlpha(musicInfoItem.enabled ? 1.0f : 0.3f);
                viewHolder.textView.setTextColor(musicInfoItem.selected ? 0xffff3333 : 0xff333333);
            }

            return convertView;
        }

        /**
         * Rows outside the list, or whose enabled flag is false, do not accept clicks.
         */
        @Override
        public boolean isEnabled(int position) {
            return (null != items && position >= 0 && position < items.size() && items.get(position).enabled);
        }
    }

    /**
     * One track. Selection is exclusive across musicItems, and every track starts enabled.
     */
    public static class MusicItem {
        public String  fileName;    // 当前项目对应的文件
        public boolean selected = false;
        public boolean enabled  = true;

        public MusicItem(String fileName) {
            this.fileName = fileName;
        }

        @Override
        public String toString() {
            // Used where the item is shown as text, for example "Text:Now.m4v".
            return String.format(Locale.ENGLISH, "Text:%s", fileName);
        }
    }

    /**
     * 从Asset目录下加载图像
     * @param context   上下文
     * @param fileName  Asset下面的文件名
     */
    public static Bitmap loadAssetBitmap(Context context, String fileName) {
        // Returns null when the asset cannot be opened, or when BitmapFactory cannot decode it.
        Bitmap bitmap = null;
        AssetManager am = context.getApplicationContext().getResources().getAssets();

        try {
            InputStream is = am.open(fileName);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * The button state, which toggleWaterRipple keeps equal to the ripple filter's use flag.
     */
    public boolean getWaterRippleFilter() {
        return waterRippleButton.getSel();
    }


    /**
     * 显示或隐藏分屏列表
     */
    public final void setSplitVisible(boolean visible) {
        // The adapter switches to the split entries even when hiding, so the filter list must be
        // set again by toggleFilterList.
        splitButton.setSel(visible);

        filterAdapter.setItems(splitItems);

        filterList.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置分屏效果
     * @param split  分屏序号
     */
    public void setSplit(int split) {
        // Selects the entry at the given index and clears the others. An index outside the list
        // clears them all. Neither the GL view nor the adapter is told.
        synchronized(splitItems) {
            for(int i = 0; i < splitItems.size(); i++) {
                splitItems.get(i).selected = (i == split);
            }
        }
    }

    /**
     * Returns -1 when no split entry is selected, for example after setSplit with an index outside
     * the list.
     */
    public int getSplit() {
        return getSplListSel();
    }


    /**
     * 切换水纹波效果
     */
    public final void toggleWaterRipple() {
        // Without a GL view the click does nothing, and the button state stays in step with the
        // filter.
        if(null == glView) {
            return;
        }

        waterRippleButton.toggleSel();
        waterRippleFilter.setIsUse(waterRippleButton.getSel());
        glView.requestRender();
    }

    /**
     * 设置水纹效果的增加速度
     */
    public void setWaterRippleAddSpeed(float speed) {
        // Passed straight to the ripple filter.
        waterRippleFilter.addSpeed(speed);
    }

    /**
     * 切换分屏列表
     */
    public final void toggleSplit() {
        // Flips the split panel based on the button's current state. It also closes the filter
        // panel and slider, so the two never show together.
        if(null == glView) {
            return;
        }

        filterButton.setSel(false);
        slider.setVisibility(View.GONE);

        setSplitVisible(!splitButton.getSel());
    }


    /**
     * 切换旋转效果
     */
    public final void toggleRoll() {
        // Turning roll on only records the flag. Turning it off resets the rotation to 0 and
        // redraws.
        if(null == glView) {
            return;
        }

        rollButton.toggleSel();

        if(!rollButton.getSel()) {
            glView.setRotate(0);
            glView.requestRender();
        }
    }

    /**
     * 切换显示模式
     */
    public final void cycleCMode() {
        // Advances the mode 0 → 1 → 2 → 0 and maps it to ScaleToFill, AspectFit and AspectFill.
        // For example, from mode 2 it moves to 0 and ScaleToFill.
        if(null == glView) {
            return;
        }

        switch ((this.cMode = (this.cMode + 1) % 3)) {
            case 0:
                this.glView.setContentMode(lxEglView.ContentMode.ScaleToFill);
                break;
            case 1:
                this.glView.setContentMode(lxEglView.ContentMode.AspectFit);
                break;
            case 2:
                this.glView.setContentMode(lxEglView.ContentMode.AspectFill);
                break;
        }

        glView.requestRender();
        // Updates the icon to match the mode just applied to the view.
        applyCMode(this.cMode);
    }
}
