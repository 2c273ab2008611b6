package unnamed;

import android.content.Context;

/**
 * Flight statistics of the current user, which the Me page shows: report adds flown
 * milliseconds, reportEvent adds flights. The stored user is read first, as the flight screen can
 * be reached without the login screen having loaded it, and saved again with the new totals.
 */
public class Telemetry {
    public static final Telemetry channel = new Telemetry();

    public synchronized void report(Context context, long ms) {
        CloudApi.init(context);
        CloudApi.userInfo.flyStats.flyTimeMs += ms;
        CloudApi.saveUser(context, CloudApi.userInfo.toJson());
    }

    public synchronized void reportEvent(Context context, long count) {
        CloudApi.init(context);
        CloudApi.userInfo.flyStats.flyCount += count;
        CloudApi.saveUser(context, CloudApi.userInfo.toJson());
    }
}
