// Stand-in for Vitamio's library check: Android's own player is always present, so the check passes.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity context) {
		return Vitamio.initialize(context);
	}
}
