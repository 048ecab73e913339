/*
 * Asks the system media scanner to index one file, with no completion callback. It keeps the
 * application context so that an Activity passed in is not held.
 */
package com.obtelor.android.project.readKids.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/** Adds one new file to the media library. */
public class MediaScanner {
	private final Context context;

	public MediaScanner(Context context) {
		this.context = context.getApplicationContext();
	}

	public void scanFile(String path, String mimeType) {
		MediaScannerConnection.scanFile(context, new String[] { path }, new String[] { mimeType }, null);
	}
}
