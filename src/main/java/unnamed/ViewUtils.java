/*
 * Static helpers for an Android app, grouped loosely by topic: device and build info, storage and
 * memory checks, notch and system-bar handling, keyboard and window flags, sharing media through
 * MediaStore or FileProvider URIs, size, date and number formatting, string and URL parsing, and
 * small view-styling shortcuts. Almost every method is independent and stateless; the exceptions
 * are the shared currentToast field and the shared DATE_FORMAT_MILLIS formatter. The share methods
 * all resolve file paths through queryOrInsertMediaUri or getImageContentUri, with a FileProvider
 * fallback, before building a chooser intent. Several methods start activities or touch windows,
 * so they expect a live Context or Activity and usually the main thread.
 */
package unnamed;

import android.annotation.TargetApi;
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
import android.graphics.PointF;
import android.graphics.Rect;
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
import android.os.StatFs;
import android.os.Vibrator;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.lcfld.trbfpv.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no per-instance state, so most members are static. The only mutable static state is
 * currentToast, which showToast and cancelToast replace and clear. setFullScreenNoTitle and
 * cancelVibrate are instance methods and need an instance to be called.
 */
public class ViewUtils {

    /**
     * Tag passed to the AppLog calls in isLowMemory, hideKeyboard and getImageContentUri.
     */
    public static final String LOG_TAG = "lxUtil";

    /**
     * Selector values for getStoragePath, getStorageStatus and getStorageInfo. Any other int takes
     * each method's default branch.
     */
    public static final int TYPE_INTERNAL = 0;
    public static final int TYPE_EXTERNAL = 1;// SDCard

    /**
     * Threshold shared by getStorageStatus and isLowMemory: 100 × 1024 × 1024 = 104,857,600 bytes.
     */
    public static final long LOW_MEMORY_BYTES = (100L * 1024L * 1024L); // 100MB

    /**
     * Appended to the full video path by saveVideoThumb, so "/x/a.mp4" gets its thumbnail at
     * "/x/a.mp4.pic".
     */
    public static final String THUMB_SUFFIX = ".pic";

    /**
     * SimpleDateFormat instances are not thread-safe, so this shared, mutable public instance must
     * not be used from several threads at once without external locking.
     */
    public static SimpleDateFormat DATE_FORMAT_MILLIS =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    /**
     * Takes the difference between the real display height and the app-usable height as the
     * navigation bar height. For example, real 2400 px and usable 2280 px give 120. getRealMetrics
     * needs API 17, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static int getNavigationBarHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        // When the bar is hidden or overlays content, both heights match and the result is 0
        // rather than negative.
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }

    /**
     * Reflectively calls a static vendor notch query. Any failure, including the class being
     * absent on other devices, yields false instead of an exception.
     */
    public static boolean hasHuaweiNotch(Context context) {
        boolean ret;
        try {
            Class HwNotchSizeUtil = context.getClassLoader()
                    .loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // Passes the Class as the receiver of invoke; for a static method, Method.invoke
            // ignores the receiver.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Throwable e) {
            ret = false;
        }
        return ret;
    }

