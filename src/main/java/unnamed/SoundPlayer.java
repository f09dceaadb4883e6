/*
 * Preloads a set of sound resources into a SoundPool keyed by resource id, then plays them at the
 * current music-stream volume.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

public class SoundPlayer {
	private final SparseIntArray	soundIdMap	= new SparseIntArray();
	private SoundPool				soundPool;
	private Context					context;

	@SuppressWarnings("deprecation")
	public SoundPlayer(Context context, int[] resIds) {
		this.context = context;
		// soundPool must exist before the loading loop, since load returns -1 without it; at most
		// four streams play at once.
		soundPool = new SoundPool(4, 3, 100);
		if (resIds != null) {
			for (int resId : resIds) {
				soundIdMap.put(resId, load(resId));
			}
		}
	}

	public void play(int resId, int loop) {
		if (context == null)
			return;
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		float v = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		float max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Scales the volume to the range 0 to 1; for example, volume 5 of a maximum 15 gives about
		// 0.33, used for both channels.
		float volume = v / max;

		try {
			if (soundPool != null && context != null && soundIdMap != null) {
				if (soundIdMap.indexOfKey(resId) >= 0) {
					int soundId = soundIdMap.get(resId);
					// Ids that were never loaded, or whose load failed and stored -1, are silently
					// skipped.
					if (soundId != -1)
						soundPool.play(soundId, volume, volume, 1, loop, 1.0f);
				}
			}
		} catch (Exception e) {
		}
	}

	private int load(int resId) {
		int retVal = -1;
		if (soundPool != null && context != null) {
			try {
				retVal = soundPool.load(context, resId, 1);
			} catch (Exception e) {
			}
		}
		return retVal;
	}

}
