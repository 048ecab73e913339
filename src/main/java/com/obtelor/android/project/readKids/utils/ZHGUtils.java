/*
 * A mix of UI, time, file-path and system helpers used across the app. Server times use one
 * SERVER_TIME pattern both for parsing in getShowTime and for formatting in
 * localTimeToServerFormatTime, so the two stay in step. getDownloadURLFromFile takes apart the
 * stamp-and-user file names built in FileUtils to rebuild the server folder path. checkJson may
 * run off the UI thread and posts its toast to the main looper.
 */
package com.obtelor.android.project.readKids.utils;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.data.bean.BaseData;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** App-wide helpers. Server times are text "yyyy-MM-dd HH:mm:ss", which sorts as time. */
public class ZHGUtils {
	private static final String SERVER_TIME = "yyyy-MM-dd HH:mm:ss";

	/** Shows a modal loading dialog (msg may be null) and returns it. */
	@SuppressWarnings("deprecation")
	public static Dialog createLoadingDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		if (msg != null) {
			dialog.setMessage(msg);
		}
		// The dialog is already showing when it is returned; the caller must dismiss it.
		dialog.show();
		return dialog;
	}

	public static Dialog createLoadingDialog(Context context, int msgRes) {
		return createLoadingDialog(context, context.getString(msgRes));
	}

	/**
	 * True when the reply says status "true". Otherwise toasts errMsgRes (-1: no toast); may be
	 * called off the UI thread.
	 */
	public static boolean checkJson(BaseData data, final int errMsgRes) {
		// A null reply counts as failure. The status check ignores case, so "TRUE" passes too.
		if (data != null && "true".equalsIgnoreCase(data.getStatus())) {
			return true;
		}
		if (errMsgRes != -1) {
			// A toast needs a looper thread, so it is posted to the main one. errMsgRes is final
			// so the anonymous Runnable can capture it.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(BeemApplication.getContext(), errMsgRes, Toast.LENGTH_SHORT).show();
				}
			});
		}
		return false;
	}

	/** Runs task serially or on the thread pool. */
	@SafeVarargs
	public static <P> void execute(boolean serial, AsyncTask<P, ?, ?> task, P... params) {
		// executeOnExecutor needs API 11. The serial executor runs tasks one at a time on a queue
		// shared by the whole process.
		task.executeOnExecutor(serial ? AsyncTask.SERIAL_EXECUTOR : AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	/** File path behind a file:// or content:// media Uri, or null. */
	public static String getRealPathFromURI(Uri uri, Context context) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// An empty cursor gives null, and the cursor is closed on every path.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** Download URL of a remote file: <download url>yyyyMMdd/<user>/<name> (see FileUtils). */
	public static String getDownloadURLFromFile(Context context, String fileName) {
		int dot = fileName.indexOf('.');
		// The user is the text between the last '_' and the first '.', or up to the end when there
		// is no dot. Example: "S_bob.jpg", where S is a 17-digit stamp, gives user "bob" and the
		// URL <download url><first 8 digits of S>/bob/S_bob.jpg. A name shorter than 8 characters
		// throws.
		String user = fileName.substring(fileName.lastIndexOf('_') + 1, dot < 0 ? fileName.length() : dot);
		return SharePreferenceParamsManager.getInstance().getFileDownloadUrl()
				+ fileName.substring(0, 8) + "/" + user + "/" + fileName;
	}

	/** "HH:mm" today, "MM-dd HH:mm" this year, else "yyyy-MM-dd"; unparsable text as it is. */
	public static String getShowTime(String serverTime) {
		try {
			Date date = new SimpleDateFormat(SERVER_TIME, Locale.ENGLISH).parse(serverTime);
			Calendar then = Calendar.getInstance(), now = Calendar.getInstance();
			then.setTime(date);
			// The year is compared first, so the same day-of-year in a different year still shows
			// the full date. A later time within this year also gets "MM-dd HH:mm".
			String pattern = then.get(Calendar.YEAR) != now.get(Calendar.YEAR) ? "yyyy-MM-dd"
					: then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR) ? "MM-dd HH:mm" : "HH:mm";
			return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
		} catch (ParseException | NullPointerException e) {
			// A null serverTime makes parse throw NullPointerException, which is caught here, so
			// null is returned.
			return serverTime;
		}
	}

	public static String localTimeToServerFormatTime(long millis) {
		// Formats in the device's default time zone, the same zone getShowTime parses in.
		return new SimpleDateFormat(SERVER_TIME, Locale.ENGLISH).format(new Date(millis));
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			LZL.e(e);
			return "";
		}
	}

	/** Remembers the version that last logged in (pref "app_version"). */
	public static void writeVersionToSp(Context context) {
		// apply updates the in-memory preferences at once and writes to disk in the background.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("app_version", getVersionName(context)).apply();
	}

	/** True while the app has a visible activity. */
	public static boolean isRunningForeground() {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		// getMyMemoryState fills info for the calling process only.
		ActivityManager.getMyMemoryState(info);
		return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	/** Photo of a phone contact scaled to width x height, or null. */
	public static Bitmap getContactBitmap(long contactId, int width, int height) {
		try {
			InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(BeemApplication.getContext().getContentResolver(),
					ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
			if (in == null) {
				return null;
			}
			Bitmap photo = BitmapFactory.decodeStream(in);
			in.close();
			// Center-crops to width x height and recycles the full-size photo. A photo that fails
			// to decode gives null.
			return photo == null ? null : ThumbnailUtils.extractThumbnail(photo, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (Exception e) {
			LZL.e(e);
			return null;
		}
	}

	/** Drops the pictures held by the ImageViews under group. */
	public static void recycleView(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// Clearing the drawable drops this view's hold on the picture. Nested groups are
			// walked recursively, depth first.
			if (child instanceof ImageView) {
				((ImageView) child).setImageDrawable(null);
			} else if (child instanceof ViewGroup) {
				recycleView((ViewGroup) child);
			}
		}
	}

	public static boolean checkColumnExist(SQLiteDatabase db, String table, String column) {
		// LIMIT 0 returns no rows but still exposes the column names, so only the schema is read.
		Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
		try {
			return cursor.getColumnIndex(column) != -1;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Each of these three checks is true on its API level and every later one: Honeycomb is 11,
	 * Jelly Bean MR2 is 18, KitKat is 19.
	 */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasJellyBean2() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	public static boolean hasKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}
