package com.evlarix.android.social;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelbero.R;

/**
 * Helpers the activities share: the tap sound and the device's network state.
 */
public class Utils {

	private static SoundPool soundPool;
	private static int clickSound;
	private Context context;

	public Utils(Context context) {
		this.context = context;
		// One sound pool for the whole app, loaded with the click once.
		if (soundPool == null) {
			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			clickSound = soundPool.load(context.getApplicationContext(), R.raw.click, 1);
		}
	}

	public void playTapSound() {
		soundPool.play(clickSound, 1, 1, 0, 0, 1);
	}

	/**
	 * Asks the device whether it has a connected network; the server itself is not contacted.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
