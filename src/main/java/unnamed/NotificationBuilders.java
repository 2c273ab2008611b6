/*
 * Creates a Notification.Builder bound to the given context and channel id.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;

public final class NotificationBuilders {
    public static Notification.Builder createNotificationBuilder(Context ctx, String channelId) {
        return new Notification.Builder(ctx, channelId);
    }
}
