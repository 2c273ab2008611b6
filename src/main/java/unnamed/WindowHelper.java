package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.renberio.camtechfpv.lxCtrlView.lxBasicView;

import java.util.Locale;

/**
 * The app's own language, kept in the preference store and applied to each screen's resources.
 * The window part (full screen) is AndroidUtils.setFullScreen(activity, true).
 */
public class WindowHelper {

    public static final String LANG_ES = "es";
    public static final String LANG_TR = "tr";
    public static final String LANG_RU = "ru";

    public static void saveLocale(Context context, Locale locale) {
        // lxBasicView.KEY_LANGUAGE holds a BCP 47 language tag.
        PrefHelper.put(context, lxBasicView.KEY_LANGUAGE, locale.toLanguageTag());
    }

    /**
     * The saved language, or def while none has been chosen.
     */
    public static Locale getLocale(Context context, Locale def) {
        String tag = (String) PrefHelper.get(context, lxBasicView.KEY_LANGUAGE, "");
        return TextUtils.isEmpty(tag) ? def : Locale.forLanguageTag(tag);
    }

    /**
     * Puts the saved language into the context's resources and returns a context made with it
     * (for attachBaseContext). With no saved language the context is returned unchanged.
     */
    public static Context applyLocale(Context context) {
        Locale locale = getLocale(context, null);
        if (locale == null) return context;
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
        return context.createConfigurationContext(config);
    }

    public static boolean isRtlLayout(Context context) {
        return TextUtils.getLayoutDirectionFromLocale(getLocale(context, Locale.getDefault())) == View.LAYOUT_DIRECTION_RTL;
    }
}
