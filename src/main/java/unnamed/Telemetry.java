package unnamed;

import android.content.Context;

import com.renberio.camtechfpv.lxApplication;

/**
 * Flight statistics kept in the preference store: report adds flown milliseconds, reportEvent adds
 * flights. The Me page reads the totals through getFlyTimeMs and getFlyCount.
 */
public class Telemetry {
    public static final String KEY_FLY_TIME = "UserDataFlyTimeMs";
    public static final String KEY_FLY_COUNT = "UserDataFlyCount";
    public static final Telemetry channel = new Telemetry();

    public synchronized void report(Context context, long ms) {
        PrefHelper.put(context, KEY_FLY_TIME, (Long) PrefHelper.get(context, KEY_FLY_TIME, 0L) + ms);
    }

    public synchronized void reportEvent(Context context, long count) {
        PrefHelper.put(context, KEY_FLY_COUNT, (Long) PrefHelper.get(context, KEY_FLY_COUNT, 0L) + count);
    }

    public long getFlyTimeMs() {
        return (Long) PrefHelper.get(lxApplication.getInstance(), KEY_FLY_TIME, 0L);
    }

    public long getFlyCount() {
        return (Long) PrefHelper.get(lxApplication.getInstance(), KEY_FLY_COUNT, 0L);
    }
}