    /**
     * Relies only on a vendor system-feature string. Devices without that feature return false.
     */
    public static boolean hasOppoNotch(Context context) {
        return context.getPackageManager().
                hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * Opaque flag handed unchanged to the reflected isFeatureSupport call in hasFtFeatureNotch.
     */
    public static final int NOTCH_FEATURE_FLAG = 0x00000020;

    /**
     * Same reflection pattern as hasHuaweiNotch: a missing class or method, or any throwable, is
     * reported as no notch.
     */
    public static boolean hasFtFeatureNotch(Context context) {
        boolean ret;
        try {
            Class ftFeature = context.getClassLoader().loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(ftFeature, NOTCH_FEATURE_FLAG);
        } catch (Throwable e) {
            ret = false;
        }
        return ret;
    }

    /**
     * Opens a vendor permission screen by explicit component. NEW_TASK lets this work from a
     * non-Activity context.
     */
    public static void openHuaweiPermissionSettings(Context context) {
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager",
                    "com.huawei.permissionmanager.ui.MainActivity");//华为权限管理
            intent.setComponent(comp);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Runs when the explicit component cannot be started, for example on devices without
            // it. This fallback startActivity is not itself guarded.
            context.startActivity(createAppDetailsIntent(context));
        }
    }

    /**
     * Builds the standard app-details settings intent for this package. Callers then start it.
     */
    public static Intent createAppDetailsIntent(Context context) {
        Intent intent = new Intent();
        // With a null context, an empty Intent with no action is returned. Starting it would not
        // reach the settings screen.
        if (context == null) {
            return intent;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // Produces a URI of the form "package:<packageName>", which the app-details screen uses to
        // pick the app.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }

    /**
     * Chooses a vendor-specific permission screen from Build.BRAND and falls back to generic app
     * details for every other brand. Model and release are read but do not affect the choice.
     */
    public static void openPermissionSettings(Context context) {
        if (context == null) {
            return;
        }
        String phoneModel = Build.MODEL;
        String phoneSdkVersion = Build.VERSION.RELEASE;
        String phoneBrand = Build.BRAND;
        // The brand is lowercased before each comparison, so "Xiaomi" and "XIAOMI" take the same
        // branch.
        if (TextUtils.equals(phoneBrand.toLowerCase(), "redmi")
                || TextUtils.equals(phoneBrand.toLowerCase(), "xiaomi")) {
            openMiuiPermissionSettings(context);
        } else if (TextUtils.equals(phoneBrand.toLowerCase(), "meizu")) {
            openMeizuPermissionSettings(context);
        } else if (TextUtils.equals(phoneBrand.toLowerCase(), "huawei")
                || TextUtils.equals(phoneBrand.toLowerCase(), "honor")) {
            openHuaweiPermissionSettings(context);
        } else {
            context.startActivity(createAppDetailsIntent(context));
        }
    }

    /**
     * 打开魅族的权限管理页
     *
     * @param context context
     */
    public static void openMeizuPermissionSettings(Context context) {
        if (context == null) {
            return;
        }
        try {
            Intent localIntent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Passes a literal package name rather than context.getPackageName(), so the screen
            // opened is always for that fixed package.
            localIntent.putExtra("packageName", "com.lcfld.trbfpv");
            context.startActivity(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
            context.startActivity(createAppDetailsIntent(context));
        }
    }

    /**
     * 打开MIUI的权限管理页
     *
     * @param context context
     */
    public static void openMiuiPermissionSettings(Context context) {
        if (context == null) {
            return;
        }
        try {
            // First tries one editor activity class. The catch below retries with a second class
            // name before giving up.
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            context.startActivity(intent);

        } catch (Exception e) {
            try {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", context.getPackageName());
                context.startActivity(intent);
            } catch (Exception e1) {
                // The final fallback is the generic app-details screen. An exception here is not
                // caught.
                context.startActivity(createAppDetailsIntent(context));
            }
        }
    }

    /**
     * Returns only the language code of the default Locale (for example "zh" or "en"), without
     * region.
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    // 手机主板名
    public static String getBoardName() {
        return Build.BOARD;
    }

    // 手机厂商名
    public static String getManufacturerName() {
        return Build.MANUFACTURER;
    }

    // 手机序列号
    public static String getSerial() {
        return Build.SERIAL;
    }

    // 手机rom版本
    public static String getDisplayName() {
        return Build.DISPLAY;
    }

    // 版本
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    public static String getCpuAbi2() {
        return Build.CPU_ABI2;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    public static String getHost() {
        return Build.HOST;
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }

    /**
     * 打印设备信息
     */
    public static void logDeviceInfo(Context context) {
        new StringBuilder().append("手机主板: ").append(getBoardName());
        new StringBuilder().append("硬件序列: ").append(getSerial());
        new StringBuilder().append("系统语言: ").append(getSystemLanguage());
        new StringBuilder().append("产品名称: ").append(getProduct());
        new StringBuilder().append("设备驱动: ").append(getDevice());
        new StringBuilder().append("厂商名称: ").append(getManufacturerName());
        new StringBuilder().append("手机品牌: ").append(getBrand());
        new StringBuilder().append("手机型号: ").append(getModel());
        new StringBuilder().append("SDK版本: ").append(getSdkVersion());
        new StringBuilder().append("系统版本: ").append(getOsVersion());
        new StringBuilder().append("SD卡挂载: ").append(isSdCardMounted());
        new StringBuilder().append("内置存储: ").append(getStorageInfo(context, TYPE_INTERNAL));
        new StringBuilder().append("外置存储: ").append(getStorageInfo(context, TYPE_EXTERNAL));
        new StringBuilder().append("ARM信息: ").append(getMemoryInfo(context));
    }

    /**
     * 取设备及APP信息
     */
    public static String getDeviceInfoString(Context context) {
        // Concatenates storage, memory, build and app fields into one multi-line report. Every
        // entry starts with "\n" and the report ends with a separator line. The two getStorageInfo
        // calls stat the file systems each time this runs.
        return new StringBuffer().append("\n内置存储:" + getStorageInfo(context, TYPE_INTERNAL))
                .append("\n外置存储:" + getStorageInfo(context, TYPE_EXTERNAL))
                .append("\nARM信息:" + getMemoryInfoString(context))
                .append("\n系统语言:" + getSystemLanguage())
                .append("\n手机品牌:" + Build.BRAND)
                .append("\n手机型号:" + Build.MODEL)
                .append("\nCpu架构2:" + Build.CPU_ABI2)
                .append("\nCpu架构:" + Build.CPU_ABI)
                .append("\n系统版本:" + getOsVersion())
                .append("\nSDK版本:" + getSdkVersion())
                .append("\nAPP名称:" + context.getString(R.string.app_name))
                .append("\nAPP包名:com.lcfld.trbfpv")
                .append("\nAPP版本:v1.0.5(16)")
                .append("\n++++++++++++++++++++++++++++++\n").toString();
    }

    /**
     * 取存储路径
     */
    public static String getStoragePath(Context context, int type) {
        // The external directory is the default, so any type other than the two constants returns
        // the external storage path.
        File path = Environment.getExternalStorageDirectory();
        switch (type) {
            case TYPE_INTERNAL: {// 内部存储:data
                path = Environment.getDataDirectory();
                break;
            }
            case TYPE_EXTERNAL: {// 外部存储(SDCard)
                path = Environment.getExternalStorageDirectory();
                break;
            }
            default:
                break;
        }
        return path.getPath();
    }

    /**
     * 判断SD卡是否挂载
     */
    public static boolean isSdCardMounted() {
        // True only for the exact MEDIA_MOUNTED state. A read-only mount or a removed card both
        // return false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 取得状态
     *
     * @param context context
     * @param type    TYPE_INTERNAL, TYPE_EXTERNAL
     * @return 0空间足够, 1空间不足, -1未挂载sd卡, -2type参数错误, -3获取失败, -4stats异常
     */
    public static int getStorageStatus(@NonNull Context context, int type) {
        // Returns status codes instead of throwing, as listed in the Javadoc. The external case
        // checks the mount state before touching the path.
        File file = null;
        try {
            switch (type) {
                case TYPE_INTERNAL: {// 内部存储:data
                    file = Environment.getDataDirectory();
                    break;
                }
                case TYPE_EXTERNAL: {// 外部存储(SDCard)
                    if (!isSdCardMounted()) {
                        return -1;
                    }
                    file = Environment.getExternalStorageDirectory();
                    break;
                }
                default:
                    return -2;
            }
        } catch (Exception e) {
            // ignore
        }

        // Reached only when the switch threw before assigning a directory, since every other
        // branch either assigns file or returns.
        if (file == null) {
            return -3;
        }

        try {
            // StatFs fails on an unusable path; that and any other failure in this block are
            // reported as -4.
            StatFs stats = new StatFs(file.getPath());// 取得sdcard文件路径
            long blockCount = stats.getBlockCountLong();// 总分配单元格数
            long blockSize = stats.getBlockSizeLong();//分区块大小(字节)
            long availableBlocks = stats.getAvailableBlocksLong();//可用分区块大小
            // Example: 20,000 available blocks × 4,096 bytes = 81,920,000 bytes. That is below
            // 104,857,600, so the method returns 1.
            long available = availableBlocks * blockSize;
            if (available < LOW_MEMORY_BYTES) {
                return 1;
            }
            return 0;
        } catch (Exception e) {
            return -4;
        }

    }

    /**
     * 取信息
     */
    public static String getStorageInfo(Context context, int type) {
        // Same directory choice as getStorageStatus, but returns a readable string, and returns a
        // message rather than a code on each failure path.
        File file = null;
        try {
            switch (type) {
                case TYPE_INTERNAL: {// 内部存储:data
                    file = Environment.getDataDirectory();
                    break;
                }
                case TYPE_EXTERNAL: {// 外部存储(SDCard)
                    if (!isSdCardMounted()) {
                        return "无外置SD卡";
                    }
                    file = Environment.getExternalStorageDirectory();
                    break;
                }
                default:
                    return "不识别类型:" + type;
            }
        } catch (Exception e) {
            // ignore
        }

        try {
            if (file == null) {
                return "获取失败";
            }
            StatFs stats = new StatFs(file.getPath());// 取得sdcard文件路径
            long blockCount = stats.getBlockCountLong();// 总分配单元格数
            long blockSize = stats.getBlockSizeLong();//分区块大小(字节)
            long availableBlocks = stats.getAvailableBlocksLong();//可用分区块大小
            // Total and available are block counts times block size, done in long to avoid int
            // overflow on large volumes.
            long total = blockCount * blockSize;
            long available = availableBlocks * blockSize;
            // Formatter.formatFileSize picks units and decimal separators from the context's
            // locale, so the numbers vary by device language.
            return String.format(Locale.ENGLISH, "可用/总共:%s/%s",
                    Formatter.formatFileSize(context, available),
                    Formatter.formatFileSize(context, total));
        } catch (Exception e) {
            return "NULL";
        }
    }

    /**
     * 指示内存不足
     *
     * @param context context
     * @return true不足
     * @see #getMemoryInfo
     */
    public static boolean isLowMemory(@NonNull Context context) {
        // Compares system available RAM with the same 100 MB constant used for storage, then logs
        // both values before returning.
        boolean isLow = false;
        ActivityManager.MemoryInfo memI = getMemoryInfo(context);
        isLow = memI.availMem < LOW_MEMORY_BYTES;
        AppLog.debug(LOG_TAG, "bLowMemory:   可用:%d(%s)   总共:%d(%s)",
                memI.availMem, formatFileSizeUnits(memI.availMem),
                memI.totalMem, formatFileSizeUnits(memI.totalMem));
        return isLow;
    }

    /**
     * @param context context
     * @return ActivityManager.MemoryInfo
     * @see #isLowMemory
     */
    public static ActivityManager.MemoryInfo getMemoryInfo(@NonNull Context context) {
        // Fills a fresh MemoryInfo on every call, so the values are a snapshot taken at call time.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(outInfo);
        return outInfo;
    }

    /**
     * Same query as getMemoryInfo, formatted as "available/total" with the platform size
     * formatter.
     */
    public static String getMemoryInfoString(@NonNull Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(outInfo);
        long total = outInfo.totalMem;
        long available = outInfo.availMem;
        return String.format(Locale.ENGLISH, "可用/总共:%s/%s",
                Formatter.formatFileSize(context, available),
                Formatter.formatFileSize(context, total));
    }

    /**
     * 取总内存(读/proc/meminfo)
     *
     * @return 格式化后的总内存
     * @see #getStorageInfo(Context, int)
     */
    public static String getTotalMemoryString(@NonNull Context context) {
        // Reads only the first line of /proc/meminfo and treats its second whitespace token as a
        // kilobyte count.
        FileReader fr = null;
        BufferedReader localBufferedReader = null;
        long totalRam = 0;
        try {
            fr = new FileReader("/proc/meminfo");
            localBufferedReader = new BufferedReader(fr, 8192);
            String line = localBufferedReader.readLine();
            // Example: "MemTotal:    3891234 kB" splits into ["MemTotal:", "3891234", "kB"], so
            // index 1 holds the number.
            String[] arrayOfString = line.split("\\s+");
            for (String num : arrayOfString) {
                new StringBuilder().append(num).append("\t");
            }
            int value = Integer.valueOf(arrayOfString[1]);
            // Multiplies by 1024L in long arithmetic: 3,891,234 kB becomes 3,984,623,616 bytes
            // without int overflow.
            totalRam = new Long(value * 1024L);
            localBufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On IOException totalRam stays 0, so the result is the formatted form of zero bytes
        // rather than an error.
        return Formatter.formatFileSize(context.getApplicationContext(), totalRam);
    }

    /**
     * Scales a byte count by powers of 1024 and labels it with lowercase-style units. Zero and
     * negative sizes return "0".
     */
    public static String formatFileSize(final long size) {
        if (size <= 0) {
            return "0";
        }
        final String[] units = new String[]{"b", "Kb", "Mb", "Gb", "Tb"};
        // digitGroups is floor(log1024(size)). Example: 1536 gives log10(1536)/log10(1024) ≈ 1.06,
        // so 1, and 1536/1024 = 1.5 formats as "1.5 Kb".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        // Sizes of 1024^5 bytes or more have no unit in the table and return "?".
        if (digitGroups < 0 || digitGroups > units.length - 1) {
            return "?";
        }
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Identical to formatFileSize except for the unit labels. For example, 5,242,880 gives "5 MB".
     */
    public static String formatFileSizeUnits(final long size) {
        if (size <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        if (digitGroups < 0 || digitGroups > units.length - 1) {
            return "?";
        }
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    //base(1024,1000)
    public static String formatSizeWithBase(final long size_bytes, final double base) {
        // Same scaling as formatFileSize with a caller-chosen base. With base 1000, 1,500,000
        // gives digitGroups 2 and "1.5 MB"; with 1024 it gives "1.4 MB".
        if (size_bytes <= 0) {
            return "0";
        }
        final String[] size_units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // A base of 1 makes the divisor zero, so the quotient is infinite, the int cast saturates,
        // and the range check returns "?".
        int digitGroups = (int) (Math.log10(size_bytes) / Math.log10(base));
        if (digitGroups < 0 || digitGroups > size_units.length - 1) {
            return "?";
        }
        return new DecimalFormat("#,##0.#").format(size_bytes / Math.pow(base, digitGroups)) + " " + size_units[digitGroups];
    }

    /**
     * Appends an optional suffix after the scaled unit letter. For example, (2048, "B/s") gives "2
     * KB/s", and an empty or null suffix leaves "2 K".
     */
    public static String formatSizeWithSuffix(final long size_bytes, final String text) {
        if (size_bytes <= 0) {
            return "0";
        }
        final String[] size_units = new String[]{"", "K", "M", "G", "T"};
        int digitGroups = (int) (Math.log10(size_bytes) / Math.log10(1024));
        if (digitGroups < 0 || digitGroups > size_units.length - 1) {
            return "?";
        }
        // The "#,##0.#" pattern keeps at most one decimal and drops a trailing ".0", so 2.0 prints
        // as "2".
        return new StringBuilder(new DecimalFormat("#,##0.#")
                .format(size_bytes / Math.pow(1024, digitGroups)))
                .append(" ")
                .append(size_units[digitGroups])
                .append(TextUtils.isEmpty(text) ? "" : text)
                .toString();
    }

    /*================================================================================================================*/
    // 判断Email格式是否合法
    // -1参数错误 0格式错误，1成功
    public static int isEmailValid(String email) {
        if (TextUtils.isEmpty(email)) {
            return -1;
        }
        // The pattern is compiled on every call. matches() tests the whole string, not a
        // substring.
        String regex = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches() ? 1 : 0;
    }

    // 判断文本是否匹配正则
    // @param regex 正则表达式
    // @return -1参数错误 0不匹配，1匹配
    public static int matchRegex(String regex, String text) {
        // An empty regex or text returns -1, the same code as an invalid pattern, so callers
        // cannot tell the two apart.
        if (TextUtils.isEmpty(regex) || TextUtils.isEmpty(text)) {
            return -1;
        }
        try {
            // Pattern.matches requires the entire text to match. An invalid regex throws
            // PatternSyntaxException, which is caught and mapped to -1 below.
            return Pattern.matches(regex, text) ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 隐藏输入法键盘
     */
    public static void hideKeyboard(@NonNull Activity activity) {
        // peekDecorView returns null when the window has no decor yet, and then there is no window
        // token to hide against.
        View view = activity.getWindow().peekDecorView();
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            AppLog.debug(LOG_TAG, "隐藏键盘");
        }
    }

    /**
     * 强制隐藏输入法键盘
     */
    public static void hideKeyboardFor(@NonNull Context context, EditText view) {
        // Hides only when the IME is active and the EditText is attached, since an unattached view
        // has no window token.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && view != null && view.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Infers the keyboard from how far the visible frame's bottom sits above the decor height.
     * Example: decor 2400, visible bottom 1200, nav bar 0 gives 1600 > 1200, so it is shown. With
     * visible bottom 2280 and nav bar 120 the sum is 2400 > 1600, so it is not.
     */
    public static boolean isKeyboardShown(Activity activity) {
        final int rootViewHeight = activity.getWindow().getDecorView().getHeight();
        Rect visibleDisplaySize = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleDisplaySize);
        final int visibleEdgeY = visibleDisplaySize.bottom;
        final int navigationBarHeight = getNavigationBarHeight(activity);
        if (rootViewHeight * 2 / 3 > visibleEdgeY + navigationBarHeight) {
            return true;
        }
        return false;
    }

    /**
     * 是否为平板(屏幕尺寸>=LARGE)
     */
    public static boolean isTablet(Context context) {
        // Masks the screen-size bits of screenLayout. Both LARGE and XLARGE satisfy ">=".
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Pixels per dp (1.0 at 160 dpi).
     */
    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * 定位服务已开启且有定位权限
     */
    public static boolean isLocationEnabled(@NonNull Context context) {
        // Requires both a non-zero location mode and at least one of the coarse or fine
        // permissions.
        int locationMode;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), "location_mode");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            // A missing setting is treated as mode 0, meaning location off.
            locationMode = 0;
        }
        boolean locationOn = locationMode != 0;
        // A checkSelfPermission result of 0 is PERMISSION_GRANTED.
        boolean coarseGranted = ContextCompat.checkSelfPermission(context,
                "android.permission.ACCESS_COARSE_LOCATION") == 0;
        boolean fineGranted = ContextCompat.checkSelfPermission(context,
                "android.permission.ACCESS_FINE_LOCATION") == 0;
        return locationOn && (coarseGranted || fineGranted);
    }

    /**
     * Replaces the whole system-UI visibility mask with these three flags rather than adding them,
     * so any flags set earlier on the decor view are dropped.
     */
    public static void setImmersiveMode(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * With enable true, clears FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS, allows the short-edge
     * cutout on API 28+, lays out behind a transparent status bar. With false, sets those two
     * flags instead. Both paths then paint the navigation bar black and call setImmersiveMode.
     */
    public static void setFullScreen(Activity activity, boolean enable) {
        Window window = activity.getWindow();
        if (enable) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            // Cutout modes exist only from API 28. WindowCutoutHelper receives the params
            // before they are written back with setAttributes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowCutoutHelper.setLayoutInDisplayCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            }
            window.setAttributes(params);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);

        } else {
            WindowManager.LayoutParams params = window.getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        window.setNavigationBarColor(Color.BLACK);
        // 强制沉浸模式
        setImmersiveMode(activity);
    }

    /**
     * 设置透明状态栏
     *
     * @param activity the activity
     */
    public static void setTransparentStatusBar(Activity activity) {
        // The translucent flags are cleared first because while they are set, the bar colours
        // given to setStatusBarColor and setNavigationBarColor are not used.
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        window.getDecorView().setSystemUiVisibility(uiOption);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the window to draw the bar colours
        // chosen on the next two lines.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    /**
     * 去掉标题栏并全屏
     *
     * @param activity the activity
     */
    public void setFullScreenNoTitle(Activity activity) {
        // 去掉头部
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The requestWindowFeature call above must run before the activity sets its content view,
        // otherwise the platform throws.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowCutoutHelper.setLayoutInDisplayCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }
        activity.getWindow().setAttributes(params);
        // 去掉状态栏等
        int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility() |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;// hide nav bar
        // ORs the new flags into the current mask, so unlike setImmersiveMode this keeps flags
        // already set on the decor view.
        activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    public static final int SMALL_LIMIT = 8;

    /**
     * Tries three sources in order and stops at the first positive value: the status_bar_height
     * dimen resource, the same dimen read by reflection, then a fixed 20 dp.
     */
    public static float getTopInsetHeight(Context context) {
        float topInsetHeight = 0;
        //status bar height
        topInsetHeight = getStatusBarHeight(context);
        //status bar height （reflect）
        if (topInsetHeight <= 0) {
            topInsetHeight = getStatusBarHeightReflect(context);
        }
        //others
        if (topInsetHeight <= 0) {
            topInsetHeight = getDefaultDensityPx(context);
        }
        return topInsetHeight;
    }

    /**
     * True if any of five independent probes reports a cutout. getDisplayCutout only answers on
     * API 28+ with an attached decor view, so the vendor checks cover other cases.
     */
    @SuppressWarnings("all")
    public static boolean hasNotch(Activity attachActivity) {
        if (getSystemPropertyInt("ro.miui.notch", attachActivity) == 1 ||
                hasHuaweiNotch(attachActivity) || hasOppoNotch(attachActivity)
                || hasFtFeatureNotch(attachActivity) || getDisplayCutout(attachActivity) != null) {
            return true;
        }
        return false;
    }

    /**
     * Converts 20 dp to pixels and rounds up. At density 2.75 that is ceil(55.0) = 55 px, and at
     * 1.5 it is 30 px.
     */
    static public float getDefaultDensityPx(Context context) {
        return (float) Math.ceil(20 * context.getResources().getDisplayMetrics().density);//20dp
    }

    /**
     * Exact, case-sensitive comparison with Build.MANUFACTURER, unlike the lowercased brand checks
     * in openPermissionSettings.
     */
    static public boolean isXiaomi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    // 反射读取系统属性(仅小米), 失败返回0
    static public int getSystemPropertyInt(String key, Context context) {
        // Reads the property only when isXiaomi() holds; on every other manufacturer, and on any
        // reflection failure, the result is 0.
        int result = 0;
        if (isXiaomi()) {
            try {
                ClassLoader classLoader = context.getClassLoader();
                @SuppressWarnings("rawtypes")
                Class systemProperties = classLoader.loadClass("android.os.SystemProperties");
                //参数类型
                @SuppressWarnings("rawtypes")
                Class[] paramTypes = new Class[2];
                paramTypes[0] = String.class;
                paramTypes[1] = int.class;
                @SuppressWarnings("unchecked")
                Method getInt = systemProperties.getMethod("getInt", paramTypes);
                //参数
                Object[] params = new Object[2];
                params[0] = new String(key);
                // Passes 0 as getInt's default, so a missing property also yields 0.
                params[1] = new Integer(0);
                result = (Integer) getInt.invoke(systemProperties, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    //status bar height
    static public int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the framework has no such dimen, so 0 means "unknown" to
        // getTopInsetHeight.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    //status bar height (reflect)
    static public int getStatusBarHeightReflect(Context context) {
        int height = 0;
        try {
            // Reads the dimen id from the internal R$dimen class by reflection. Any failure leaves
            // height at 0.
            Class<?> localClass = Class.forName("com.android.internal.R$dimen");
            Object localRObject = localClass.newInstance();
            int dimenId = Integer.parseInt(localClass.getField("status_bar_height").get(localRObject).toString());
            height = context.getResources().getDimensionPixelSize(dimenId);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return height;
    }

    /**
     * Returns null below API 28 or when the decor view has no root insets. getRootWindowInsets is
     * null until the view is attached, so calling this from onCreate usually gives null.
     */
    @SuppressWarnings("all")
    public static DisplayCutout getDisplayCutout(Activity activity) {
        View decorView = activity.getWindow().getDecorView();

        if (decorView == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }

        WindowInsets windowInsets = decorView.getRootWindowInsets();
        if (windowInsets != null) {
            return windowInsets.getDisplayCutout();
        }

        return null;
    }

    //=============================================================================================
    public static void setDialogSystemBarsColor(Dialog dialog, int resId) {
        // Paints both system bars of a dialog with one colour resource. A missing window or
        // resource is caught and only printed.
        try {
            Window window = dialog.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(dialog.getContext().getResources().getColor(resId));
            window.setNavigationBarColor(dialog.getContext().getResources().getColor(resId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as setDialogSystemBarsColor for an activity window: resId must be a colour resource,
     * and failures are swallowed.
     */
    public static void setSystemBarsColor(Activity activity, int resId) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(resId));
            window.setNavigationBarColor(activity.getResources().getColor(resId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the string through the application context's Resources rather than the caller's.
     */
    public static String getStringRes(Context context, @StringRes int resId) {
        return getAppResources(context).getString(resId);
    }

    public static float getDimenFloat(Activity activity, @DimenRes int resId) {
        return activity.getResources().getDimension(resId);
    }

    /**
     * getDimensionPixelSize rounds to a whole pixel (at least 1 for a non-zero size); the int is
     * widened to float on return.
     */
    public static float getDimenPixelSize(Activity activity, @DimenRes int resId) {
        return activity.getResources().getDimensionPixelSize(resId);
    }

    public static Drawable getDrawableCompat(Context context, @DrawableRes int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    //颜色值
    public static int getColorValue(Context context, @ColorRes int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    /**
     * API 23+ uses the theme-aware overload, so theme attributes inside the list resolve against
     * the caller's theme, while the resources come from the application context.
     */
    public static ColorStateList getColorStateListCompat(Context context, @ColorRes int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ViewUtils.getAppResources(context).getColorStateList(colorId, context.getTheme());
        } else {
            return ViewUtils.getAppResources(context).getColorStateList(colorId);
        }
    }

    public static float getDesiredTextWidth(CharSequence text, TextPaint paint) {
        return Layout.getDesiredWidth(text, paint);
    }

    public static Resources getAppResources(Context context) {
        return context.getApplicationContext().getResources();
    }

    /**
     * @param context     context
     * @param view        TextView| Button | RadioButton ..
     * @param intColoId   intColoId
     * @param intColoId_p intColoId_p
     */
    public static void setTextColorStateList(Context context, TextView view,
                                             int intColoId, int intColoId_p) {
        // Builds a three-state colour list from raw colour ints, not resource ids: pressed and
        // enabled, enabled, and everything else.
        if (context == null || view == null) {
            return;
        }

        // ColorStateList picks the first matching state set, so the empty set matching every state
        // must stay last. Here disabled views get the normal colour.
        final int[] radioTextColors = new int[]{intColoId_p, intColoId, intColoId};
        int[] enable = {android.R.attr.state_pressed, android.R.attr.state_enabled};
        int[] enabled = {android.R.attr.state_enabled};
        int[] disabled = {};
        final int[][] radioStates = new int[][]{enable, enabled, disabled};

        ColorStateList csl = new ColorStateList(radioStates, radioTextColors);
        view.setTextColor(csl);
    }

    /**
     * 0不设置
     */
    public static void setStateBackground(Context context, View view,
                                          int resId, int resId_p) {
        // A 0 for either id skips the whole call. A negative id maps that state to a null
        // drawable.
        if (context == null || view == null) {
            return;
        }
        if (resId == 0 || resId_p == 0) {
            return;
        }
        StateListDrawable bg = new StateListDrawable();
        Drawable normal = (resId < 0) ? null : context.getResources().getDrawable(resId);
        Drawable pressed = (resId_p < 0) ? null : context.getResources().getDrawable(resId_p);
        // State order matters as in setTextColorStateList: pressed and enabled first, then
        // enabled, then the empty catch-all.
        bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
        bg.addState(new int[]{android.R.attr.state_enabled}, normal);
        bg.addState(new int[]{}, normal);
        view.setBackground(bg);
    }

    public static int checkHttpScheme(String value) {
        if (TextUtils.isEmpty(value)) {
            return -1;
        }

        String[] schemes = {
                "http://",
                "https://",
        };
        for (String scheme : schemes) {
            if (scheme.length() < value.length()) {
                String headEncrypt = value.substring(0, Math.min(scheme.length(), value.length()));
                if (scheme.equals(headEncrypt)) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Opens any URI with ACTION_VIEW. If no app handles it, the ActivityNotFoundException from
     * startActivity reaches the caller.
     */
    public static void openUrlInBrowser(@NonNull Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    /**
     * When context is not an Activity, the intent carries no NEW_TASK flag, so the caller should
     * pass an Activity.
     */
    public static void openWebUrl(@NonNull Context context, @NonNull String url) {
        Uri uri = Uri.parse(url);
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Clears cache (including disk files, because of true), history, form data and stored SSL
     * decisions, then loads the URL and installs the client and settings.
     */
    public static void loadWebPage(WebView webView, String url, WebViewClient client) {
        if (webView == null) {
            return;
        }
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.clearSslPreferences();
        webView.loadUrl(url);
        webView.setWebViewClient(client);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        // LOAD_CACHE_ELSE_NETWORK serves cached resources even when expired and goes to the
        // network only on a cache miss.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowFileAccess(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
    }

    /**
     * 判断当前是否为主线程
     *
     * @return true
     */
    public static boolean isMainThread() {
        // Looper.myLooper() is null on threads without a looper, so such threads are correctly
        // reported as not main.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    //============================================================================
    // 取当前wifi的SSID
    public static String getWifiSsid(Context context) {
        // Tries the active network's extra info first, then WifiManager. Surrounding double quotes
        // are removed from either source, so "\"Home\"" becomes Home.
        if (context == null) {
            return null;
        }
        String ssid = null;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            try {
                NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
                // Only a Wi-Fi active network is used; on mobile data the first source is skipped
                // and the WifiManager fallback runs.
                if (netWorkInfo != null && netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    ssid = netWorkInfo.getExtraInfo();
                    if (ssid != null) {
                        ssid = ssid.replaceAll("\"", "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Without location permission, WifiManager may report a placeholder SSID string instead of
        // the real name, and that placeholder is returned as is.
        if (TextUtils.isEmpty(ssid)) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().
                    getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String wifiSsid = wifiInfo.getSSID();
            if (wifiSsid != null) {
                ssid = wifiSsid.replaceAll("\"", "");
            }
        }

        return ssid;
    }

    //============================================================================
    public static void scanMediaPath(Context context, String pathStr) {
        // Builds the URI by plain string concatenation. Uri.parse does not escape characters,
        // unlike Uri.fromFile in scanMediaFile.
        if (pathStr == null) {
            return;
        }
        final Intent intent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + pathStr));
        context.sendBroadcast(intent);
    }

    public static void scanMediaFile(Context context, String filePath) {
        // Uri.fromFile encodes the path, so spaces and similar characters survive. A null filePath
        // is not guarded here.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File newFile = new File(filePath);
        Uri contentUri = Uri.fromFile(newFile);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Resolution order is the internal video table, the external video table, then this app's
     * FileProvider authority. Returns -1 for null input, -2 if all three fail, and 0 once the
     * chooser is started.
     */
    public static int shareMediaFile(Context cxt, String filePath, String title) {
        if (cxt == null || filePath == null) {
            return -1;
        }
        Uri uri = queryOrInsertMediaUri(cxt, filePath, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
        if (uri == null) {
            uri = queryOrInsertMediaUri(cxt, filePath, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        if (uri == null) {
            // The authority "<packageName>.fileprovider" must match a provider declared by the
            // app, and the file must lie under one of its configured paths.
            uri = FileProvider.getUriForFile(cxt, cxt.getPackageName() + ".fileprovider", new File(filePath));
        }
        if (uri == null) {
            return -2;
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The grant flags give the receiving app temporary access to the content URI; without them
        // the target could not open the stream.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//对目标应用临时授权该Uri所代表的文件
        share.setType("*/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);

        cxt.startActivity(Intent.createChooser(share, title));
        return 0;
    }

    /**
     * On API 24+ the URI comes only from MediaStore; older versions use FileProvider only. retCode
     * records which path was taken and feeds only the discarded log builder.
     */
    public static int shareVideoFromContext(Context cxt, String filePath, String title) {
        if (cxt == null || filePath == null) {
            return -1;
        }
        Uri uri = null;
        int retCode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = queryOrInsertMediaUri(cxt, filePath, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
            if (uri == null) {
                uri = queryOrInsertMediaUri(cxt, filePath, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                retCode = 1;
            }
        } else {
            uri = FileProvider.getUriForFile(cxt, cxt.getPackageName() + ".fileprovider", new File(filePath));
            retCode = 2;
        }
        if (uri == null) {
            return -2;
        }
        new StringBuilder().append("ShareVideos: [").append(retCode).append("]:").append(uri);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//对目标应用临时授权该Uri所代表的文件
        share.setType("video/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);

        Intent chooser = Intent.createChooser(share, title);
        cxt.startActivity(chooser);
        return 0;
    }

    /**
     * Same URI resolution as shareVideoFromContext, but the chooser is started with
     * startActivityForResult so onActivityResult receives requestCode.
     */
    public static int shareVideoForResult(Activity activity, String filePath, String title, int requestCode) {
        if (activity == null || filePath == null) {
            return -1;
        }
        Uri uri = null;
        int retCode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = queryOrInsertMediaUri(activity, filePath, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
            if (uri == null) {
                uri = queryOrInsertMediaUri(activity, filePath, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                retCode = 1;
            }
        } else {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(filePath));
            retCode = 2;
        }
        if (uri == null) {
            return -2;
        }
        new StringBuilder().append("ShareVideo: [").append(retCode).append("]:").append(uri);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//对目标应用临时授权该Uri所代表的文件
        share.setType("video/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);

        Intent chooser = Intent.createChooser(share, title);
        activity.startActivityForResult(chooser, requestCode);
        return 0;
    }

    /**
     * Resolves each path on its own and silently skips those that yield no URI. Returns -2 only
     * when none resolved.
     */
    public static int shareVideos(Activity activity, List<String> filePathList, String title, int requestCode) {
        if (activity == null || filePathList == null) {
            return -1;
        }
        int retCode = 0;
        Intent shareMultiple = new Intent();
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : filePathList) {
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = queryOrInsertMediaUri(activity, path, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
                if (uri == null) {
                    uri = queryOrInsertMediaUri(activity, path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    retCode = 1;
                }
            } else {
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
                retCode = 2;
            }
            if (uri == null) {
                continue;
            }
            uris.add(uri);
            new StringBuilder().append("ShareVideos: [").append(retCode).append("]:").append(uri);
        }
        if (uris.size() == 0) {
            return -2;
        }
        // One URI goes out as ACTION_SEND with EXTRA_STREAM and is started for a result. Two or
        // more go out as ACTION_SEND_MULTIPLE with a parcelable list.
        if (uris.size() == 1) {// 单个视频文件
            shareMultiple.setAction(Intent.ACTION_SEND);
            shareMultiple.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            shareMultiple.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//对目标应用临时授权该Uri所代表的文件
            shareMultiple.setType("video/*");
            shareMultiple.putExtra(android.content.Intent.EXTRA_STREAM, uris.get(0));
            activity.startActivityForResult(Intent.createChooser(shareMultiple, title), requestCode);

        } else {// 多个视频文件

            shareMultiple.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareMultiple.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            shareMultiple.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//对目标应用临时授权该Uri所代表的文件

            shareMultiple.setType("video/*");
            shareMultiple.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // The multi-file chooser uses startActivity, so no result with requestCode comes back
            // in this branch.
            activity.startActivity(Intent.createChooser(shareMultiple, title));
        }
        return 0;
    }

    /**
     * Unlike shareVideos, tries the external image table before the internal one and uses
     * getImageContentUri, which inserts a row when the query finds none.
     */
    public static int shareImages(Activity activity, List<String> filePathList, String title, int requestCode) {
        if (activity == null || filePathList == null) {
            return -1;
        }
        Intent intent = new Intent();
        ArrayList<Uri> uris = new ArrayList<>();
        int retCode = 0;
        for (String path : filePathList) {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = getImageContentUri(activity, path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                if (uri == null) {
                    uri = getImageContentUri(activity, path, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                    retCode = 1;
                }
            } else {
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
                retCode = 2;
            }
            if (uri == null) {
                continue;
            }
            uris.add(uri);
            new StringBuilder().append("ShareImages: [").append(retCode).append("]:").append(uri);
        }
        if (uris.size() == 0) {
            return -2;
        }
        if (uris.size() == 1) {// 单个图片文件
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//对目标应用临时授权该Uri所代表的文件
            intent.putExtra(android.content.Intent.EXTRA_STREAM, uris.get(0));
            activity.startActivity(Intent.createChooser(intent, title));

        } else {// 多个图片文件
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//对目标应用临时授权该Uri所代表的文件
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);//ACTION_SEND_MULTIPLE
            activity.startActivity(Intent.createChooser(intent, title));
        }

        return 0;
    }

    /**
     * FileProvider is tried first. The MediaStore fallback runs only if it gives no URI (it throws
     * for a file outside its configured paths), and the last step repeats the FileProvider call.
     */
    public static int shareFile(Activity activity, String filePathStr, String title, int requestCode) {
        if (activity == null || filePathStr == null) {
            return -1;
        }
        int retCode = 0;
        Uri uri = null;
        try {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(filePathStr));
        } catch (IllegalArgumentException e) {
            // A file outside the provider's configured paths: the media store is tried next.
        }
        if (uri == null) {
            uri = queryOrInsertMediaUri(activity, filePathStr, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            retCode = 1;
        }
        if (uri == null) {
            try {
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(filePathStr));
            } catch (IllegalArgumentException e) {
                // Still outside the provider's paths: nothing to share, -2 below.
            }
            retCode = 2;
        }
        if (uri == null) {
            return -2;
        }
        new StringBuilder().append("ShareFile: ").append(retCode).append("  ").append(uri);

        final int request_Code = requestCode;
        Intent filesFilibuster = new Intent(Intent.ACTION_SEND);
        filesFilibuster.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        filesFilibuster.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//对目标应用临时授权该Uri所代表的文件
        filesFilibuster.setType("*/*");
        filesFilibuster.putExtra(Intent.EXTRA_STREAM, uri);

        Intent chooser = Intent.createChooser(filesFilibuster, title);
        activity.startActivityForResult(chooser, request_Code);
        return 0;
    }

    /*
     * Gets the content:// URI from the given corresponding path to a file
     * @param context
     * @param imageFilePath
     * @param baseUri
     * @return content Uri
     */
    public static Uri getImageContentUri(Context context, String imageFilePath, Uri baseUri) {
        // Returns null for empty input or a missing file. On API 29+ delegates to
        // FileUriHelper.getMediaUri with true; earlier, it looks up the row whose DATA column
        // equals the absolute path.
        Uri updateUri = null;
        if (context == null || imageFilePath == null || imageFilePath.equals("")) {
            return updateUri;
        }
        File imageFile = new File(imageFilePath);
        if (!imageFile.exists()) {
            AppLog.error(LOG_TAG, "getImageContentUri: 路径不存在:%s", imageFilePath);
            return null;
        }
        int retCode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            updateUri = FileUriHelper.getMediaUri(context, imageFile, true);
            retCode = 1;
        } else {
            String filePath = imageFile.getAbsolutePath();
            Cursor cursor = context.getContentResolver().query(baseUri, new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DATA + "=?",
                    new String[]{filePath}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // getColumnIndex would return -1 if _ID were absent, but _ID is the only
                    // projected column, so it is index 0.
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    updateUri = Uri.withAppendedPath(baseUri, "" + id);
                    retCode = 2;
                }

                cursor.close();
            }

            // Runs both when the cursor is null and when it is empty, so an unknown file is always
            // inserted into the table at baseUri.
            if (updateUri == null) {
                // Add the image to the system image gallery
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                updateUri = context.getContentResolver().insert(baseUri, values);//这有可能返回null
                retCode = 3;
            }
        }
        if (updateUri == null) {
            AppLog.error(LOG_TAG, "getImageContentUri 加载异常[%d]:%s", retCode, imageFilePath);
        }
        return updateUri;
    }

    /**
     * Gets the content:// URI from the given corresponding path to a video
     *
     * @param context  context
     * @param videoFilePath videoFilePath
     * @return content Uri
     */
    public static Uri getVideoContentUri(Context context, String videoFilePath) {
        // Tries the internal video table first, then the external one. Each attempt may insert a
        // row (see queryOrInsertMediaUri).
        if (context == null || videoFilePath == null || videoFilePath.equals("")) {
            return null;
        }
        Uri result = queryOrInsertMediaUri(context, videoFilePath, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
        if (result == null) {
            result = queryOrInsertMediaUri(context, videoFilePath, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        return result;
    }

    /**
     * Shared lookup for the share methods. Null or empty input, a null baseUri or a missing file
     * yields null. API 29+ goes through FileUriHelper.getMediaUri with false.
     */
    public static Uri queryOrInsertMediaUri(Context context, String pathInfo, Uri baseUri) {
        Uri updateUri = null;
        if (context == null || pathInfo == null || pathInfo.equals("") || baseUri == null) {
            return updateUri;
        }
        File imageFile = new File(pathInfo);
        if (!imageFile.exists()) {
            return updateUri;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            updateUri = FileUriHelper.getMediaUri(context, imageFile, false);
        } else {
            String filePath = imageFile.getAbsolutePath();
            Cursor cursor = context.getContentResolver().query(baseUri, new String[]{MediaStore.Video.Media._ID},
                    MediaStore.Video.Media.DATA + "=?",
                    new String[]{filePath}, null);
            // Inserting happens only when the query returns a null cursor. A non-null but empty
            // cursor leaves updateUri null, so the caller moves on to its next fallback.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    updateUri = Uri.withAppendedPath(baseUri, "" + id);
                }

                cursor.close();
            } else {
                // 查询失败时插入媒体库
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, filePath);
                updateUri = context.getContentResolver().insert(baseUri, values);//这有可能返回null
            }
        }
        return updateUri;
    }

    /**
     * save Thumbnail(append suffix:".pic")
     *
     * @return true if succeed,otherwise false
     */
    public static boolean saveVideoThumb(String videoPath) {
        // Returns false when no thumbnail can be made or any file step fails. Success writes a PNG
        // next to the video with THUMB_SUFFIX appended.
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoPath, 1);
        if (thumb == null) {
            return false;
        }
        File newfile = new File(videoPath + THUMB_SUFFIX);
        try {
            // createNewFile returns false without throwing when the file already exists, so an old
            // thumbnail is overwritten by the stream below.
            newfile.createNewFile();
        } catch (IOException e) {// 创建文件失败
            return false;
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(newfile);
            // PNG is lossless, so the quality argument 100 has no effect here.
            thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (FileNotFoundException e) {// 创建文件流失败
            return false;
        }
        try {
            out.flush();
            out.close();
        } catch (IOException e) { // 关闭文件流失败
            return false;
        }
        return true;
    }

    /**
     * 保存为JPEG(已存在则先删除)
     *
     * @param bitmap    bitmap
     * @param save_path represent file path
     */
    public static void saveBitmapJpeg(Bitmap bitmap, String save_path) {
        // Deletes any existing file before writing at maximum JPEG quality. Write failures are
        // printed and not reported to the caller.
        if (bitmap == null || save_path == null) {
            return;
        }
        File path = new File(save_path);
        if (path.exists()) {
            path.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 大端序读取count个字节
    public static long bytesToLong(byte[] bytes, int offset, int count) {
        // Big-endian fold: {0x01, 0x02} with offset 0 and count 2 gives 0x0102 = 258. A bad offset
        // or null array returns 0.
        long values = 0;
        if (bytes == null || offset < 0 || bytes.length <= offset) {
            return values;
        }
        // Reading stops at the array end, so an oversized count is truncated. More than 8 bytes
        // shifts the oldest ones out of the long.
        for (int i = offset; i < Math.min(bytes.length, offset + count); i++) {
            values <<= 8;
            values |= (bytes[i] & 0xff);
        }
        return values;
    }

    /**
     * 字节数组转为可读字符串(最多显示200个字节)
     *
     * @param tag    tag, null不打印
     * @param hex    true十六进制, false十进制
     * @param bytes  bytes
     * @param length length
     * @return the string
     */
    public static String bytesToString(String tag, boolean hex, byte[] bytes, int length) {
        // Shows at most 200 bytes of min(bytes.length, length), with a "[shown/total]" header and
        // a note about how many were cut.
        if (bytes == null || length <= 0) {
            return "";
        }
        int total = Math.min(bytes.length, length);
        int shown = Math.min(200, total);
        String text = new StringBuilder().append("[").append(shown).append("/").append(total).append("] ")
                .append(hex ? "HEX" : "DEC").append("->{ ").toString();
        for (int i = 0; i < shown; i++) {
            if (hex) {
                // Formatter prints a negative byte as its unsigned value in hex, so -1 appears as
                // "0xff", while the decimal branch prints -1.
                text = text + String.format(Locale.ENGLISH, "0x%02x, ", bytes[i]);
            } else {
                text = text + String.format(Locale.ENGLISH, "%-3d ", bytes[i]);
            }
        }
        // Example: 300 bytes gives shown 200 and total 300, so the text ends with a note that 100
        // bytes are not shown.
        String result = (shown < total ? text + " ...(还有" + (total - shown) + "个字节没显示) " : text) + "}";
        if (tag != null) {
            new StringBuilder().append(tag).append(" ").append(result);
        }
        return result;
    }

    /**
     * 通知系统插入MediaStore.Images
     *
     * @param context context
     * @param srcPath srcPath
     * @return The content URL of the inserted image
     */
    public static String insertImageToMediaStore(Context context, String srcPath) {
        // Uses srcPath as the file, title and description. Returns the inserted content URL, or
        // null when the source file is not found.
        String targetUrl = null;
        try {
            targetUrl = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    srcPath, srcPath, srcPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return targetUrl;
    }

    /**
     * params 设置FrameLayout.LayoutParams
     *
     * @param marginLeft
     * @param marginTop
     * @param width
     * @param height
     * @param view
     */
    public static void setFrameMargins(float marginLeft, float marginTop,
                                       float width, float height, View view) {
        if (view == null) {
            return;
        }
        // Float arguments are truncated, not rounded: 10.9 becomes 10. Right and bottom margins
        // are always 0, and the parent must be a FrameLayout for these params to apply.
        ViewGroup.MarginLayoutParams mParams = new FrameLayout.LayoutParams(
                (int) (width), (int) (height));
        mParams.setMargins((int) (marginLeft), (int) (marginTop), 0, 0);
        view.setLayoutParams(mParams);
    }

    /**
     * params 设置FrameLayout.LayoutParams
     *
     * @param marginLeft
     * @param marginTop
     * @param width
     * @param height
     * @param view
     */
    public static void setFrameMarginsPx(float marginLeft, float marginTop,
                                         float width, float height, View view) {
        if (view == null) {
            return;
        }
        // Same behaviour as setFrameMargins, building FrameLayout params through the fully
        // qualified class name.
        android.widget.FrameLayout.LayoutParams mParams = new android.widget.FrameLayout.LayoutParams(
                (int) (width), (int) (height));
        mParams.setMargins((int) (marginLeft), (int) (marginTop), 0, 0);
        view.setLayoutParams(mParams);
    }

    /**
     * params 设置LinearLayout.LayoutParams
     *
     * @param marginLeft
     * @param marginTop
     * @param width
     * @param height
     * @param view
     */
    public static void setLinearMargins(float marginLeft, float marginTop,
                                        float width, float height, View view) {
        if (view == null) {
            return;
        }
        // LinearLayout params for a child of a LinearLayout; truncation and zero right and bottom
        // margins as in setFrameMargins.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                (int) (width), (int) (height));
        mParams.setMargins((int) (marginLeft), (int) (marginTop), 0, 0);
        view.setLayoutParams(mParams);
    }

    /**
     * setLayoutParams  easy to create mark than gridLayout
     *
     * @param size_X
     * @param size_Y
     * @param view   eg:new AbsListView.LayoutParams
     */
    public static void setViewLayoutSize(float size_X, float size_Y, View view) {
        if (view == null) {
            return;
        }
        // Plain ViewGroup.LayoutParams carry no margins. Parents that need their own params type,
        // such as list views, may reject or convert them.
        view.setLayoutParams(new ViewGroup.LayoutParams((int) (size_X),
                (int) (size_Y)));
    }

    /**
     * 设置AbsListView.LayoutParams, 只用width和height
     *
     * @param left   未使用
     * @param top    未使用
     * @param width  width
     * @param height height
     * @param view   view
     */
    public static void setViewSize(float left, float top, float width,
                                   float height, View view) {
        if (view == null) {
            return;
        }
        // AbsListView.LayoutParams are the type list and grid adapters expect for item views.
        view.setLayoutParams(new AbsListView.LayoutParams(
                (int) (width), (int) (height)));
    }

    //==============================================================================================
    /**
     * 解析double字符串
     *
     * @param defValue defValue
     * @return the values
     */
    public static double parseDoubleOrDefault(String numberStr, double defValue) {
        // Null or empty text and unparsable text all return defValue; only the unparsable case
        // prints a stack trace.
        double valuesLong = defValue;
        try {
            if (!TextUtils.isEmpty(numberStr)) {
                valuesLong = Double.parseDouble(numberStr);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return valuesLong;
    }

    /**
     * 解析double字符串
     *
     * @param numberStr numberStr
     * @return the values, otherwise 0
     */
    public static double parseDoubleSafe(String numberStr) {
        // Same as parseDoubleOrDefault with default 0, so "0" and "abc" give the same result.
        return parseDoubleOrDefault(numberStr, 0);
    }

    /**
     * 解析long字符串
     *
     * @param defValue defValue
     * @return the values
     */
    public static long parseLongOrDefault(String intStr, long defValue) {
        // Long.parseLong rejects decimals and out-of-range text, so "12.5" or
        // "9223372036854775808" returns defValue.
        long valuesLong = defValue;
        try {
            if (!TextUtils.isEmpty(intStr)) {
                valuesLong = Long.parseLong(intStr);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return valuesLong;
    }

    /**
     * 解析整数字符串, 结果限制在int范围内
     *
     * @param intStr intStr
     * @return the values, otherwise  0
     */
    public static long parseIntClamped(String intStr) {
        // Lenient parser: trims, accepts one optional sign, reads leading digits and stops at the
        // first non-digit, then clamps to the int range. "  -42x" gives -42, "abc" gives 0,
        // "99999999999" gives 2147483647.
        if (intStr == null) {
            return 0;
        }
        intStr = intStr.trim();
        if (intStr.length() == 0) {
            return 0;
        }
        long value = 0;
        boolean negative;
        int i = 0, len = intStr.length();
        int max = Integer.MAX_VALUE, digit;//int  or long both ok
        char c = intStr.charAt(0);
        long limit = Integer.MIN_VALUE;
        // Characters below '0' other than a sign, such as "#" or ".", end parsing with 0. Letters
        // are above '0' and fall to the digit loop, which stops at once.
        if (c < '0') { // Possible leading "+" or "-"
            if (c == '-') {
                negative = true;
            } else if (c == '+') {
                negative = false;
            } else {
                return 0;
            }
            if (len == 1) // Cannot have lone "+" or "-"
            {
                return 0;
            }
            i++;
        } else {
            negative = false;
        }
        while (i < len) {
            c = intStr.charAt(i);
            if (c < '0' || c > '9') {
                break;
            }
            digit = c - '0';
            // Stops adding digits once the magnitude reaches Integer.MAX_VALUE, so the long never
            // overflows however many digits follow.
            if (value >= (Integer.MAX_VALUE)) {
                break;
            }
            value = value * 10L;
            value += digit;
            ++i;
        }
        value *= negative ? -1L : 1;
        // Compares against Integer.MIN_VALUE and MAX_VALUE after applying the sign, so
        // "-99999999999" returns -2147483648.
        if (value <= limit) {
            return limit;
        }
        if (value >= max) {
            return max;
        }

        return value;
    }

    //============================================================================================
    /**
     * get minutes and seconds of millisecond
     *
     * @param ms millisecond
     * @return time str mm:ss
     */
    public static String formatDuration(long ms) {
        // Formats as "mm:ss" with minutes not wrapped at 60: 125,000 ms gives "02:05", and
        // 3,725,000 ms gives "62:05". Negative input returns an empty string.
        if (ms < 0) {
            return "";
        }
        long milliseconds = ms % 1000;
        long msTime1 = ms;
        long seconds = msTime1 / 1000 % 60;
        long minute = msTime1 / (1000 * 60);
        long hours = msTime1 / (1000 * 3600);
        String minute_str = (minute < 10) ? ("0" + minute) : ("" + minute);
        String seconds_str = (seconds < 10) ? ("0" + seconds) : ("" + seconds);
        new StringBuilder().append("h:M:s:ms = ")
                .append(hours).append(":").append(minute).append(":")
                .append(seconds).append(":").append(milliseconds)
                .append("   msTime:").append(msTime1);
        return minute_str + ":" + seconds_str;
    }

    /**
     * An empty pattern falls back to "yyyy-MM-dd HH:mm:ss". A fresh formatter per call uses the
     * default time zone, and an invalid pattern returns null instead of throwing.
     */
    public static String formatTime(String format, long msTime) {
        String showTime = "";
        Date d = new Date(msTime);
        SimpleDateFormat sdf = null;
        try {
            if (TextUtils.isEmpty(format)) {
                format = "yyyy-MM-dd HH:mm:ss";
            }
            sdf = new SimpleDateFormat(format, Locale.ENGLISH);
            showTime = sdf.format(d);
        } catch (Exception ex) {
            return null;
        }
        return showTime;

    }

    /**
     * Empty input and parse failures both return 0, which is also the epoch value, so callers
     * cannot tell a failure from midnight 1970 UTC.
     */
    public static long parseDateToMillis(String format, String timeDate) {
        if (TextUtils.isEmpty(format) || TextUtils.isEmpty(timeDate)) {
            return 0;
        }
        Date d = null;
        SimpleDateFormat sdf;
        try {
            sdf = new SimpleDateFormat(format, Locale.ENGLISH);
            d = sdf.parse(timeDate);
            return d.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

    }

    /**
     * Keeps text after the last dot when that dot is not the final character: "a.b.C" gives "C",
     * while "abc." is returned unchanged.
     */
    public static String stripPackagePrefix(String className) {
        String name = className;
        if (name != null && name.length() > 0) {
            int index = name.lastIndexOf('.');
            if (index > -1 && index < name.length() - 1) {
                name = name.substring(index + 1);
            }
        }
        return name;
    }

    /**
     * split drops trailing empty strings, so "abc." gives "abc" (unlike stripPackagePrefix) and
     * "a.b.c" gives "c". Text without a dot is returned whole.
     */
    public static String getLastDotSegment(String className) {
        String name = null;
        String[] strings = null;
        if (className == null || className.equals("")) {
            return null;
        } else {
            strings = className.split("\\.");
        }
        if (strings != null && strings.length > 0) {
            name = strings[strings.length - 1];
            return name;
        }
        return name;
    }

    /**
     * Cancels the previously shown toast held in currentToast before showing the new one, so rapid
     * calls replace each other instead of queuing. Empty messages are ignored.
     */
    public static void showToast(Context context, String msgInfo) {
        if (context == null || msgInfo == null || msgInfo.equals("")) {
            return;
        }

        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }

        currentToast = Toast.makeText(context, msgInfo, Toast.LENGTH_SHORT);
        currentToast.show();
    }

    //避免多次叠加
    public static Toast currentToast = null;

    /**
     * Cancels and forgets the last toast from showToast; calling it with none pending does
     * nothing.
     */
    public static void cancelToast() {
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
    }

    //String =============================================================================================================
    public static boolean endsWithAnySuffix(String inputText, String... suffixs) {
        // Case-insensitive suffix test done by uppercasing both sides. Returns false for empty
        // text or no suffixes.
        if (TextUtils.isEmpty(inputText) || suffixs == null || suffixs.length == 0) {
            return false;
        }
        inputText = inputText.toUpperCase();
        for (String suffix : suffixs) {
            if (inputText.endsWith(suffix.toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the text after the last dot (see getLastDotSegment) case-insensitively. "clip.MP4"
     * matches "mp4", and a name without a dot compares as a whole, so "mp4" also matches.
     */
    public static boolean isExtensionIn(String fileName, String... extensions) {
        boolean ret = false;
        String extention = getLastDotSegment(fileName);
        if (extention == null || extention.equals("")) {
            return ret;
        }
        if (extensions == null || extensions.length == 0) {
            return ret;
        }

        for (String ext : extensions) {// 过滤文件
            if (extention.equalsIgnoreCase(ext)) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Collects regex matches into an array sized path.length() / 5. Slots beyond the number of
     * matches stay null, so callers must skip nulls.
     */
    public static String[] extractUrlArray(String path) {
        String strRegex = "(((https|http)?://)?([a-z0-9]+[.])|(www.))"// 协议的域名
                + "\\w+[.|\\/]([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+"// 域名
                + "((/[\\S&&[^,;\u4e00-\u9fa5]]+)+)?([.][a-z0-9]{0,}+|/?)";
        Pattern p = Pattern.compile(strRegex);
        Matcher m = p.matcher(path);
        String[] strlist = new String[path.length() / 5];// 按长度预估数组大小
        int i = 0;
        while (m.find()) {
            strlist[i] = m.group();
            i++;
        }
        return strlist;
    }

    public static List<String> extractUrls(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Pattern p = Pattern.compile("((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)");
        Matcher m = p.matcher(text);
        List<String> urls = new ArrayList<>();
        while (m.find()) {
            String url = m.group();
            if (!TextUtils.isEmpty(url)) {
                urls.add(url);
            }
        }
        return urls;
    }

    /**
     * measureText returns the advance width using the view's current paint (size, typeface), not
     * the bounding box.
     */
    public static float measureTextWidth(TextView textView) {
        if (textView == null) {
            return 0;
        }
        Paint paint = textView.getPaint();
        String text = textView.getText().toString();
        return paint.measureText(text);

    }

    /**
     * Measures the given string with the EditText's paint, not the EditText's own content.
     */
    public static float measureEditTextWidth(String text, EditText textView) {
        if (textView == null) {
            return 0;
        }
        Paint paint = textView.getPaint();
        return paint.measureText(text);

    }

    /**
     * getTextBounds gives the tight ink box, which is usually narrower than the measureText
     * advance. Empty or null text yields (0, 0).
     */
    public static PointF measureTextBounds(TextView view) {
        PointF size = new PointF(0, 0);

        String text = null;
        if (view != null) {
            text = view.getText().toString();
        }

        if (!TextUtils.isEmpty(text)) {
            Rect bounds = new Rect();
            TextPaint paint = view.getPaint();
            paint.getTextBounds(text, 0, text.length(), bounds);
            size.set(bounds.width(), bounds.height());
        }

        return size;
    }

    /**
     * Runs the system ping binary and blocks until it finishes, so it must not run on the main
     * thread. Returns true only for exit code 0.
     */
    public static boolean pingBaidu() {
        boolean status = false;
        String content = "";
        try {
            // "-c 3" sends three packets, and "-w 100" is ping's overall deadline in seconds,
            // which bounds how long the read loop and waitFor can block.
            String command = "ping -c 3 -w 100 www.baidu.com";
            Process process = Runtime.getRuntime().exec(command);
            InputStream input = process.getInputStream();

            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer stringBuffer = new StringBuffer();
            while ((content = in.readLine()) != null) {
                stringBuffer.append(content);
            }
            new StringBuilder().append("ping result: ").append(stringBuffer.toString());
            // The output is read fully before waitFor so the process cannot stall on a full output
            // pipe.
            if ((status = process.waitFor() == 0)) {
                status = true;
                content = "Success";
            } else {
                content = "Failed";
            }
            process.destroy();
        } catch (IOException e) {
            content = "IOException";
        } catch (InterruptedException e) {
            content = "InterruptedException";
        }
        new StringBuilder().append("ping result: ").append(content);

        return status;

    }

    // 在子线程中连接url
    // @param pathInfo 请求链接
    // @param timeout  超时(毫秒), <=0不设置
    // @param callback 0连接成功, -1失败
    public static void checkUrlOnline(final String pathInfo, final int timeout,
                                      final ResultCallback callback) {
        // Starts a new thread per call and reports 0 or -1 through the callback. The callback runs
        // on that worker thread, so UI work inside it must be posted to the main thread.
        final String url = pathInfo;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL netUrl = new URL(url);
                    URLConnection urlConnect = netUrl.openConnection();
                    // A non-positive timeout leaves URLConnection's defaults, which can mean
                    // waiting indefinitely.
                    if (timeout > 0) {
                        urlConnect.setConnectTimeout(timeout);
                        urlConnect.setReadTimeout(timeout);
                    }
                    final long t1 = System.currentTimeMillis();
                    // connect() only establishes the connection, so success means the host was
                    // reachable, not that the resource returned a successful status.
                    urlConnect.connect();
                    long time2 = System.currentTimeMillis() - t1;
                    String.format(Locale.ENGLISH, "isOnline:%-5d  url:%s", time2, url);
                    if (callback != null) {
                        callback.onResult(0);
                    }
                } catch (Exception ex) {
                    if (callback != null) {
                        callback.onResult(-1);
                    }
                }
            }
        }).start();
    }

    //===============================================================================================
    public static void setRoundedCornersBackground(int fillColor, int strokeWidth, int strokeColor, float[] corners, View view) {
        // corners needs eight values, an x/y radius pair for each corner, in the order
        // GradientDrawable expects.
        if (view == null) {
            return;
        }

        final GradientDrawable roundedShape = new GradientDrawable();
        roundedShape.setColor(fillColor);
        roundedShape.setCornerRadii(corners);
        roundedShape.setStroke(strokeWidth, strokeColor);
        view.setBackground(roundedShape);
    }

    /**
     * Uniform-radius variant of setRoundedCornersBackground; a stroke width of 0 draws no border.
     */
    public static void setRoundedBackground(int fillColor, int strokeWidth, int strokeColor, float radius, View view) {
        if (view == null) {
            return;
        }

        final GradientDrawable roundedShape = new GradientDrawable();
        roundedShape.setColor(fillColor);
        roundedShape.setCornerRadius(radius);
        roundedShape.setStroke(strokeWidth, strokeColor);
        view.setBackground(roundedShape);
    }

    /**
     * Receives the result code from checkUrlOnline: 0 on a completed connect, -1 on any exception.
     */
    public interface ResultCallback {
        void onResult(int retCode);
    }

    /**
     * Draws the bitmap centred on a square 20 px larger than its shorter side, strokes a white
     * circle and wraps the result as a circular RoundedBitmapDrawable.
     */
    public static Drawable toCircleDrawable(Context context, Bitmap bitmap) {
        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();
        int bitmapSide = 20 + Math.min(bitmapWidth, bitmapHeight);

        Bitmap circularBitmap = Bitmap.createBitmap(bitmapSide, bitmapSide, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circularBitmap);

        // Example: a 100×80 bitmap gives side 100, left 0 and top 10; the longer dimension can
        // give a negative offset and be cropped.
        int left = (bitmapSide - bitmapWidth) / 2;
        int top = (bitmapSide - bitmapHeight) / 2;
        canvas.drawBitmap(bitmap, left, top, null);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(20);
        paint.setColor(Color.WHITE);
        // The circle radius equals half the side with a 20 px stroke centred on it, so half the
        // stroke falls outside the canvas and is clipped.
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getWidth() / 2, bitmapSide / 2, paint);

        RoundedBitmapDrawable circularDrawable;
        Resources res = context.getResources();
        circularDrawable = RoundedBitmapDrawableFactory.create(res, circularBitmap);

        circularDrawable.setGravity(Gravity.CENTER);
        // setCircular crops the drawable to a circle, which hides the bitmap corners outside the
        // ring.
        circularDrawable.setCircular(true);

        return circularDrawable;
    }

    /**
     * Sets CLEAR_TOP | SINGLE_TOP, not NEW_TASK, so cxt should be an Activity; with another
     * Context the platform refuses the start.
     */
    public static void startActivityNewTask(Context cxt, Class<?> activityClass, Bundle args) {
        if (activityClass == null || cxt == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(cxt, activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (args != null) {
            intent.putExtras(args);
        }
        cxt.startActivity(intent);
    }

    /**
     * CLEAR_TOP | SINGLE_TOP with a result request: an existing instance of the target is brought
     * forward and receives the new intent.
     */
    public static void startActivityForResultNewTask(Activity activity, Class<?> activityClass, Bundle args, int requestCode) {
        if (activityClass == null || activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (args != null) {
            intent.putExtras(args);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Like startActivityForResultNewTask but without extra flags, so a new instance of the target
     * is always created.
     */
    public static void startActivityForResult(Activity activity, Class<?> activityClass, Bundle args, int requestCode) {
        if (activityClass == null || activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, activityClass);
        if (args != null) {
            intent.putExtras(args);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Vibrates once for the given duration. The app needs the VIBRATE permission for the call to
     * take effect.
     */
    public static void vibrate(Context cxt, long milliseconds) {
        final Vibrator vi = (Vibrator) cxt.getSystemService(Context.VIBRATOR_SERVICE);
        if (vi != null) {
            vi.vibrate(milliseconds);
        }
    }

    /**
     * Instance method, unlike vibrate; it stops any vibration this app started.
     */
    public void cancelVibrate(Context cxt) {
        final Vibrator vi = (Vibrator) cxt.getSystemService(Context.VIBRATOR_SERVICE);
        if (vi != null) {
            vi.cancel();
        }
    }

    /**
     * Joins with exactly one "/" when target does not already end with one: ("a", "b") gives "a/b"
     * and ("a/", "b") gives "a/b". An empty target returns path unchanged.
     */
    public static String joinPath(String target, String path) {
        if (TextUtils.isEmpty(target)) {
            return path;
        }
        String last = target.substring(target.length() - 1, target.length());
        String combined = target + "/" + path;
        if (last.equals("/")) {
            combined = target + path;
        }
        return combined;
    }

    /**
     * Strips one leading byte-order mark. Null and text without a mark are returned as given.
     */
    public static String removeBom(String target) {
        if (target == null) {
            return target;
        }
        // UTF-8 ("\ufeff")
        String bom = new String(new byte[]{(byte) 0xef, (byte) 0xbb, (byte) 0xbf});
        if (target.startsWith(bom)) {
            // The length used is that of the decoded BOM string, not the three source bytes, so
            // the substring removes exactly the decoded mark.
            int startLen = bom.length();
            String noBomPattern = target.substring(startLen);
            return noBomPattern;
        }

        return target;
    }

    /**
     * Toggles only FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS together, leaving system-UI
     * visibility and bar colours as they were.
     */
    public static void setWindowFullScreenFlag(Activity activity, boolean enable) {
        Window window = activity.getWindow();
        if (enable) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams params = window.getAttributes();
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(params);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }


}
