// Stand-in for Vitamio's library initialiser: playback is handed to Android's own player, so there are no native libraries to unpack.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

	public static boolean initialize(Context context) {
		return true;
	}
}
