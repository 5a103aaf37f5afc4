/*
 * Handles Google Cloud Messaging callbacks. It stores the registration id when the device
 * registers, and it turns each pushed message into a notification. Tapping that notification opens
 * a screen chosen by the message type and the sign-in state, and each message also wakes the
 * screen for five seconds. onMessage keeps its message, type, pending intent and notification in
 * instance fields. Notification ids come from the static counter Utils.NOTIFY_COUNT.
 */
package com.velvalix.wallpapers.android;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.velvalix.wallpapers.android.activity.MyUploadsActivity;
import com.velvalix.wallpapers.android.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class GCMIntentService extends GCMBaseIntentService {

	static final String GROUP_KEY = "group_key_1wall";
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	PendingIntent pIntent;
	String userId;
	String sessionId;
	String name;
	String flag;
	String category;
	String toUserSession;
	private boolean isSelf = true;
	String message;
	private String notifyType;
	private static final String TAG = "GCM Tutorial::Service";
	Notification notification;

	public GCMIntentService() {
		// The base service registers with, and accepts messages from, this sender id.
		super(SENDER_ID);
	}

	/**
	 * Returns null when the URL is malformed, when reading fails, or when BitmapFactory cannot
	 * decode the bytes. Exceptions are printed, not rethrown.
	 */
	public static Bitmap downloadImageFromURL(String imgurl) {
		Bitmap b = null;
		try {
			URL url = new URL(imgurl);
			// openStream, not getContent: a host with image content handlers answers getContent
			// with an image object rather than a stream.
			try (InputStream in = url.openStream()) {
				b = BitmapFactory.decodeStream(in);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "GCMIntentService  32: registrationId=" + registrationId);
		// Persists the registration id through Utils so other code can read it later.
		Utils.setNotificationKey(registrationId, context);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "GCMIntentService  38: registrationId=" + registrationId);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onMessage(Context context, Intent data) {

		message = data.getStringExtra("message");
		notifyType = data.getStringExtra("noti_type");

		// Only an "approve" message for a signed-in user opens MyUploadsActivity; anything else,
		// a message without "noti_type" too, opens Home.
		if(notifyType == null || !notifyType.trim().equals("approve") || !Utils.getPrefrencesBoolean(context, "is_sign_in")) {
			final Intent resultIntent = new Intent(this, Home.class); // Create an explicit intent for an Activity in your app
			// If Home is already in the task, the activities above it are closed rather than a
			// second Home being stacked.
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and updates
			// it, instead of making a new one per message.
			pIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			final Intent resultIntent = new Intent(this, MyUploadsActivity.class); // Create an explicit intent for an Activity in your app
			// Builds a back stack from the parent declared for MyUploadsActivity, so Back leads to
			// that parent and not out of the app.
			final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			stackBuilder.addParentStack(MyUploadsActivity.class);
			stackBuilder.addNextIntent(resultIntent);
			pIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		// BigTextStyle shows the whole message when the notification is expanded. The collapsed
		// view shows only the text that fits on one line.
		notification = new NotificationCompat.Builder(context)
		        .setSmallIcon(R.drawable.ic_notification)
		        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_app_icon))
		        .setWhen(System.currentTimeMillis())
		        .setContentTitle("1Wall")
		        .setContentText(message)
		        .setGroup(GROUP_KEY)
		        .setDefaults(Notification.DEFAULT_ALL)
		        .setStyle(new NotificationCompat.BigTextStyle()
		                .bigText(message))
		        .setContentIntent(pIntent).getNotification();
		
		
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.priority = Notification.PRIORITY_MAX; 
		
		final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Each message gets a fresh id, so it adds a notification instead of replacing the last
		// one. For example, a counter at 3 posts id 3 and then becomes 4.
		mNotificationManager.notify(Utils.NOTIFY_COUNT, notification);
		Utils.NOTIFY_COUNT = Utils.NOTIFY_COUNT+1;
		
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);                        
        // ACQUIRE_CAUSES_WAKEUP makes acquiring the full wake lock turn the screen on.
        final PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "GCM_PUSH");
        mWakelock.acquire();
        final Timer timer = new java.util.Timer();
        TimerTask task = new TimerTask() {
                @Override
                public void run() {
                        mWakelock.release();
                        // Ends the timer's thread, which serves this one message.
                        timer.cancel();
                }
        };
        // After 5000 ms the task releases the wake lock.
        timer.schedule(task, 5000);

	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e(TAG, "onError: errorId=" + errorId);
	}

}
