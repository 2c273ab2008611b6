/*
 * Draws the home screen's bottom bar: four button views laid side by side in equal widths, each
 * remembering its position and its label resource. A button click passes its position to
 * setSelIndex, which ignores repeats, out-of-range indexes, a missing listener and clicks within
 * 250 ms of the last switch, then asks the TabSwitchListener. Only when the listener accepts does
 * the bar move the highlight and record the new index, so tabs that only open another screen never
 * change the selection.
 */
package com.home;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lcfld.trbfpv.R;
import com.renberio.camtechfpv.myview.lxVTextBtn;

import java.util.ArrayList;
import java.util.List;

import unnamed.ViewUtils;

/**
 * 底部工具条
 */
public class lxFuntionBtnView extends FrameLayout implements lxVTextBtn.ClickListener
{
    /** log tag */
    public static final String TAG = "lxBtmView";

    /** 外围 - Activity 的上下文 */
    public Context context = null;
    /** 按钮列表 */
    public final List<lxVTextBtn> btns = new ArrayList<>();
    /** 选中索引的回调 */
    public TabSwitchListener listener = null;
    /** 是否启用 */
    public boolean          enabled  = true;
    /** 上一次切换索引的时间 */
    public long             lastSwitchTime = 0;
    /** 当前选中的按钮索引 */
    public int              selIndex   = -1;

    public lxFuntionBtnView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxFuntionBtnView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxFuntionBtnView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final lxVTextBtn createButton(int index,
                                    final int norIcon,
                                    final int selIcon,
                                    final int titleRes) {
        final lxVTextBtn btn = new lxVTextBtn(this.context);

        btn.setStyle(norIcon, selIcon, this.context.getString(titleRes),
                Color.WHITE,
                Color.rgb(30, 162, 212));

        btn.clickListener = this;
        // placeholderRes holds the button's position, which click handling and selection use as
        // its index.
        btn.placeholderRes = index;
        // The string resource id is kept in tag so refreshText can reload the label later.
        btn.tag = titleRes;
        btn.setImgScl(0.63f);
        this.addView(btn);
        return btn;
    }

    public final void init(@NonNull Context context) {
        // 1. 初始化上下文
        this.context = context;

        // 2. 添加按钮 (参数依顺序：序号, 普通图, 选中图, 文字资源ID)
        this.btns.add(createButton(0, R.mipmap.bar_home_nor, R.mipmap.bar_home_sel, R.string.homebar_home));      // 首页
        this.btns.add(createButton(1, R.mipmap.bar_help_nor, R.mipmap.bar_help_sel, R.string.homebar_help));      // 帮助
        this.btns.add(createButton(2, R.mipmap.bar_album_nor, R.mipmap.bar_album_sel, R.string.homebar_album));   // 相册
        this.btns.add(createButton(3, R.mipmap.bar_center_nor, R.mipmap.bar_center_sel, R.string.homebar_center)); // 个人中心
    }

    /**
     * 设置的选中索引
     *
     * @param i
     */
    public void setSelIndex(int i) {
        // Re-selecting the current tab does nothing, so no fragment switch or callback happens.
        if (this.selIndex == i) {
            return;
        }
        if (i < 0 || i >= this.btns.size()) {
            return;
        }
        if (this.listener == null) {
            return;
        }

        long timeMs = System.currentTimeMillis();
        Log.v(TAG, "onSetSelState: " + (timeMs - this.lastSwitchTime));
        // Clicks within 250 ms of the last accepted switch are dropped; lastSwitchTime starts at
        // 0, so the first call always passes.
        if ((timeMs - this.lastSwitchTime) < 250) {
            return;
        }
        this.lastSwitchTime = timeMs;

        // On the first selection there is no previous index, so the new index is passed as both
        // old and new index, giving the listener a direction of 0.
        if (this.listener.onTabSwitch(this, this.selIndex < 0 ? i : this.selIndex, i)) {
            for (lxVTextBtn btn : this.btns) {
                // Only the button whose position equals i stays highlighted; selIndex is updated
                // only here, after the listener accepted.
                btn.setBtnSelected(btn.placeholderRes == i);

                if (btn.isBtnSelected()) {
                    this.selIndex = i;
                }
            }
        }
    }

    /**
     * 刷新文字, 在语言切换时调用
     */
    public void refreshText() {
        for (lxVTextBtn btn : this.btns) {
            Object id = btn.tag;
            if (id instanceof Integer) {
                btn.setText(this.context.getString((int) id));
            }
        }
    }

    @Override
    public void onClick2(lxVTextBtn btn) {
        if (btn == null) {
            return;
        }
        setSelIndex(btn.placeholderRes);
    }

    /**
     * 获取选中索引
     *
     * @return
     */
    public int getSelIndx() {
        int selIndex = -1;
        // If several buttons were marked selected, the last one in list order wins; with none it
        // returns -1.
        for (int i = 0; i < this.btns.size(); i++) {
            lxVTextBtn btn = this.btns.get(i);

            if (btn.isBtnSelected()) {
                selIndex = btn.placeholderRes;
            }
        }

        return selIndex;
    }

    /**
     * 设置启用状态
     *
     * @param enable 是否启用
     */
    public void setIsEnable(boolean enable) {
        this.enabled = enable;

        for (int i = 0; i < this.btns.size(); i++) {
            lxVTextBtn btn = this.btns.get(i);
            btn.setIsEnable(enable);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // MATCH_PARENT and WRAP_CONTENT are negative, so buttons are laid out only once real pixel
        // sizes are given.
        if (params.width < 0 || params.height < 0) {
            return;
        }

        float t_scale = 0.15f;
        // Each button gets equal width and an inset of 15% of the bar height; for a 1080 by 135
        // bar that is 270 wide with a 20.25 inset.
        float margin = t_scale * params.height;

        float childWidth = (float) params.width / this.btns.size();
        float left = 0f;

        for (int i = 0; i < this.btns.size(); i++) {
            lxVTextBtn btn = this.btns.get(i);
            btn.setOffset(margin, margin);
            ViewUtils.setFrameMargins(left, 0, childWidth, params.height, btn);
            left += childWidth;
        }
    }

    /**
     * 底侧边栏的切换监听
     */
    public interface TabSwitchListener {
        /**
         * 选中更改时的回调
         *
         * @param bar      工具条
         * @param oldIndex 上次的索引
         * @param newIndex 当前的索引
         * @return 是否接受
         */
        boolean onTabSwitch(lxFuntionBtnView bar, int oldIndex, int newIndex);
    }
}
