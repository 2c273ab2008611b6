/*
 * Robolectric tests that drive MyFirebaseMessagingService directly. An incoming push message must
 * post notification 1 on the service's channel, make a tap open ActLogin, and leave its text and
 * URL in PrefHelper. A new token must reach a local AccountServer through the service's
 * UploadTokenThread. The second test runs the first as its setup, so the notification and
 * preferences it checks come from that run. The token tests point the static CloudApi.serverUrl at
 * a server on a free port whose files live in the temporary folder.
 */
package com.melvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.firebase.messaging.RemoteMessage;
import com.login.ActLogin;

import accountserver.AccountServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import unnamed.CloudApi;
import unnamed.PrefHelper;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * Each test gets its own empty root for the AccountServer's files, so pushtokens.txt holds
     * only lines written during that test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void messageShowsItsNotificationAndIsStored() {
        Bundle fcm = new Bundle();
        // This key marks the bundle as carrying a notification payload, so the gcm.n title and
        // body below are read as the notification and not as plain data.
        fcm.putString("gcm.n.e", "1");
        fcm.putString("gcm.n.title", "Sale");
        fcm.putString("gcm.n.body", "New drones");
        // "msg" is a plain data key. Its URL is what later shows up in eNotificationMsgInFoKey and
        // what the ActLogin test expects the OK button to open.
        fcm.putString("msg", "https://shop.example.com/drones");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(fcm));

        Context ctx = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 1. Under any other id this returns null and the next
        // lines throw.
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MyFirebaseMessagingService.CHANNEL_ID, n.getChannelId());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ActLogin.class.getName(), tap.getComponent().getClassName());
        // Only a substring is required, so the stored value may wrap the URL in further text.
        assertTrue(((String) PrefHelper.get(ctx, "eNotificationMsgInFoKey", "")).contains("shop.example"));
        assertEquals(true, PrefHelper.get(ctx, "eIsDcMsgInFoKey", false));
    }

    @Test
    public void tappingTheNotificationOpensActLoginWhichShowsTheMessageAndItsUrl() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The privacy preference is stored as true before ActLogin is built, so the activity
        // starts with it already in place.
        PrefHelper.put(ctx, ActLogin.PRIVACY_KEY, true);
        // The first test runs here as setup and posts the notification and stores the preferences.
        // Its own assertions run again as well.
        messageShowsItsNotificationAndIsStored();
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
        // Building ActLogin from the saved intent reproduces what the notification's PendingIntent
        // would launch.
        ActLogin login = Robolectric.buildActivity(ActLogin.class, tap).setup().get();
        assertEquals("New drones", login.getPromptView().tipView.getText().toString());
        // The default is true, so the check passes only when ActLogin has stored false, not when
        // the key is missing.
        assertEquals(false, PrefHelper.get(ctx, "eIsDcMsgInFoKey", true));
        login.getPromptView().okButton.performClick();
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example.com/drones", browser.getDataString());
    }

    @Test
    public void newTokenReachesTheServerOnceAndTheUploadStops() throws Exception {
        // With port 0 the server binds a free port, which getPort reads back for the URL.
        AccountServer server = new AccountServer(0, dir.getRoot());
        CloudApi.serverUrl = "http://127.0.0.1:" + server.getPort();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("token-1");
        MyFirebaseMessagingService.UploadTokenThread thread = service.uploadThread;
        // The join waits at most 10 s. The isAlive check then shows the thread ended by itself
        // after the upload and did not just outlast the wait.
        thread.join(10000);
        server.stop();
        assertFalse(thread.isAlive());
        File tokens = new File(dir.getRoot(), "pushtokens.txt");
        // Exactly one line proves the token was sent once and not repeated.
        assertEquals(1, Files.readAllLines(tokens.toPath()).size());
        assertTrue(Files.readAllLines(tokens.toPath()).get(0).endsWith("token-1"));
    }

    @Test
    public void withoutAnAnswerTheUploadRetriesUntilANewTokenReplacesIt() throws Exception {
        AccountServer server = new AccountServer(0, dir.getRoot());
        CloudApi.serverUrl = "http://127.0.0.1:" + server.getPort();
        // The server is stopped before any token arrives, so every upload attempt finds the port
        // closed.
        server.stop();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("token-1");
        MyFirebaseMessagingService.UploadTokenThread first = service.uploadThread;
        // Still alive after 300 ms means a failed upload leads to another try and does not end the
        // thread.
        Thread.sleep(300);
        assertTrue(first.isAlive());
        // The second token replaces the first upload. The first thread then has 1 s to end.
        service.onNewToken("token-2");
        first.join(1000);
        assertFalse(first.isAlive());
        // The replacement thread would keep retrying against the closed port. It is stopped so it
        // does not outlive the test.
        service.stopUploadThread(service.uploadThread);
    }
}
