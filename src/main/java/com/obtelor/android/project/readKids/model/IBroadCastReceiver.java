package com.obtelor.android.project.readKids.model;

import android.content.BroadcastReceiver;

/**
 * Base of the app's receivers. Every private action ends with AC_SUFFER so it cannot clash with
 * another app's actions.
 */
public abstract class IBroadCastReceiver extends BroadcastReceiver {
	public static final String AC_SUFFER = ".com.obtelor.android.project.hajy";
}
