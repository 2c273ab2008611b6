/*
 * Thin wrappers over android.util.Log that format the message first; log writes at info level,
 * like info.
 */
package unnamed;

import android.util.Log;

import java.util.Locale;

/**
 * printf-style logger: the message is String.format(Locale.ENGLISH, fmt, args) when args are
 * given, else fmt as it is.
 */
public class AppLog {

    /**
     * With no args the text is not passed to String.format, so a '%' in a plain message is logged
     * as it is instead of failing.
     */
    private static String format(String fmt, Object... args) {
        return (args == null || args.length == 0) ? fmt : String.format(Locale.ENGLISH, fmt, args);
    }

    public static void debug(String tag, String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public static void info(String tag, String fmt, Object... args) {
        Log.i(tag, format(fmt, args));
    }

    public static void log(String tag, String fmt, Object... args) {
        Log.i(tag, format(fmt, args));
    }

    public static void warn(String tag, String fmt, Object... args) {
        Log.w(tag, format(fmt, args));
    }

    public static void error(String tag, String fmt, Object... args) {
        Log.e(tag, format(fmt, args));
    }
}
