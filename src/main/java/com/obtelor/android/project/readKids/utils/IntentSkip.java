package com.obtelor.android.project.readKids.utils;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.net.URLConnection;
import java.util.Locale;

/** Intents that open a file with another app. */
public class IntentSkip {

	/** VIEW intent for the file's type, or null when the type is unknown. */
	public static Intent getSkipIntent(File file) {
		String name = file.getName();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH));
		if (type == null) {
			type = URLConnection.guessContentTypeFromName(name);
		}
		if (type == null) {
			return null;
		}
		return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}
}
