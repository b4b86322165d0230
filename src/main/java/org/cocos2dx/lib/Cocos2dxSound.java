/*
 * Plays short effects through one lazily created SoundPool, caching a sample id per path.
 * SoundPool loads asynchronously, so a play asked for before its sample is ready returns 0 and is
 * queued in mPending. onLoadComplete starts it once the pool reports the load. mStreams remembers
 * which path each recent stream came from, so volume changes, unloadEffect and stopAllEffects can
 * reach the streams they affect. end releases the pool and forgets all ids, and the next call that
 * needs the pool builds a new one.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseBooleanArray;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The game's sound effects on a SoundPool. A path is an absolute file path or a path inside the
 * app's assets. playEffect answers the SoundPool stream id, which stopEffect, pauseEffect and
 * resumeEffect take.
 */
public class Cocos2dxSound implements SoundPool.OnLoadCompleteListener {

	private static final String TAG = "Cocos2dxSound";
	private static final int MAX_STREAMS = 5;
	private static Cocos2dxSound sInstance;

	private Context mContext;
	private SoundPool mSoundPool;
	private float mVolume = 0.5f;
	// path -> sample id
	private final HashMap<String, Integer> mSamples = new HashMap<String, Integer>();
	// sample id -> loop, for plays asked for before their sample finished loading
	private final SparseBooleanArray mPending = new SparseBooleanArray();
	// stream id -> path; the pool keeps at most MAX_STREAMS streams, the newest ones
	private final LinkedHashMap<Integer, String> mStreams = new LinkedHashMap<Integer, String>() {
		// The map keeps insertion order, so adding a sixth stream drops the oldest-started one
		// from tracking without stopping it. Later volume changes and stopAllEffects then miss
		// that stream.
		@Override
		protected boolean removeEldestEntry(Map.Entry<Integer, String> eldest) {
			return size() > MAX_STREAMS;
		}
	};

	public static synchronized Cocos2dxSound getInstance() {
		if (sInstance == null) {
			sInstance = new Cocos2dxSound();
		}
		return sInstance;
	}

	public void setSoundContext(Context context) {
		mContext = context;
	}

	public synchronized int preloadEffect(String path) {
		Integer sample = mSamples.get(path);
		if (sample == null) {
			try {
				sample = path.startsWith("/") ? pool().load(path, 1) : pool().load(mContext.getAssets().openFd(path), 1);
			} catch (Exception e) {
				Log.e(TAG, "cannot load " + path, e);
				sample = 0;
			}
			// A load that fails or throws is not cached, so the next call tries again.
			if (sample == 0) {
				return 0;
			}
			mSamples.put(path, sample);
		}
		return sample;
	}

	public synchronized int playEffect(String path, boolean loadFile, boolean loop) {
		Integer sample = mSamples.get(path);
		if (sample == null) {
			// an effect not preloaded plays only when the game asks for its file to be loaded
			sample = loadFile ? preloadEffect(path) : 0;
		}
		if (sample == 0) {
			return 0;
		}
		int stream = play(sample, loop);
		// The pool answers 0 while the sample is still loading. The play is remembered with its
		// loop flag, and the caller gets 0, with no stream id for the deferred play. A second
		// request for the same sample replaces the first.
		if (stream == 0) {
			mPending.put(sample, loop);
		}
		return stream;
	}

	public synchronized void stopEffect(int streamId) {
		pool().stop(streamId);
		mStreams.remove(streamId);
	}

	public synchronized void pauseEffect(int streamId) {
		pool().pause(streamId);
	}

	public synchronized void resumeEffect(int streamId) {
		pool().resume(streamId);
	}

	public float getEffectsVolume() {
		return mVolume;
	}

	public synchronized void setEffectsVolume(float volume) {
		mVolume = Math.max(0.0f, Math.min(1.0f, volume));
		// Only tracked streams change at once; plays started later take mVolume in play.
		for (Integer stream : mStreams.keySet()) {
			pool().setVolume(stream, mVolume, mVolume);
		}
	}

	public synchronized void unloadEffect(String path) {
		Integer sample = mSamples.remove(path);
		if (sample == null) {
			return;
		}
		Iterator<Map.Entry<Integer, String>> streams = mStreams.entrySet().iterator();
		while (streams.hasNext()) {
			Map.Entry<Integer, String> stream = streams.next();
			if (path.equals(stream.getValue())) {
				pool().stop(stream.getKey());
				streams.remove();
			}
		}
		// Dropping the pending entry keeps a load that finishes after the unload from starting a
		// play.
		mPending.delete(sample);
		pool().unload(sample);
	}

	public synchronized void stopAllEffects() {
		for (Integer stream : mStreams.keySet()) {
			pool().stop(stream);
		}
		mStreams.clear();
		mPending.clear();
	}

	public synchronized void pauseAllEffects() {
		pool().autoPause();
	}

	public synchronized void resumeAllEffects() {
		pool().autoResume();
	}

	public synchronized void end() {
		if (mSoundPool != null) {
			mSoundPool.release();
		}
		mSoundPool = null;
		mSamples.clear();
		mPending.clear();
		mStreams.clear();
	}

	@Override
	public synchronized void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		// Callbacks from a released pool are ignored, and so are loads nobody is waiting to play,
		// such as plain preloads. A failed load, with a non-zero status, drops its pending play.
		if (soundPool != mSoundPool || mPending.indexOfKey(sampleId) < 0) {
			return;
		}
		boolean loop = mPending.get(sampleId);
		mPending.delete(sampleId);
		if (status == 0) {
			play(sampleId, loop);
		}
	}

	private int play(int sample, boolean loop) {
		// A loop count of -1 repeats until stopped and 0 plays once. The new stream is then filed
		// under the path found by scanning mSamples for the sample id.
		int stream = pool().play(sample, mVolume, mVolume, 1, loop ? -1 : 0, 1.0f);
		if (stream != 0) {
			for (Map.Entry<String, Integer> entry : mSamples.entrySet()) {
				if (entry.getValue() == sample) {
					mStreams.put(stream, entry.getKey());
				}
			}
		}
		return stream;
	}

	private SoundPool pool() {
		if (mSoundPool == null) {
			mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
			mSoundPool.setOnLoadCompleteListener(this);
		}
		return mSoundPool;
	}
}
