/*
 * Help screen that pages through help images in a ViewPager, with a back button, a title and a
 * version label across the top. onCreate picks the images from the device language through
 * fillHelpImages and inflates one page per image. Position dots are added only when there is more
 * than one page, and onPageSelected keeps the highlighted dot in step with the pager. A long press
 * on the version label toggles a stored frame-rate display preference.
 */
package com.renberio.camtechfpv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lcfld.trbfpv.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AndroidUtils;
import unnamed.PrefHelper;
import unnamed.WindowHelper;

public class HelpActivity extends Activity implements ViewPager.OnPageChangeListener {
    public static final String TAG = "HelpActivity";

    public ImageView backButton;

    public ViewPager viewPager;//图片的容器

    /**
     * When dots exist, dot i marks page i, so pager positions can be passed straight to selectDot.
     */
    public List<View> pageViews = null;//图片的list
    public List<View> dotViews = null;//小点的list

    public TextView versionText = null;//软件版本信息


    public FrameLayout mainView = null;

    // 当前语言对应的帮助图片
    public final List<Integer> imageResIds = new ArrayList<Integer>();

    public boolean isRtl = false;

    /**
     * Replaces the list contents with the images for one language; a null list is ignored. A
     * branch matches when aLangCode is a prefix of that language code, e.g. "z" matches Chinese "zh".
     * The first match wins, so branch order matters.
     */
    public final void fillHelpImages(List<Integer> list, String aLangCode) {
        if (list == null) {
            return;
        }

        list.clear();
        // Every branch, the fallback included, adds the same single resource. The list therefore
        // always ends with exactly one entry, and no dots are created.
        if (Locale.CHINESE.getLanguage().startsWith(aLangCode)) {
            list.add(R.mipmap.help_fld_en);
        } else
        if (Locale.ENGLISH.getLanguage().startsWith(aLangCode)) {
            list.add(R.mipmap.help_fld_en);
        } else
        if (Locale.JAPANESE.getLanguage().startsWith(aLangCode)) {
            list.add(R.mipmap.help_fld_en);
        } else
        if (Locale.GERMAN.getLanguage().startsWith(aLangCode)) {
            list.add(R.mipmap.help_fld_en);
        } else
        if (Locale.FRENCH.getLanguage().startsWith(aLangCode)) {
            list.add(R.mipmap.help_fld_en);
        } else
        if (Locale.ITALIAN.getLanguage().startsWith(aLangCode)) {
            list.add(R.mipmap.help_fld_en);
        } else
        if (WindowHelper.LANG_ES.startsWith(aLangCode)) {
            list.add(R.mipmap.help_fld_en);
        } else
        if (Locale.KOREAN.getLanguage().startsWith(aLangCode)) {
            list.add(R.mipmap.help_fld_en);
        } else
        if (WindowHelper.LANG_TR.startsWith(aLangCode)) {
            list.add(R.mipmap.help_fld_en);
        } else
        if (WindowHelper.LANG_RU.startsWith(aLangCode)) {
            list.add(R.mipmap.help_fld_en);
        } else {
            list.add(R.mipmap.help_fld_en);
        }
    }

