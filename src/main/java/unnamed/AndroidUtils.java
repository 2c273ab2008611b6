/*
 * Static Android helpers grouped by theme: build and device facts, window and system-bar setup,
 * view backgrounds and layout params, string and number parsing and formatting, media-store
 * lookups and share intents, vendor permission screens, and notch detection. Most methods are
 * independent, but several chain together. hasNotch tries five probes in order and stops at the
 * first hit. getStatusBarHeightPx falls through three height sources. The share methods resolve
 * URIs through findOrInsertMediaUri or FileProvider, and the permission openers fall back to
 * getAppSettingsIntent. The only mutable shared state is the static toast field, which showToast
 * and cancelToast both use.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.lcfld.trbfpv.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Holds only static helpers apart from setNoTitleFullScreen, which is an instance method and so
 * needs an object of this class.
 */
public class AndroidUtils {

    /**
     * Returned by shareFile, shareImages, shareVideoForResult and shareVideos on success; those
     * methods use -1 for null arguments and -2 when no URI could be built.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_CODE_ONE = 1;

    /**
     * Appended to a video path by createVideoThumbnail to name the thumbnail file, so "clip.mp4"
     * gets "clip.mp4.pic" beside it.
     */
    public static final String PIC_SUFFIX = ".pic";

    /**
     * Passed as the single int argument to the reflective feature query in isFeatureSupported.
     */
    public static final int FT_FEATURE_NOTCH = 32;

    public static final String TAG = "lgUtil";
    /**
     * Millisecond-precision pattern fixed to an English locale, so digits and month names do not
     * follow the device language.
     */
    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    static public String getBrand() {

        return Build.BRAND;
    }


    /**
     * A better implementation of the parseInt method,
     * It detects the overflow of integer type
     */
    static public long parseIntClamped(String s) {

        // A null string counts as zero rather than throwing, unlike Integer.parseInt.
        if (s == null) return 0;

        long ret = 0;

        // Surrounding whitespace is dropped first, so "  42 " parses as 42; a string of only
        // spaces becomes empty and returns 0.
        s = s.trim();
        if (s.length() == 0) return 0;

        // pos skips an optional leading sign; a lone "+" or "-" reads no digits and yields 0.
        int pos = 0;
        int sign = +1;
        if (s.charAt(0) == '+') pos = 1;
        else if (s.charAt(0) == '-') {
            sign = -1;
            pos = 1;
        }

        for (; pos < s.length(); pos++) {
            // Parsing stops quietly at the first non-digit, so "12ab" gives 12 and "ab" gives 0
            // instead of an error.
            if (s.charAt(pos) < '0' || s.charAt(pos) > '9') break;

            ret = (ret * 10) + (s.charAt(pos) - '0');

            // Stopping as soon as the magnitude reaches Integer.MAX_VALUE keeps ret far below the
            // long limit. For example, "99999999999" stops after ten digits at 9999999999 and is
            // later clamped to 2147483647.
            if (ret >= Integer.MAX_VALUE) break;
        }

        // The sign is applied only after the digits are read, so the magnitude is accumulated as a
        // positive number.
        ret *= sign;

        // Clamps to the int range while still returning a long. For "-2147483648", the loop stops
        // at 2147483648, negation gives -2147483648, and that equals MIN_VALUE and is kept.
        if (ret <= Integer.MIN_VALUE) ret = Integer.MIN_VALUE;
        else if (ret >= Integer.MAX_VALUE) ret = Integer.MAX_VALUE;

        return ret;
    }


    static public String getCpuAbi() {

        return Build.CPU_ABI;
    }


    static public String getCpuAbi2() {

        return Build.CPU_ABI2;
    }


    static public void scanMediaFile(Context context, String path) {

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);

        Uri uri = Uri.fromFile(file);

        intent.setData(uri);

