/*
 * Plays one sound asset at a time and tells registered listeners when playback starts and stops.
 * Each newly constructed host becomes the one that the static stopPlaying releases. A non-looping
 * request plays the asset three times, while a looping request repeats until the player is
 * released. Releasing the player notifies every listener of the stop and then clears the list, so
 * listeners must register again for the next sound.
 */
package com.galvavex.app.mantra;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.widget.Toast;

import java.util.ArrayList;

public class MediaPlayerHost implements MediaPlayer.OnCompletionListener {
	public interface PlaySoundNotification {
		public void onPlaySoundStart();
		public void onPlaySoundStop();
	}
	
	/**
	 * The most recently constructed host.
	 */
	protected static MediaPlayerHost gMediaPlayerHost = null;
	
	protected Context mContext = null;
	protected MediaPlayer mMediaPlayer = null;
	protected int mCurrentLoopCount = 0;
	protected boolean mInfiniteLoop = false;
	
	protected ArrayList<PlaySoundNotification> mPlaySoundNotification =
			new ArrayList<PlaySoundNotification>();
	
	public MediaPlayerHost(Context context) {
		mContext = context;
		gMediaPlayerHost = this;
	}
	
	static void stopPlaying() {
		if(gMediaPlayerHost != null) {
			gMediaPlayerHost.releaseMediaPlayer();
		}
	}
	
	/**
	 * Leaves a looping sound running; only a non-looping player, or a missing one, is released.
	 */
	public void stop() {
		if(mMediaPlayer == null || !mInfiniteLoop) {
			releaseMediaPlayer();
		}
	}
	
	public boolean isInfiniteLoop() {
		return mInfiniteLoop;
	}
	
	public boolean isPlaying() {
		if(mMediaPlayer != null) {
			return mMediaPlayer.isPlaying();
		}
		return false;
	}
	
	public void playSoundFromAsset(String fileName, 
			PlaySoundNotification playSoundNotification, boolean infiniteLoop) {
		try {
			// A repeated non-looping request from a listener that is already registered works as a
			// stop toggle.
			if(mPlaySoundNotification.contains(playSoundNotification) &&
					!infiniteLoop) {
				releaseMediaPlayer();
				mPlaySoundNotification.remove(playSoundNotification);
				return;
			}
			
			releaseMediaPlayer();
			
			mInfiniteLoop = infiniteLoop;
			if(mInfiniteLoop == false) {
				Toast.makeText(mContext, 
						mContext.getText(R.string.can_play_infinite_loop), 
						Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText(mContext, 
						mContext.getText(R.string.start_play_infinite_loop), 
						Toast.LENGTH_LONG).show();
			}
			
			// The caller is registered before playback starts so that notifyPlaySoundStart reaches
			// it; any exception after this point is only printed.
			mPlaySoundNotification.add(playSoundNotification);
			
			mMediaPlayer = new MediaPlayer();
			AssetFileDescriptor afd = mContext.getAssets().openFd(fileName);
			mMediaPlayer.setDataSource(
			    afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mMediaPlayer.setOnCompletionListener(this);
			
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			
			notifyPlaySoundStart();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void addNotification(PlaySoundNotification notification) {
		if(!mPlaySoundNotification.contains(notification)) {
			mPlaySoundNotification.add(notification);
		}
	}
	
	public void removeNotification(PlaySoundNotification playSoundNotification) {
		mPlaySoundNotification.remove(playSoundNotification);
	}
	
	protected void notifyPlaySoundStart() {
		for(PlaySoundNotification psn : mPlaySoundNotification) {
			psn.onPlaySoundStart();
		}
	}
	
	protected void notifyPlaySoundStop() {
		for(PlaySoundNotification psn : mPlaySoundNotification) {
			psn.onPlaySoundStop();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Looping playback never increments the count, so it restarts without end. Otherwise the
		// count goes 1, 2, 3 as each play ends: the sound restarts twice and is released at 3, for
		// three plays in all.
		if(!mInfiniteLoop) {
			mCurrentLoopCount++;
		}
		
	    if(mCurrentLoopCount == 3) {
	    	releaseMediaPlayer();
	    }
	    else {
		    //media is not reset, so seekTo will work
		    mMediaPlayer.seekTo(0); 
		    mMediaPlayer.start();
	    }
	}

	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
		    mMediaPlayer.stop(); // Media player should also be stopped when we start 
		                         // another Media player
		    mMediaPlayer.release();
		    mMediaPlayer = null;
		}
		// Reset even when there is no player, so the next request starts from the defaults.
		mInfiniteLoop = false;
		mCurrentLoopCount = 0;
		
		notifyPlaySoundStop();
		mPlaySoundNotification.clear();
	}
}
