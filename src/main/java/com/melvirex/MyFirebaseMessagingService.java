/*
 * Receives push messages and registration tokens from Firebase Cloud Messaging. A data message
 * that also carries a notification part becomes a system notification that opens ActLogin. The
 * payload is also saved in preferences under the keys that ActBasic.onResume reads back and passes
 * to PushHelper. Each new token is saved through PushHelper and handed to an UploadTokenThread,
 * which uploads it every ten seconds until the upload callback stops the thread. The uploadThread
 * field holds the current thread, and the previous thread is stopped before a new one starts.
 */
package com.melvirex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lcfld.trbfpv.R;
import com.login.ActLogin;
import com.renberio.camtechfpv.lxApplication;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import unnamed.NotifyHelper;
import unnamed.PushHelper;
import unnamed.PrefHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
	public final static String TAG = "MyFirebaseMsgService";
	public final static String CHANNEL_ID = "FCM_ChId";
	public final static String CHANNEL_NAME = "FCM_TRBFPV";
	/**
	 * List of recently seen message ids. isDuplicateMessage reads, trims and appends to it while
	 * holding the class lock.
	 */
	public static ArrayList<String> recentMessageIds = new ArrayList<String>();
	/**
	 * Incremented before each alert, so every alert notification gets its own notification id and
	 * PendingIntent request code.
	 */
	public int notificationId = 0;
	public UploadTokenThread uploadThread = null;

	/**
	 * Returns true when the id was seen before; otherwise it records the id and returns false. A
	 * null id returns false and is not recorded. Trimming happens before the append, so the list
	 * never holds more than 101 ids. Example: with 101 ids stored, the 80 oldest are removed,
	 * leaving 21, and the new id makes 22.
	 */
	public static synchronized boolean isDuplicateMessage(String messageId)
	{
		if (null == recentMessageIds || messageId == null)
			return false;
		
		for (String id : recentMessageIds)
		{
			if (null == id)
				continue;
			
			if (id.equals(messageId))
				return true;
		}
		
		// Keep the list bounded by dropping the oldest entries
		if (recentMessageIds.size() > 100)
		{
			for (int i = 0; i < 80; i++)
			{
				if (recentMessageIds.size() <= 0)
					break;
				
				recentMessageIds.remove(0);
			}
		}
		
		recentMessageIds.add(messageId);
		return false;
	}
	
	/**
	 * count is the notification id, so a newer notification with the same count replaces the old
	 * one. nType is the PendingIntent request code. When tapped, the notification opens ActLogin
	 * with the transmission string in the "XXH" extra.
	 */
	public void showNotification(Context context, String title, String content, String transmission, int count, int nType)
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel notificationChannel = NotifyHelper.createChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
			if (manager != null) 
			{
				manager.createNotificationChannel(notificationChannel);
			}
		}
		
		try 
		{
			//{"display_type":"notification","extra":{"transmission":"","after_open":"go_app","ticker":"","title":"","text":""},"body":{},"msg_id":"FCM_msg_id"}
			JSONObject json = new JSONObject();
			json.put("transmission", transmission);

			JSONObject jsonBody = new JSONObject();
			json.put("after_open", "go_app");
			json.put("ticker", title);
			json.put("title", title);
			json.put("text", content);

			JSONObject jsonRoot = new JSONObject();
			jsonRoot.put("display_type", "notification");
			jsonRoot.put("extra", json);
			jsonRoot.put("body", jsonBody);
			jsonRoot.put("msg_id", "FCM_msg_id");
			
			// The flag is set here, so the next ActBasic.onResume passes this payload to
			// PushHelper whether or not the notification is tapped. A JSON failure is swallowed
			// and leaves any earlier stored values in place.
			PrefHelper.put(this, "eNotificationMsgInFoKey", jsonRoot.toString());
			PrefHelper.put(this, "eIsDcMsgInFoKey", true);
		}
		catch (Exception e){}
		
		Intent intent = new Intent();
		intent.putExtra("XXH", transmission);
		intent.setClass(context, ActLogin.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_CANCEL_CURRENT replaces an earlier PendingIntent with the same request code, so a
		// tap delivers the newest transmission extra.
		PendingIntent pI = PendingIntent.getActivity(context, nType, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL_ID);
		notification.setSmallIcon(R.drawable.ic_launcher_notif);
		notification.setColor(lxApplication.getInstance().getResources().getColor(R.color.colorIconColor));
		notification.setContentTitle(title);
		notification.setContentText(content);
		notification.setAutoCancel(true);
		notification.setWhen(System.currentTimeMillis());
		notification.setDefaults(Notification.DEFAULT_SOUND);
		notification.setOnlyAlertOnce(true);
		notification.setContentIntent(pI);

		NotificationManager manager2 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// setOnlyAlertOnce keeps a notification silent when it updates one already showing.
		// Cancelling the old one first makes this a fresh post, which plays the sound again.
		manager2.cancel(count);
		manager.notify(count, notification.build());
	}

	/**
	 * Each call posts a separate notification with a new id. If showNotification already created
	 * this channel at high importance, creating it again here leaves that importance unchanged.
	 */
	public final void showAlertNotification(String title, String content)
	{
		notificationId++;
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Intent intent = new Intent(this, ActLogin.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
		
		NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
		nBuilder.setContentTitle(title).setContentText(content).setSmallIcon(R.mipmap.logo)
				.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.logo)).setAutoCancel(true)
				.setSound(uri).setContentIntent(pendingIntent);

		NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			nm.createNotificationChannel(NotifyHelper.createChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
		}

		nm.notify(notificationId, nBuilder.build());
	}
	
	/**
	 * Null or empty tokens are ignored. The token is saved under type 3 before the upload thread
	 * is restarted with the same data.
	 */
	public final void uploadToken(String token)
	{
		if (TextUtils.isEmpty(token))
			return;
		
		PushHelper.saveToken(this, 3, token);
		lxApplication.PushInfo pInfo = new lxApplication.PushInfo(token, 3, lxApplication.decodeString(), null);
		uploadThread = restartUploadThread(uploadThread, pInfo);
	}
	
	public final UploadTokenThread restartUploadThread(UploadTokenThread osThread, lxApplication.PushInfo pInfo)
	{
		// The given thread is stopped first and the new one is returned, so the caller keeps it
		// and a later call stops it instead of leaving it to retry.
		stopUploadThread(osThread);
		osThread = new UploadTokenThread(pInfo);
		osThread.start();
		return osThread;
	}
	
	/**
	 * The interrupt wakes the thread from its 2 ms sleep, and run returns on the
	 * InterruptedException. Without it, run would return only at the next loop check.
	 */
	public final void stopUploadThread(UploadTokenThread osThread)
	{
		if (null != osThread)
		{
			osThread.stopRequested = true;
			osThread.interrupt();
		}
	}
	
	/**
	 * Only messages with at least one data entry are handled, and a notification is shown only
	 * when the message also has a notification part. The "msg" data entry becomes the
	 * transmission. Id 1 and request code 1 are fixed, so each push replaces the previous one.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		
		if (remoteMessage.getData().size() > 0)
		{
			Map<String, String> data = remoteMessage.getData();
			String title = null;
			String body = null;
			
			if (remoteMessage.getNotification() != null)
				title = remoteMessage.getNotification().getTitle();
			if (remoteMessage.getNotification() != null)
				body = remoteMessage.getNotification().getBody();
			
			String msg = data.get("msg");
			
			if (remoteMessage.getNotification() != null)
				showNotification(MyFirebaseMessagingService.this, title, body, msg, 1, 1);
		}
	}
	
	@Override
	public void onNewToken(@NonNull String token)
	{
		// Firebase calls this whenever a token is issued or refreshed.
		uploadToken(token);
	}
	
	/**
	 * Declared as an inner class, so the upload callback can call stopUploadThread on the
	 * enclosing service.
	 */
	public class UploadTokenThread extends Thread
	{
		public boolean stopRequested = false;
		public lxApplication.PushInfo tokenRequest = null;

		public UploadTokenThread(lxApplication.PushInfo request)
		{
			tokenRequest = request;
		}

		@Override
		public void run()
		{
			if (tokenRequest == null || !tokenRequest.isValid())
				return;

			// Starting at 0 makes the first pass upload at once, because the current time minus 0
			// is far above 10 000 ms.
			long lastTime = 0L;
			
			while (!stopRequested)
			{
				try
				{
					Thread.sleep(2L);
				}
				catch (InterruptedException e)
				{
					return;
				}

				long currentTime = System.currentTimeMillis();
				if ((currentTime - lastTime) > (10 * 1000))
				{
					// From then on, another upload starts once more than 10 000 ms have passed
					// since the previous one. This repeats until onTokenUploaded stops the thread.
					lxApplication.getInstance().uploadToken(tokenRequest, new lxApplication.UploadCallback()
					{
						@Override
						public void onTokenUploaded()
						{
							stopUploadThread(UploadTokenThread.this);
						}
					});

					lastTime = currentTime;
				}
			}
		}
	}
}
