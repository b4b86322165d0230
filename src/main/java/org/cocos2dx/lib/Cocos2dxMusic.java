/*
 * Plays one background track at a time through a single MediaPlayer held by a lazily created
 * singleton. preloadBackgroundMusic builds and prepares a player only when the path differs from
 * the current one. The play, rewind and stop calls share the mPrepared flag, so a stopped player
 * is prepared again before it restarts. mPaused lets resumeBackgroundMusic restart only music that
 * pauseBackgroundMusic paused. end releases the player and resets that state, keeping the volume
 * and the context.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * The game's background music on one MediaPlayer. A path is an absolute file path or a path
 * inside the app's assets.
 */
public class Cocos2dxMusic {

	private static final String TAG = "Cocos2dxMusic";
	private static Cocos2dxMusic sInstance;

	private Context mContext;
	private MediaPlayer mPlayer;
	private String mPath;
	private boolean mPrepared;
	private boolean mPaused;
	private float mVolume = 0.5f;

	public static synchronized Cocos2dxMusic getInstance() {
		if (sInstance == null) {
			sInstance = new Cocos2dxMusic();
		}
		return sInstance;
	}

	public void setMediaContext(Context context) {
		mContext = context;
	}

	public synchronized void preloadBackgroundMusic(String path) {
		// A repeat call with the current path keeps the existing player, even a stopped one. A new
		// path releases the old player first, and a failed open leaves no player and mPath null.
		if (mPlayer == null || !path.equals(mPath)) {
			end();
			mPlayer = createPlayer(path);
			mPath = mPlayer != null ? path : null;
			if (mPlayer != null) {
				prepare();
			}
		}
	}

	public synchronized void playBackgroundMusic(String path, boolean loop) {
		preloadBackgroundMusic(path);
		if (mPlayer == null || !prepare()) {
			return;
		}
		mPlayer.setLooping(loop);
		// Asking to play the path already loaded restarts it from the beginning rather than
		// carrying on.
		mPlayer.seekTo(0);
		mPlayer.start();
		mPaused = false;
	}

	public synchronized void stopBackgroundMusic() {
		if (mPlayer != null && mPrepared) {
			mPlayer.stop();
			// Clearing both flags makes the next play or rewind prepare again, and keeps resume
			// from starting stopped music.
			mPrepared = false;
		}
		mPaused = false;
	}

	public synchronized void pauseBackgroundMusic() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			mPaused = true;
		}
	}

	public synchronized void resumeBackgroundMusic() {
		if (mPlayer != null && mPaused) {
			mPlayer.start();
			mPaused = false;
		}
	}

	public synchronized void rewindBackgroundMusic() {
		if (mPlayer != null && prepare()) {
			mPlayer.seekTo(0);
			mPlayer.start();
			mPaused = false;
		}
	}

	public synchronized boolean isBackgroundMusicPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	public float getBackgroundVolume() {
		return mVolume;
	}

	public synchronized void setBackgroundVolume(float volume) {
		// Clamped to 0..1, so 1.7 becomes 1.0 and -0.2 becomes 0.0; createPlayer gives later
		// players the same value.
		mVolume = Math.max(0.0f, Math.min(1.0f, volume));
		if (mPlayer != null) {
			mPlayer.setVolume(mVolume, mVolume);
		}
	}

	public synchronized void end() {
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = null;
		mPath = null;
		mPrepared = false;
		mPaused = false;
	}

	private MediaPlayer createPlayer(String path) {
		MediaPlayer player = new MediaPlayer();
		try {
			// Asset paths need setMediaContext to have been called first; any failure here is
			// logged and the half-built player is released.
			if (path.startsWith("/")) {
				player.setDataSource(path);
			} else {
				AssetFileDescriptor fd = mContext.getAssets().openFd(path);
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			}
			player.setVolume(mVolume, mVolume);
			return player;
		} catch (Exception e) {
			Log.e(TAG, "cannot open " + path, e);
			player.release();
			return null;
		}
	}

	// A stopped player must be prepared again before it plays.
	private boolean prepare() {
		if (!mPrepared) {
			try {
				mPlayer.prepare();
				mPrepared = true;
			} catch (Exception e) {
				Log.e(TAG, "cannot prepare " + mPath, e);
			}
		}
		return mPrepared;
	}
}