    //选中的小圆点显示红色，其余显示灰色
    public final void selectDot(int nIndex) {
        // Repaints every dot so that only the one at nIndex gets the selected color. An index
        // outside the list leaves all dots unselected, and an empty list does nothing.
        for (int i = 0; i < dotViews.size(); i++) {
            int nColor = 0xff999999;
            if (nIndex == i) {
                nColor = 0xffff0000;
            }
            dotViews.get(i).setBackgroundColor(nColor);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // 屏幕常亮
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AndroidUtils.setFullScreen(this, true);

        // 设置主布局文件
        setContentView(R.layout.activity_help);

        pageViews = new ArrayList<View>();
        dotViews = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(this);
        mainView = (FrameLayout) findViewById(R.id.act_help_main_view);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        versionText = (TextView) findViewById(R.id.versionText);
        TextView helpTitle = (TextView) findViewById(R.id.helptitle);

        isRtl = WindowHelper.isRtlLayout(this);

        Locale locale = Locale.ENGLISH;
        // The language code of the device locale decides which image list is used.
        fillHelpImages(imageResIds, WindowHelper.getLocale(this, locale).getLanguage());
        // 创建图片层和小圆点层
        for (int id : imageResIds) {
            View imgView = inflater.inflate(R.layout.help_item, null);
            ImageView imageView = (ImageView) imgView.findViewById(R.id.helpImg);
            imageView.setImageResource(id);

            pageViews.add(imgView);

            // 显示图片切换的小圆点
            if (imageResIds.size() > 1) {
                View dotView = new View(this);
                mainView.addView(dotView);
                dotViews.add(dotView);
            }
        }

        // The adapter shares pageViews: the pages are inflated once here and reused as they scroll
        // in and out.
        HelpPageAdapter myAdapter = new HelpPageAdapter(pageViews);

        viewPager.setAdapter(myAdapter);
        viewPager.addOnPageChangeListener(this);

        // 依据屏幕的短边长度来决定标题位置参数
        int value = (int) (lxApplication.minScreenSize * 0.11f);
        backButton = (ImageView) findViewById(R.id.helpback);
        // Example with a short side of 1000: the bar height is 110 and the back button is 110
        // square. The version label takes the right third of the long side, and the pager fills
        // the 890 below the bar. Label text is 38.5 px and title text is 44 px.
        AndroidUtils.setFrameLayoutMargins(0.01 * value, 0.0, value, value, backButton);
        AndroidUtils.setFrameLayoutMargins(0.0, 0.0, -1.0, value, helpTitle);
        AndroidUtils.setFrameLayoutMargins(lxApplication.maxScreenSize / 3 * 2, 0.0, lxApplication.maxScreenSize / 3, value, versionText);
        AndroidUtils.setFrameLayoutMargins(0.0, value, -1.0, lxApplication.minScreenSize - value, viewPager);

        versionText.setText("v1.0.5(16)  ");
        versionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, value * 0.35f);
        helpTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, value * 0.4f);

        // 调整动态图标位置
        if (dotViews.size() > 0) {
            float dotWidth = 8.0f;
            float dotSpace = 10.0f;
            float dotHeight = dotWidth;
            float dotY;

            // 底部留出空间来显示圆点
            dotY = lxApplication.minScreenSize - dotHeight - 15.0f;

            // For three dots the total width is 3*8 + 2*10 = 44, so on a long side of 2000 they
            // start at x 978 and step by 18. dotY leaves 15 below the dots.
            float dotTotalWidth = dotViews.size() * dotWidth + (dotViews.size() - 1) * dotSpace;
            float dotX = (lxApplication.maxScreenSize - dotTotalWidth) / 2;
            for (View v : dotViews) {
                AndroidUtils.setFrameLayoutMargins(dotX, dotY, dotWidth, dotHeight, v);
                dotX += dotWidth + dotSpace;
            }
            // Highlights the first dot because the pager opens at position 0.
            selectDot(0);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 长按版本信息切换帧率显示
        versionText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Reads the stored flag with false as the default and writes back its negation.
                // Returning true consumes the long press, so no click follows it.
                boolean showFps = (Boolean)PrefHelper.get(HelpActivity.this, "bShowFpsText", Boolean.FALSE);
                PrefHelper.put(HelpActivity.this, "bShowFpsText", !showFps);

                return true;
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the dot highlight in step with the pager; with no dots it does nothing.
     */
    @Override
    public void onPageSelected(int i) {
        selectDot(i);
    }

    /**
     * Pager adapter that uses each page view itself as the page key. instantiateItem adds the
     * stored view to the container and returns it, isViewFromObject matches by identity, and
     * destroyItem removes the view. A page view must therefore be out of the container before it
     * is added again.
     */
    public class HelpPageAdapter extends PagerAdapter {

        public List<View> mListViews;

        public HelpPageAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
