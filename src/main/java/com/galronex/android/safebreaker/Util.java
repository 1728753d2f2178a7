package com.galronex.android.safebreaker;

import android.media.AudioManager;

public class Util {
	
	/**
	 * @param am the audio manager
	 * @return the volume calculated by the volume of the audio manager and its max volume
	 */
	public static float getVolume(AudioManager am) {
		float actualVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Gives a 0 to 1 fraction for SoundPool. For example, level 5 of 15 gives about 0.33.
		return (actualVolume / maxVolume);
	}
}