        context.sendBroadcast(intent);
    }


    static public String getDevice() {

        return Build.DEVICE;
    }


    static public void setFullScreen(Activity activity, boolean isFullScreen) {

        Window window = activity.getWindow();

        // The true branch lets content extend under a transparent status bar and into the
        // short-edge cutout area; the false branch sets the window-level fullscreen and no-limits
        // flags instead.
        if (isFullScreen) {

            WindowManager.LayoutParams lp = window.getAttributes();

            // Masks FLAG_FULLSCREEN out of the existing flags while keeping every other bit as it
            // was.
            lp.flags = (~WindowManager.LayoutParams.FLAG_FULLSCREEN) & lp.flags;
            // Cutout modes only exist from API 28, so the helper is called only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                WindowCutoutHelper.setLayoutInDisplayCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            }
            // Attribute changes on lp take effect only once they are written back with
            // setAttributes.
            window.setAttributes(lp);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            View decorView = activity.getWindow().getDecorView();
            // LAYOUT_STABLE keeps the insets reported to the app steady when bars show or hide, so
            // the layout does not jump.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            window.setStatusBarColor(Color.TRANSPARENT);
        } else {

            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attrs);

            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // Runs in both branches, so the navigation bar is always black after this method.
        window.setNavigationBarColor(Color.BLACK);

        // Runs last and sets the decor view visibility outright, so in both branches the window
        // ends with the hide-navigation, fullscreen and immersive-sticky flags.
        setLightStatusBarMode(activity);
    }


    static public String getDisplay() {


        return Build.DISPLAY;
    }


    static public void setTransparentStatusBar(Activity activity) {

        Window window = activity.getWindow();

        // Translucent flags take precedence over setStatusBarColor, so they are cleared before the
        // transparent colors below are applied.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        View decorView = window.getDecorView();

        //设置系统UI元素的可见性
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        //添加Flag把状态栏设为可绘制模式
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);


        // Both bars become fully transparent, so content drawn under them must leave room itself,
        // for example by using getStatusBarHeightPx.
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }


    static public String getHost() {

        return Build.HOST;
    }


    /**
     * Replaces the view's background with a single GradientDrawable: a fill, the same radius on
     * all corners and a border of strokeWidth pixels; a null view is ignored.
     */
    static public void setRoundedBackground(int backgroundColor, int strokeWidth, int strokeColor, float radius, View targetV) {

        if (targetV == null) return;

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(backgroundColor);
        gd.setCornerRadius(radius);
        gd.setStroke(strokeWidth, strokeColor);

        targetV.setBackground(gd);
    }


    static public String getLanguage2() {

        // Returns only the language part of the default locale, such as "en", without a country.
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }


    /**
     * corners follows GradientDrawable.setCornerRadii: eight values as x/y radius pairs for
     * top-left, top-right, bottom-right and bottom-left.
     */
    static public void setRoundedBackgroundCorners(int backgroundColor, int strokeWidth, int strokeColor, float[] corners, View targetV) {

        if (targetV == null) return;

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(backgroundColor);
        //给view的背景设置圆角
        gd.setCornerRadii(corners);
        //设置背景的边框线的粗细和颜色
        gd.setStroke(strokeWidth, strokeColor);

        targetV.setBackground(gd);
    }


    static public String getManufacturer() {

        return Build.MANUFACTURER;
    }


    static public void setTextColorState(Context context, TextView targetV, int colorDefault, int colorPressed) {

        if (context == null || targetV == null) return;

        // colors lines up with states by index, so colorPressed goes with the pressed state set.
        int[] colors = new int[]{colorPressed, colorDefault, colorDefault};
        int[][] states = new int[3][];
        // ColorStateList uses the first state set the view matches. A pressed but disabled view
        // misses entries 0 and 1 and falls to the empty set, so it shows colorDefault.
        states[0] = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
        states[1] = new int[]{android.R.attr.state_enabled};
        states[2] = new int[]{};

        //创建一个colorStateList
        ColorStateList csl = new ColorStateList(states, colors);

        //给控件设置颜色，background、image等都可以用color和drawable来设置
        targetV.setTextColor(csl);
    }


    static public String getModel() {

        return Build.MODEL;
    }


    static public void setLayoutSize(float left, float top, float width, float height, View targetV) {

        if (targetV == null) return;

        // Builds AbsListView params, so the parent must be a list-type view. The float sizes are
        // truncated, so 12.9 becomes 12, and -1 or -2 still map to MATCH_PARENT or WRAP_CONTENT.
        AbsListView.LayoutParams margin = new AbsListView.LayoutParams((int) width, (int) height);

        targetV.setLayoutParams(margin);
    }


    static public String getProduct() {

        return Build.PRODUCT;
    }


    static public void setStateBackground(Context context, View targetV, int normalBackgroundID, int pressedBackgroundID) {

        if (context == null || targetV == null) return;

        // A zero id aborts without touching the background, while a negative id is allowed and
        // gives a null drawable for that state.
        if (normalBackgroundID == 0 || pressedBackgroundID == 0) return;

        StateListDrawable bg = new StateListDrawable();
        Drawable normal = (normalBackgroundID < 0) ? null : (context.getResources().getDrawable(normalBackgroundID));
        Drawable pressed = (pressedBackgroundID < 0) ? null : (context.getResources().getDrawable(pressedBackgroundID));

        //按下狀態圖片
        bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
        //正常狀態圖片
        bg.addState(new int[]{android.R.attr.state_enabled}, normal);
        //非正常狀態圖片
        bg.addState(new int[]{}, normal);

        targetV.setBackground(bg);
    }


    static public int getSdkVersion() {

        return Build.VERSION.SDK_INT;
    }


    static public void setFrameLayoutMargins(float left, float top, float width, float height, View targetV) {

        if (targetV == null) return;

        //相当于父容器，创建的布局参数
        FrameLayout.LayoutParams margin = new FrameLayout.LayoutParams((int) width, (int) height);
        // Only left and top margins are set; right and bottom stay zero. Fractions are dropped by
        // the int casts.
        margin.setMargins((int) left, (int) top, 0, 0);

        targetV.setLayoutParams(margin);
    }


    static public void setFrameLayoutMargins(double left, double top, double width, double height, View targetV) {

        // Narrows to float and then, in the float overload, to int, so 10.7 becomes a 10-pixel
        // margin.
        setFrameLayoutMargins((float) left, (float) top, (float) width, (float) height, targetV);
    }


    static public String getSerial() {

        return Build.SERIAL;
    }


    static public void setLinearLayoutMargins(float left, float top, float width, float height, View targetV) {

        if (targetV == null) return;

        //相当于父容器，创建的布局参数
        LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams((int) width, (int) height);
        // Same as the frame-layout variant, but the params are only honoured when the parent is a
        // LinearLayout.
        margin.setMargins((int) left, (int) top, 0, 0);

        targetV.setLayoutParams(margin);
    }


    static public String getOsVersion() {

        return Build.VERSION.RELEASE;
    }


    static public void setFrameLayoutMarginsAlt(float left, float top, float width, float height, View targetV) {

        if (targetV == null) return;

        //相当于父容器，创建的布局参数
        FrameLayout.LayoutParams margin = new FrameLayout.LayoutParams((int) width, (int) height);
        // Builds the same FrameLayout params as setFrameLayoutMargins.
        margin.setMargins((int) left, (int) top, 0, 0);

        targetV.setLayoutParams(margin);
    }


    static public String getDeviceInfo(Context context) {

        // Builds one labelled line per fact, each starting with a newline, and ends with a
        // separator line so several dumps can be joined.
        StringBuffer buffer = new StringBuffer();

        buffer.append("\nARM信息:" + getMemoryInfo(context));

        buffer.append("\n系统语言:" + getLanguage2());

        buffer.append("\n手机品牌:" + Build.BRAND);

        buffer.append("\n手机型号:" + Build.MODEL);

        buffer.append("\nCpu架构2:" + Build.CPU_ABI2);

        buffer.append("\nCpu架构:" + Build.CPU_ABI);

        buffer.append("\n系统版本:" + getOsVersion());

        buffer.append("\nSDK版本:" + getSdkVersion());

        // Only the app name comes from resources; the package and version lines after it are fixed
        // text.
        buffer.append("\nAPP名称:" + context.getString(R.string.app_name));

        buffer.append("\nAPP包名:com.lcfld.trbfpv");

        buffer.append("\nAPP版本:v1.0.5(16)");

        buffer.append("\n++++++++++++++++++++++++++++++\n");

        return buffer.toString();
    }


    static public void setStatusBarColor(Activity activity, int colorRes) {

        // Any failure, such as a bad color id, is printed and ignored, so the bars keep their
        // previous colors.
        try {

            Window window = activity.getWindow();

            // setStatusBarColor takes effect only while the window draws its own bar backgrounds,
            // so this flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            int color = activity.getResources().getColor(colorRes);

            window.setStatusBarColor(color);

            color = activity.getResources().getColor(colorRes);

            // The navigation bar gets the same color as the status bar.
            window.setNavigationBarColor(color);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    static public float getDimension2(Activity activity, @DimenRes int dimenRes) {

        // Returns the scaled float value; getDimensionPixelSize2 rounds it instead. At density
        // 2.75, 10dp gives 27.5 here and 28 there.
        return activity.getResources().getDimension(dimenRes);
    }


    static public void setDialogStatusBarColor(Dialog dialog, int colorRes) {

        try {

            // A dialog with no window makes the next line throw, and the catch below absorbs that.
            Window window = dialog.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // Resolves the color through the dialog's own context rather than an activity's.
            int color = dialog.getContext().getResources().getColor(colorRes);

            window.setStatusBarColor(color);

            color = dialog.getContext().getResources().getColor(colorRes);

            window.setNavigationBarColor(color);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    static public float getDimensionPixelSize2(Activity activity, @DimenRes int dimenRes) {

        // getDimensionPixelSize rounds to an int and makes any non-zero size at least one pixel;
        // the int is then widened to float.
        return activity.getResources().getDimensionPixelSize(dimenRes);
    }


    static public double parseDouble(String str) {

        // The 0f default widens to 0.0, so blank or unparsable input gives 0.0.
        return parseDoubleOrDefault(str, 0f);
    }


    static public Drawable getDrawable2(Context context, @DrawableRes int drawableRes) {

        return ContextCompat.getDrawable(context, drawableRes);
    }


    static public double parseDoubleOrDefault(String str, double defaultVal) {

        double result = defaultVal;

        try {

            // Null and "" skip parsing and keep the default. Other input follows
            // Double.parseDouble, so " 1e3 " gives 1000.0 and "NaN" gives NaN.
            if (!TextUtils.isEmpty(str)) {

                result = Double.parseDouble(str);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return result;
    }


    static public String getExtension(String path) {

        // without a usable extension the input is returned unchanged
        String extension = path;
        // Returns only the text after the last dot. "a.tar.gz" gives "gz". "name." and "name" come
        // back unchanged because no characters follow a dot.
        if (path != null && path.length() > 0) {
            int i = path.lastIndexOf('.');
            if (i > -1 && i < path.length() - 1) {
                extension = path.substring(i + 1);
            }
        }

        return extension;
    }


    static public long parseLongOrDefault(String str, long defaultVal) {

        long result = defaultVal;

        try {

            // Long.parseLong does not trim, so " 5" fails and returns the default. Overflow such
            // as "9223372036854775808" also returns the default.
            if (!TextUtils.isEmpty(str)) {

                result = Long.parseLong(str);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return result;
    }


    static public String getLastDotSegment(String str) {

        String[] tmp = null;

        if (str != null && !str.equals("")) {

            // split drops trailing empty pieces, so "a." gives "a", "abc" gives "abc", and "."
            // gives an empty array and so null.
            tmp = str.split("\\.");
        }

        return tmp == null || tmp.length <= 0 ? null : tmp[tmp.length - 1];
    }


    static public String joinPath(String path, String fileName) {

        // With no directory, the file name comes back as it is.
        if (TextUtils.isEmpty(path)) return fileName;

        // Looks only at the last character, so "dir/" + "f" gives "dir/f" and "dir" + "f" also
        // gives "dir/f". A fileName that starts with "/" after "dir/" produces "dir//f".
        String lastChar = path.substring(path.length() - 1, path.length());

        String tmpPath = path + "/" + fileName;
        if (lastChar.equals("/")) {

            tmpPath = path + fileName;
        }

        return tmpPath;
    }


    static public Uri findOrInsertImageUri(Context context, String path, Uri target) {

        // Returns null unless the file exists on disk, so the media store never gets a row for a
        // missing path.
        if (context == null || path == null || path.equals("")) return null;

        File file = new File(path);
        if (!file.exists()) return null;

        // From API 29 the lookup is left to FileUriHelper, with true as its flag, where
        // findOrInsertMediaUri passes false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            return FileUriHelper.getMediaUri(context, file, true);
        }

        String[] projection = new String[]{MediaStore.Video.Media._ID};

        final String selection = MediaStore.Video.Media.DATA + "=?";
        final String[] selectionArgs = {file.getAbsolutePath()};
        // Looks for a row in target whose DATA column equals the absolute path; the row id is then
        // appended to target to form a content URI.
        Cursor cursor = context.getContentResolver().query(target, projection, selection, selectionArgs, null);
        if (null != cursor && cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            int id = cursor.getInt(idIndex);
            cursor.close();
            return Uri.withAppendedPath(target, "" + id);
        } else {

            // When no row matches, a new row holding just the path is inserted, and its URI is
            // returned. The insert may return null, and callers treat null as failure.
            if (null != cursor) cursor.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, selectionArgs[0]);
            return context.getContentResolver().insert(target, values);
        }
    }


    static public int getSystemPropertyInt(String key, Context context) {

        int ret = 0;
        try {
            // Only runs when isXiaomi matches; on other devices the result stays 0.
            if (isXiaomi()) {
                ClassLoader classLoader = context.getClassLoader();
                @SuppressWarnings("rawtypes")
                Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
                //参数类型
                @SuppressWarnings("unchecked")
                Class[] typeArgs = new Class[2];
                typeArgs[0] = String.class;
                typeArgs[1] = int.class;
                @SuppressWarnings("unchecked")
                Method get = SystemProperties.getMethod("getInt", typeArgs);
                //参数
                Object[] valueArgs = new Object[2];
                valueArgs[0] = new String(key);
                valueArgs[1] = new Integer(0);
                // The method is static, so the first invoke argument is not used as a receiver.
                // Any reflection failure leaves ret at 0, which callers cannot tell apart from a
                // real 0.
                ret = ((Integer) get.invoke(SystemProperties, valueArgs)).intValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }


    static public Uri getVideoUri(Context context, String path) {

        if (context == null || path == null || path.equals("")) return null;

        // Tries the internal video collection first and falls back to external only when that
        // gives null.
        Uri uri = findOrInsertMediaUri(context, path, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
        if (uri == null) {
            //插入到外部
            uri = findOrInsertMediaUri(context, path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }

        return uri;
    }


    static public String getMemoryInfo(Context context) {

        // 内存信息
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // totalMem and availMem are byte counts; Formatter turns them into readable sizes such as
        // "1.23 GB" in the device's locale.
        long maxMemory = memoryInfo.totalMem; // 总内存
        long availableMemory = memoryInfo.availMem; // 剩余内存
        String memory = String.format(Locale.ENGLISH, "可用/总共:%s/%s",
                Formatter.formatFileSize(context, availableMemory),// 剩余内存
                Formatter.formatFileSize(context, maxMemory));  // 全部内存

        return memory;
    }


    static public Resources getAppResources(Context context) {

        // Uses the application context's resources, so themes and configuration overrides of a
        // single activity do not apply.
        return context.getApplicationContext().getResources();
    }


    static public String formatFileSize(long size) {

        // Zero and negative sizes both print as "0", with no unit.
        if (size <= 0) {

            return "0";
        }

        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // digitGroups is the power of 1024 to divide by. For 1536: log10(1536)/log10(1024) ≈ 1.06,
        // truncated to 1, so the result is 1.5 "KB".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        // Sizes from 1024^5 bytes up give digitGroups 5, which has no unit, so "?" is returned.
        if (digitGroups < 0 || digitGroups > 4) return "?";

        // The pattern keeps at most one decimal and groups thousands, using the default locale's
        // separators.
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }


    static public long bytesToLong(byte[] bytes, int offset, int encodeLen) {

        long lValue = 0;

        // An invalid offset returns 0, the same value an all-zero slice gives.
        if (bytes == null || offset < 0 || bytes.length <= offset) return lValue;

        // Reads big-endian and stops at the array end. For {0x01, 0x02}, offset 0 and length 2,
        // the value is 0x0102 = 258. With more than eight bytes, the earliest ones are shifted
        // out.
        for (int i = offset; i < Math.min(bytes.length, offset + encodeLen); i++) {

            lValue = (lValue << 8) | (0xff & bytes[i]);
        }

        return lValue;
    }


    static public int getStatusBarHeight(Context context) {

        int result = 0;

        //获取状态栏高度的资源id
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }


    static public void startActivityByClass(final Context context, final Class<?> activityClazz, Bundle bundle) {

        if (activityClazz == null || context == null) return;

        Intent intent = new Intent();
        intent.setClass(context, activityClazz);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the task:
        // activities above it are finished and it receives the intent through onNewIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (bundle != null) intent.putExtras(bundle);

        context.startActivity(intent);
    }


    static public int getStatusBarHeightInternal(Context context) {

        int height = 0;
        try {

            // Reads the same framework dimension through reflection on an internal resource class,
            // as a second source when getStatusBarHeight finds none.
            Class c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The field holds a resource id; it is read as text and parsed back to an int before
            // being resolved to pixels.
            int x = Integer.parseInt(field.get(obj).toString());
            height = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {

            e1.printStackTrace();
        }

        return height;
    }


    static public void startActivityForResultByClass(final Activity activity, final Class<?> activityClazz, Bundle bundle, int requestCode) {

        if (activityClazz == null || activity == null) return;

        Intent intent = new Intent();
        intent.setClass(activity, activityClazz);
        // Uses the same reuse flags as startActivityByClass, and the result comes back to the
        // calling activity's onActivityResult under requestCode.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (bundle != null) intent.putExtras(bundle);

        activity.startActivityForResult(intent, requestCode);
    }


    static public float getFallbackBarHeight(Context context) {

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Final fallback of 20dp, rounded up. Density 2.75 gives 55 pixels and density 1.5 gives
        // 30.
        float height = 20 * metrics.density;
        return (float) Math.ceil(height);
    }


    static public String stripBom(String str) {

        // Removes one leading U+FEFF byte order mark, which often begins text read from UTF-8
        // files written with a BOM.
        if (str != null && str.startsWith("\uFEFF")) {

            return str.substring(1);
        }

        return str;
    }


    /**
     * 内置TF卡路径
     *
     * @return 路径
     */
    static public String getStoragePath(Context context, int index) {

        //使用getSystemService(String)检索一个StorageManager用于访问系统存储功能。
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        String[] paths = null;
        try {
            //反射调用方法获取
            @SuppressWarnings("all") Method getVolumePathsMethod = sm.getClass().getMethod("getVolumePaths", new Class[]{});

            //调用sm的getVolumePaths()方法
            paths = (String[]) getVolumePathsMethod.invoke(sm, new Object[]{});
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }

        //返回的数组中，第一个是内置卡的路径，第二个是外置卡的路径
        return paths.length > index ? paths[index] : null;
    }


    static public float measureTextWidth(TextView targetV) {

        if (targetV == null) return 0;

        // Measures the whole text as one unwrapped line with the view's paint, leaving padding and
        // compound drawables out.
        return targetV.getPaint().measureText(targetV.getText().toString());
    }


    static public String getStringResource(Context context, @StringRes int resID) {

        return getAppResources(context).getString(resID);
    }


    static public float getDesiredWidth(CharSequence source, TextPaint paint) {

        // Gives the width of the widest line when the text is laid out without wrapping.
        return Layout.getDesiredWidth(source, paint);
    }


    static public Uri findOrInsertMediaUri(Context context, String path, Uri target) {

        // Unlike findOrInsertImageUri, a null target is rejected here before any query.
        if (context == null || path == null || path.equals("") || target == null) return null;

        File file = new File(path);
        if (!file.exists()) return null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // The false flag is the only difference from findOrInsertImageUri on API 29 and later.
            return FileUriHelper.getMediaUri(context, file, false);
        }

        String[] projection = new String[]{MediaStore.Video.Media._ID};

        final String selection = MediaStore.Video.Media.DATA + "=?";
        final String[] selectionArgs = {file.getAbsolutePath()};
        Cursor cursor = context.getContentResolver().query(target, projection, selection, selectionArgs, null);
        // moveToFirst is false for an empty cursor, so a missing row falls through to the insert
        // below.
        if (null != cursor && cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            int id = cursor.getInt(idIndex);
            cursor.close();
            return Uri.withAppendedPath(target, "" + id);
        } else {

            if (null != cursor) cursor.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, selectionArgs[0]);
            return context.getContentResolver().insert(target, values);
        }
    }


    static public float measureEditTextWidth(String displayText, EditText targetEditText) {

        if (targetEditText == null) return 0;

        // Measures the given text, which need not be the field's current content, using the
        // field's paint.
        return targetEditText.getPaint().measureText(displayText);
    }


    static public String getWifiName(Context context) {

        if (context == null) return null;

        String connectWifiSsid = null;

        ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {

            try {

                // Takes the SSID from the active network's extra info when that network is Wi-Fi;
                // the surrounding quotes the platform adds are stripped.
                NetworkInfo info = connManager.getActiveNetworkInfo();

                if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {

                    connectWifiSsid = info.getExtraInfo();

                    if (connectWifiSsid != null) connectWifiSsid = connectWifiSsid.replaceAll("\"", "");
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        // Falls back to WifiManager when the first source gave nothing, again stripping quotes.
        if (TextUtils.isEmpty(connectWifiSsid)) {

            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            //防止直接获取WIFI名称为空的情况
            WifiInfo wi = wm.getConnectionInfo();
            String ssid = wi.getSSID();
            if (ssid != null) connectWifiSsid = ssid.replaceAll("\"", "");
        }

        return connectWifiSsid;
    }


    static public void saveBitmapAsJpeg(Bitmap bmp, String path) {

        if (bmp == null || path == null) return;

        File f = new File(path);
        // An existing file is deleted first, so the JPEG replaces it instead of writing over part
        // of it.
        if (f.exists()) f.delete();

        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(f);
            // Quality 100 keeps JPEG's highest quality setting. Errors are only printed, so
            // callers get no signal of failure.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {

            e.printStackTrace();
            try {
                if (fos != null) fos.close();
            } catch (IOException ignored) {
            }
        }
    }


    static public void openHuaweiPermissionSettings(Context context) {

        if (context == null) return;

        try {

            Intent manager2 = new Intent();
            // NEW_TASK lets this start from a non-activity context.
            manager2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");//华为权限管理
            manager2.setComponent(comp);
            context.startActivity(manager2);
        } catch (Exception e) {

            e.printStackTrace();
            // If the vendor screen cannot be opened, the standard app-details settings page is
            // shown instead.
            context.startActivity(getAppSettingsIntent(context));
        }
    }


    static public void setFullScreenFlag(Activity activity, boolean isFullScreen) {

        Window window = activity.getWindow();

        // Toggles the same two window flags both ways and leaves system UI visibility and bar
        // colors as they are, unlike setFullScreen.
        if (isFullScreen) {

            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags = attrs.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attrs);

            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {

            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags = attrs.flags & (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setAttributes(attrs);

            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }


    static public void openMeizuPermissionSettings(Context context) {

        if (context == null) return;

        try {

            Intent appSecIntent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            appSecIntent.addCategory(Intent.CATEGORY_DEFAULT);
            //packageName 为需要跳转应用包名
            appSecIntent.putExtra("packageName", "com.lcfld.trbfpv");
            context.startActivity(appSecIntent);
        } catch (Exception e) {

            e.printStackTrace();
            context.startActivity(getAppSettingsIntent(context));
        }
    }


    static public int shareFile(final Activity activity, String path, String chooserTitle, int requestCode) {

        if (activity == null || path == null) return -1;

        // Resolves a content URI from the internal video collection first and then the external
        // one; the path must exist on disk or both give null.
        Uri imageUri = findOrInsertMediaUri(activity, path, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
        if (imageUri == null) {
            //插入到外部
            imageUri = findOrInsertMediaUri(activity, path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }

        if (imageUri == null) {

            return -2;
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The grant flags give the receiving app access to the content URI for as long as the
        // chooser's target runs.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.setType("*/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        activity.startActivityForResult(Intent.createChooser(shareIntent, chooserTitle), requestCode);

        return RESULT_SUCCESS;
    }


    static public void openMiuiPermissionSettings(Context context) {

        if (context == null) return;

        try {

            // Tries the newer permission editor activity first and then an alternative class name,
            // and only then falls back to app details.
            Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            localIntent.putExtra("extra_pkgname", context.getPackageName());
            context.startActivity(localIntent);
        } catch (Exception e) {

            try {

                Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                localIntent.putExtra("extra_pkgname", context.getPackageName());
                context.startActivity(localIntent);
            } catch (Exception e1) {

                //否则跳转到应用详情
                context.startActivity(getAppSettingsIntent(context));
            }
        }
    }


    static public int shareImages(Activity activity, ArrayList<String> paths, String chooserTitle, int requestCode) {

        if (activity == null || paths == null) return -1;

        Intent intent = new Intent();
        ArrayList<Uri> uris = new ArrayList<>();
        int which;
        // which records which source gave the URI: 0 for the external image collection, 1 when
        // that failed and the internal one was tried, and 2 for FileProvider.
        for (String path : paths) {

            which = 1;
            Uri imageUri;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

                imageUri = findOrInsertImageUri(activity, path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                if (imageUri == null) {
                    imageUri = findOrInsertImageUri(activity, path, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                } else {
                    which = 0;
                }
            } else {

                // The authority must match a FileProvider declared for this package with that
                // suffix; getUriForFile throws IllegalArgumentException when the file lies outside
                // its configured paths.
                imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
                which = 2;
            }

            // Paths that cannot be resolved are skipped, so the share may carry fewer images than
            // were asked for.
            if (imageUri == null) continue;

            uris.add(imageUri);
            new StringBuilder().append("ShareImages: [").append(which).append("]:").append(imageUri);
        }

        if (uris.size() == 0) {

            return -2;
        }

        // A single image goes out as ACTION_SEND with one stream; two or more use
        // ACTION_SEND_MULTIPLE with a URI list.
        if (uris.size() == 1) {

            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            activity.startActivity(Intent.createChooser(intent, chooserTitle));
        } else {

            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            activity.startActivity(Intent.createChooser(intent, chooserTitle));
        }

        return RESULT_SUCCESS;
    }


    static public void openPermissionSettings(Context context) {

        if (context == null) return;

        // 手机型号
        String model = Build.MODEL;
        String systemVersion = Build.VERSION.RELEASE;//当前系统版本号
        String manufactuer = Build.BRAND;//手机品牌

        // Matches the brand case-insensitively against fixed names and routes to the matching
        // vendor screen; any other brand goes straight to the app details page.
        if (TextUtils.equals(manufactuer.toLowerCase(), "redmi") ||
                TextUtils.equals(manufactuer.toLowerCase(), "xiaomi")) {

            openMiuiPermissionSettings(context);
        } else if (TextUtils.equals(manufactuer.toLowerCase(), "meizu")) {

            openMeizuPermissionSettings(context);
        } else if (TextUtils.equals(manufactuer.toLowerCase(), "huawei") ||
                TextUtils.equals(manufactuer.toLowerCase(), "honor")) {

            openHuaweiPermissionSettings(context);
        } else {

            context.startActivity(AndroidUtils.getAppSettingsIntent(context));
        }
    }


    static public int shareVideoForResult(final Activity activity, String path, String chooserTitle, int requestCode) {

        if (activity == null || path == null) return -1;

        Uri imageUri;

        int which;
        // Same URI choice as shareImages but for videos: below API 24 it tries internal then
        // external media-store rows, and from 24 on it uses FileProvider.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

            which = 0;
            imageUri = findOrInsertMediaUri(activity, path, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
            if (imageUri == null) {
                //插入到外部
                which = 1;
                imageUri = findOrInsertMediaUri(activity, path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            }
        } else {

            which = 2;
            imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
        }

        if (imageUri == null) {

            return -2;
        }

        new StringBuilder().append("ShareVideo: [").append(which).append("]:").append(imageUri);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // The result of the chooser comes back to the activity under requestCode.
        activity.startActivityForResult(Intent.createChooser(shareIntent, chooserTitle), requestCode);

        return RESULT_SUCCESS;
    }


    static public boolean hasHuaweiNotch(Context context) {

        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            // Loads a vendor utility class by name; on devices without it, the exception is caught
            // and false is returned.
            Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {

            e.printStackTrace();
        } catch (Throwable e) {
        }

        return ret;
    }


    static public int shareVideos(Context context, String path, String chooserTitle) {

        if (context == null || path == null) return -1;

        Uri imageUri;

        int which;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

            which = 0;
            imageUri = findOrInsertMediaUri(context, path, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
            if (imageUri == null) {
                //插入到外部
                which = 1;
                imageUri = findOrInsertMediaUri(context, path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            }
        } else {

            which = 2;
            imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        }

        if (imageUri == null) {

            return -2;
        }

        new StringBuilder().append("ShareVideos: [").append(which).append("]:").append(imageUri);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        context.startActivity(Intent.createChooser(shareIntent, chooserTitle));

        return RESULT_SUCCESS;
    }


    static public boolean hasOppoNotch(Context context) {

        // A vendor-defined system feature flag; devices that do not declare it simply report
        // false.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }


    static public String formatTime(String format, long milliseconds) {

        Date date = new Date(milliseconds);

        SimpleDateFormat sdf;
        try {

            // An empty format falls back to "yyyy-MM-dd HH:mm:ss". Formatting uses the default
            // time zone and English month names.
            if (TextUtils.isEmpty(format)) format = "yyyy-MM-dd HH:mm:ss";

            sdf = new SimpleDateFormat(format, Locale.ENGLISH);
            return sdf.format(date);
        } catch (Exception e) {

            // An invalid pattern throws from the SimpleDateFormat constructor, and the method
            // returns null.
            new StringBuilder().append("TimeLong2Str: 转换失败,可能'format'参数(").append(format)
                    .append(")不对! 正确格式如:yyyy-MM-dd HH:mm:ss");
        }

        return null;
    }


    static public boolean isFeatureSupported(Context context) {

        try {
            ClassLoader classLoader = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            //参数类型
            @SuppressWarnings("unchecked")
            Class[] typeArgs = new Class[1];
            typeArgs[0] = int.class;
            @SuppressWarnings("unchecked")
            Method get = FtFeature.getMethod("isFeatureSupport", typeArgs);
            //参数
            Object[] valueArgs = new Object[1];
            valueArgs[0] = Integer.valueOf(FT_FEATURE_NOTCH);
            return (boolean) get.invoke(FtFeature, valueArgs);
        } catch (Throwable e) {

        }

        return false;
    }


    static public long parseTime(String format, String timeStr) {

        // Returns 0 for empty input and also for parse failures, which is the same value as the
        // epoch itself.
        if (TextUtils.isEmpty(format) || TextUtils.isEmpty(timeStr)) return 0l;

        long t;
        try {

            // Parsing is lenient by default and uses the default time zone, so the same text gives
            // different instants in different zones.
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
            Date date = mSimpleDateFormat.parse(timeStr);
            t = date.getTime();
        } catch (Exception e) {

            e.printStackTrace();
            t = 0;
        }

        return t;
    }


    static public void setLightStatusBarMode(Activity activity) {

        // 隐藏状态栏和导航栏（沉浸模式）
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }


    static public boolean hasExtension(String path, String... extensions) {

        // A path with no dot is compared whole, so "jpg" by itself matches the extension "jpg".
        String ext = getLastDotSegment(path);

        if (ext == null || ext.equals("") || extensions == null || extensions.length == 0) {

            return false;
        }

        for (String extension : extensions) {

            // The comparison ignores case, so "photo.JPG" matches "jpg".
            if (ext.equalsIgnoreCase(extension)) return true;
        }

        return false;
    }


    static public void setupWebView(WebView webView, String url, WebViewClient webViewClient) {

        if (webView == null) return;

        // Clears cached pages, back history, saved form data and remembered SSL decisions before
        // the new page loads.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.clearSslPreferences();

        webView.loadUrl(url);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);//启用js
        // LOAD_CACHE_ELSE_NETWORK serves any cached copy, even an expired one, before going to the
        // network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //设置 缓存模式
        webView.getSettings().setAllowFileAccess(true); //设置可以访问文件
        webView.getSettings().setLoadsImagesAutomatically(true);//载入图片
        webView.getSettings().setDefaultTextEncodingName("utf-8");//设置编码格式
    }


    static public int checkUrlScheme(String url) {

        if (TextUtils.isEmpty(url)) return -1;

        String[] schemes = new String[]{"http://", "https://"};
        for (String scheme : schemes) {

            if (scheme.length() >= url.length()) continue;

            String temp = url.substring(0, Math.min(scheme.length(), url.length()));
            if (scheme.equals(temp)) return 1;
        }

        return 0;
    }


    static public String insertImageToMediaStore(Context context, String filePath) {
        String uriStr = null;
        try {

            // The file path is used as both title and description of the new image entry; the
            // return value is the content URI as a string, or null.
            uriStr = MediaStore.Images.Media.insertImage(
                    context.getContentResolver(),
                    filePath, filePath, filePath);
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        }

        return uriStr;
    }


    static public int matchesRegex(String pattern, String input) {
        try {

            if (TextUtils.isEmpty(pattern) || TextUtils.isEmpty(input)) return -1;
            // Pattern.matches needs the whole input to match, not a substring. An invalid pattern
            // throws PatternSyntaxException, which is caught and returned as -1.
            return Pattern.matches(pattern, input) ? 1 : 0;
        } catch (Exception e) {

            e.printStackTrace();
        }

        return -1;
    }


    static public DisplayCutout getDisplayCutout(Activity activity) {

        DisplayCutout displayCutout = null;
        View decorView = activity.getWindow().getDecorView();
        if (decorView != null) {
            // Insets exist only once the decor view is attached to a window, so calling this too
            // early returns null even on a device with a cutout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                WindowInsets windowInsets = decorView.getRootWindowInsets();
                if (windowInsets != null) {
                    displayCutout = windowInsets.getDisplayCutout();
                }
            }
        }

        return displayCutout;
    }


    static public Drawable createCircleAvatar(Context context, Bitmap scaledBitmap) {

        int width = scaledBitmap.getWidth();
        int height = scaledBitmap.getHeight();

        // 以最短边加20作为画布边长
        int radius = Math.min(width, height) + 20;

        Bitmap output = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        canvas.drawBitmap(scaledBitmap, (radius - width) / 2, (radius - height) / 2, null);

        Paint p = new Paint();
        //样式为STROKE
        p.setStyle(Paint.Style.STROKE);
        // The stroke is centred on a circle whose radius is half the canvas, so half of its
        // 20-pixel width falls outside and is clipped; a 10-pixel white ring remains inside the
        // edge.
        p.setStrokeWidth(20);
        //边框颜色
        p.setColor(Color.WHITE);
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getWidth() / 2, radius / 2, p);

        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), output);
        drawable.setGravity(Gravity.CENTER);
        // setCircular clips the drawable to a circle inside its bounds, trimming whatever lies
        // outside the ring.
        drawable.setCircular(true);

        return drawable;
    }


    static public boolean isMainThread() {

        // Compares the main looper with this thread's looper; a thread with no looper gets null
        // and so reports false.
        return Looper.getMainLooper() == Looper.myLooper();
    }


    static public boolean createVideoThumbnail(String videoPath) {

        // MINI_KIND asks for a small thumbnail; a null result, for example for an unreadable
        // video, stops the method with false.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);

        if (bitmap == null) return false;

        File file = new File(videoPath + PIC_SUFFIX);
        try {

            // The return value of createNewFile is ignored, so an existing thumbnail file is
            // simply overwritten below.
            file.createNewFile();
        } catch (IOException e) {

            return false;
        }

        FileOutputStream fOut;
        try {

            fOut = new FileOutputStream(file);
            // Written as PNG despite the custom suffix; the quality value does not change PNG
            // output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);

        } catch (FileNotFoundException e) {

            return false;
        }

        try {

            fOut.flush();
            fOut.close();
        } catch (IOException e) {

            return false;
        }

        return true;
    }


    static public boolean hasNotch(Activity activity) {

        boolean ret = false;
        // The probes run in order and the first match wins: a system property, two vendor checks,
        // a reflective feature query, and finally the platform cutout, which needs an attached
        // window.
        if (getSystemPropertyInt("ro.miui.notch", activity) == 1) {

            ret = true;
        } else if (hasHuaweiNotch(activity)) {

            ret = true;
        } else if (hasOppoNotch(activity)) {

            ret = true;
        } else if (isFeatureSupported(activity)) {

            ret = true;
        } else if (getDisplayCutout(activity) != null) {

            ret = true;
        }

        return ret;
    }


    static public Intent getAppSettingsIntent(Context context) {

        Intent intent = new Intent();

        // A null context gets an empty intent with no action or data.
        if (context == null) return intent;

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package: URI naming this app opens its own details page in system settings.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }


    static public boolean isTablet(Context context) {

        // The screen size bucket is large or xlarge at 600dp and above, so small tablets and
        // phones in landscape can still report false.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    static public float getStatusBarHeightPx(Context context) {

        float h = getStatusBarHeight(context);

        // Each source is tried only when the one before it gave nothing: the framework resource
        // id, then reflection, then a fixed 20dp.
        if (h <= 0) h = getStatusBarHeightInternal(context);

        if (h <= 0) h = getFallbackBarHeight(context);

        return h;
    }


    static public boolean isExternalStorageMounted() {

        // Only a fully mounted, writable volume counts; read-only mounts report false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    static public String formatFileSizeLower(long size) {

        if (size <= 0) {

            return "0";
        }

        final String[] units = new String[]{"b", "Kb", "Mb", "Gb", "Tb"};
        // Same arithmetic as formatFileSize, with lowercase unit labels; 2048 gives "2 Kb".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        if (digitGroups < 0 || digitGroups > 4) return "?";

        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }


    static public boolean isXiaomi() {

        // Exact, case-sensitive comparison with Build.MANUFACTURER.
        return "Xiaomi".equals(Build.MANUFACTURER);
    }


    static public int getColor2(Context context, @ColorRes int colorRes) {

        return ContextCompat.getColor(context, colorRes);
    }


    static public void cancelToast() {

        if (toast != null) {

            toast.cancel();
            toast = null;
        }
    }


    static public ColorStateList getColorStateList2(Context context, @ColorRes int colorRes) {

        // From API 23 the theme-aware overload is used, so theme attributes inside the color list
        // resolve against the context's theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            return getAppResources(context).getColorStateList(colorRes, context.getTheme());
        } else {

            return getAppResources(context).getColorStateList(colorRes);
        }
    }


    /**
     * Holds the last toast shown by showToast, so the next call or cancelToast can dismiss it.
     */
    static public Toast toast = null;


    static public String dumpBytes(String prefix, boolean isHex, byte[] data, int len) {

        if (data == null || len <= 0) return "";

        String ret = "";

        // len is clamped to the array length, and at most 100 bytes are printed. The header shows
        // the printed count over data.length.
        len = Math.min(data.length, len);

        int showDetailLen = Math.min(100, len);//只显示前100个字节
        ret += "[" + showDetailLen + "/" + data.length + "] ";

        ret += (isHex ? "HEX" : "DEC") + "->{ ";
        for (int i = 0; i < showDetailLen; i++) {

            if (isHex) {

                // %02x on a byte prints two hex digits even when the byte is negative. For {0x0A,
                // (byte)0xFF}, the output is "[2/2] HEX->{ 0a ff }".
                ret += String.format(Locale.ENGLISH, "%02x ", data[i]);
            } else {

                // Decimal mode prints signed values from -128 to 127, left-aligned to width 3.
                ret += String.format(Locale.ENGLISH, "%-3d ", data[i]);
            }
        }

        if (showDetailLen < len) {

            ret += " ...(还有" + (len - showDetailLen) + "个字节没显示) ";
        }

        ret += "}";

        if (prefix != null) {

            new StringBuilder().append(prefix).append(" ").append(ret);
        }

        return ret;
    }


    /**
     * 获取主板信息
     *
     * @return 主板信息
     */
    static public String getBoard() {

        return Build.BOARD;
    }


    static public void showToast(Context context, String text) {

        if (context == null || text == null || text.equals("")) return;

        // The previous toast is cancelled first, so rapid calls replace each other instead of
        // queueing up.
        if (toast != null) {

            toast.cancel();
            toast = null;
        }

        // Toast.makeText needs a thread with a Looper, normally the main thread.
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }


    public static final int BUFFER_SIZE = 8;


    public void setNoTitleFullScreen(Activity activity) {

        // requestWindowFeature must be called before setContentView, or the platform throws.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            // From API 28 the window may lay out into the short-edge display cutout.
            WindowCutoutHelper.setLayoutInDisplayCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }
        activity.getWindow().setAttributes(lp);

        // ORs the new flags into the current visibility, so flags already set on the decor view
        // are kept.
        int visibility = activity.getWindow().getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        activity.getWindow().getDecorView().setSystemUiVisibility(visibility);
    }
}
