package unnamed;

import android.app.NotificationChannel;

import androidx.annotation.RequiresApi;

public final class NotifyHelper {
    /**
     * The channel still has to be registered with NotificationManager.createNotificationChannel.
     */
    @RequiresApi(26)
    public static NotificationChannel createChannel(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
