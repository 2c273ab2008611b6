/*
 * Builds a notification message for messaging-style notifications from text, timestamp and sender.
 */
package unnamed;

import android.app.Notification;

public final class MessageFactory {

    public static Notification.MessagingStyle.Message create(CharSequence text, long timestamp, CharSequence sender) {
        return new Notification.MessagingStyle.Message(text, timestamp, sender);
    }

}
