/*
 * Bound service that owns the media player host and shows playback in a status notification.
 * Clients get the service through the binder and call playSoundFromAsset. The service then
 * registers itself as a listener, so its notification is posted while sound plays and cancelled
 * when the host stops. Dismissing the notification broadcasts the stop action.
 */
package com.galvavex.app.mantra;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class PlayMantraService extends Service 
implements MediaPlayerHost.PlaySoundNotification {
	/**
	 * The same ID posts, replaces and cancels the notification, and also serves as the pending
	 * intent's request code.
	 */
	static final protected int mNotificationID = 1234;
	
	protected NotificationManager mNotificationManager = null;
	protected IBinder mBinder = new PlayMantraServiceBinder();
	protected MediaPlayerHost mMediaPlayerHost = null;
	protected String mCurrentMantra = "";
	protected String mCurrentSoundName = "";

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		mNotificationManager = (NotificationManager)
				getSystemService(Context.NOTIFICATION_SERVICE);
		mMediaPlayerHost = new MediaPlayerHost(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mBinder = null;
		if(mMediaPlayerHost != null) {
			// stop() leaves a looping sound running, so a loop continues after this call.
			mMediaPlayerHost.stop();
		}
	}
	
	public void stopPlayMantra() {
		if(mMediaPlayerHost != null) {
			mMediaPlayerHost.stop();
		}
	}
	
	public void playSoundFromAsset(String mantra, String fileName, 
			MediaPlayerHost.PlaySoundNotification notification,
			boolean infiniteLoop) {
		if(mMediaPlayerHost != null) {
			mMediaPlayerHost.playSoundFromAsset(fileName, notification, infiniteLoop);
			// The service registers only after the host has already announced the start, so it
			// misses that callback; the isPlaying check below posts the notification instead.
			// After a toggled stop nothing is playing, so no notification is posted.
			mMediaPlayerHost.addNotification(this);
			mCurrentMantra = mantra;
			mCurrentSoundName = fileName;
			
			if(mMediaPlayerHost.isPlaying()) {
				updateNotification();
			}
		}
	}
	
	public void updateNotification() {
		int smallIcon = R.mipmap.ic_launcher;
		String title = getApplication().getString(R.string.app_name);
		// For example, the mantra name, a space, then the looping or playing text.
		String mantra = mCurrentMantra + " ";
		if(mMediaPlayerHost.isInfiniteLoop()) {
			mantra += getString(R.string.mantra_playing_infinite);
		}
		else {
			mantra += getString(R.string.mantra_playing);
		}
		
		// Dismissing the notification broadcasts the stop action to StopPlayMantraReceiver.
		Intent intentDismiss = new Intent(this, StopPlayMantraReceiver.class); 
		intentDismiss.setAction(StopPlayMantraReceiver.STOP_PLAY_MANTRA_ACTION);
		// With the fixed request code and FLAG_UPDATE_CURRENT, each update reuses one pending
		// intent instead of creating another.
		PendingIntent pendingIntentDismiss = PendingIntent.getBroadcast(this,
		                mNotificationID, intentDismiss, PendingIntent.FLAG_UPDATE_CURRENT);
		
		long[] pattern = new long[1];
		pattern[0] = 0;
		
		NotificationCompat.Builder mBuilder =
	        new NotificationCompat.Builder(this)
	        	.setContentTitle(title)
	        	.setContentText(mantra)
	        	.setSmallIcon(smallIcon)
	        	.setAutoCancel(true)
	        	.setVibrate(pattern);
		
		mBuilder.setDeleteIntent( pendingIntentDismiss );
		
		Notification notification = mBuilder.build();
		mNotificationManager.notify(mNotificationID, notification);
	}
	
	public void cancelNotification() {
		mNotificationManager.cancel(mNotificationID);
	}
	
	public class PlayMantraServiceBinder extends Binder {
		PlayMantraService getService() {
			return PlayMantraService.this;
		}
	}

	@Override
	public void onPlaySoundStart() {
		updateNotification();
	}
	
	@Override
	public void onPlaySoundStop() {
		cancelNotification();
	}
}
