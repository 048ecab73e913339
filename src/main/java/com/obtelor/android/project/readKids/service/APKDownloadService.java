/*
 * Downloads an APK from the URL carried in the start intent into the cache directory, shows its
 * progress in one notification, then opens the package installer on the finished file.
 * onHandleIntent runs the whole flow on the IntentService worker thread. It first sets up the
 * notification builder and manager that updateProgress reuses, then streams the response into a
 * temporary file and renames it to the final .apk. At the end it switches the notification to a
 * finished or failed state. Callers start the service with the intent from createIntent, which
 * puts the URL under DOWNLOAD_URL.
 */
package com.obtelor.android.project.readKids.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zhihuigtuan.votesdk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class APKDownloadService extends IntentService {
	public static final String TAG = APKDownloadService.class.getSimpleName();
	private NotificationCompat.Builder mBuilder;
	/**
	 * Number of start requests seen by this instance; onStart increments it and onDestroy sets it
	 * back to zero.
	 */
	private int count = 0;
	/**
	 * Counts intents delivered to onHandleIntent over this instance's life and is never reset, so
	 * the first-request gate applies per service instance.
	 */
	private int handled = 0;
	private NotificationManager mNotifyManager;
	public static final String DOWNLOAD_URL = "DOWNLOAD_URL";

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		count=0;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		count++;
	}

	public APKDownloadService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		// only the first queued request downloads
		if(++handled > 1) return;
		
		// The manager and builder must exist before updateProgress(0) below, which calls methods
		// on both.
		mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(APKDownloadService.this);
		String appname = getString(getApplicationInfo().labelRes);
		int icon = getApplicationInfo().icon;
		mBuilder.setContentTitle(appname).setSmallIcon(icon);
		
		updateProgress(0);

		String downloadurl = intent.getStringExtra(DOWNLOAD_URL);
		HttpURLConnection urlConnection = null;
		InputStream input = null;
		FileOutputStream fos = null;
		
		try {
			
			URL url = new URL(downloadurl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);
			urlConnection.setConnectTimeout(30 * 1000);
			urlConnection.setReadTimeout(30 * 1000);
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Charset", "UTF-8");
			urlConnection.setRequestProperty("Accept-Encoding", "identity");
			urlConnection.connect();

			// getContentLength gives -1 when the server sends no length, which is why the progress
			// formula below checks total > 0.
			long total = urlConnection.getContentLength();
			long fed = 0;
			File storeDir = StorageUtils.getCacheDirectory(APKDownloadService.this);
			File f = null;
			File tempFile = null;

			input = urlConnection.getInputStream();
			// The download goes to a .tmp file first, so a file with the .apk name only appears
			// once the stream has been fully read.
			f = new File(storeDir, getString(R.string.app_name) + System.currentTimeMillis() + ".apk");
			tempFile = new File(storeDir, getString(R.string.app_name) + System.currentTimeMillis() + ".tmp");
			if(tempFile.exists()) tempFile.delete();
			fos = new FileOutputStream(tempFile);
			
			byte[] bytes = new byte[6 * 1024];
			int c = 0;
			int oldp = 0;
			while ((c = input.read(bytes)) != -1) {
				fed += c;
				fos.write(bytes, 0, c);
				
				// Example: total 2,000,000 and fed 30,000 give 30,000 * 100 / 2,000,000 = 1
				// percent; with an unknown length the bar stays at 0.
				int progress = total > 0 ? (int) (fed * 100 / (total)) : 0;
				// Only a change in the whole percentage posts a notification, which caps updates
				// at about 101 instead of one per 6 KB chunk.
				if(progress != oldp){
					updateProgress(progress);
				}
				oldp = progress;
			}
			
			if(f.exists()) f.delete();
			tempFile.renameTo(f);

			Intent installAPKIntent = new Intent(Intent.ACTION_VIEW);
			// Mode 644 makes the file readable by other processes, so the installer can open it
			// from this app's cache directory.
			String command[] = { "chmod", "644", f.toString() };
			ProcessBuilder builder = new ProcessBuilder(command);
			Process process = builder.start();
			process.waitFor();
			process.destroy();
			installAPKIntent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
			installAPKIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installAPKIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			installAPKIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivity(installAPKIntent);
			
			// The finished notification reuses the install intent, so tapping it opens the
			// installer again.
			PendingIntent pendingintent = PendingIntent.getActivity(APKDownloadService.this, 0, installAPKIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentText(getString(com.obtelor.android.project.hajy.R.string.download_finish)).setProgress(0, 0, false);
			mBuilder.setContentIntent(pendingintent);
			Notification noti = mBuilder.build();
			// Plain assignment replaces every flag the builder set with auto-cancel alone, so
			// tapping the notification dismisses it.
			noti.flags = Notification.FLAG_AUTO_CANCEL;
			
			// Id 0 is the id updateProgress uses, so this replaces the progress notification
			// rather than adding a second one.
			mNotifyManager.notify(0, noti);

		} catch (Exception e) {
			// Any failure (bad URL, timeout, read or write error, chmod, starting the activity)
			// ends here; setProgress(0, 0, false) removes the bar and shows the failure text.
			e.printStackTrace();
			
			mBuilder.setContentText(getString(com.obtelor.android.project.hajy.R.string.update_failure)).setProgress(0, 0, false);
			PendingIntent pendingintent = PendingIntent.getActivity(APKDownloadService.this, 0, new Intent(), Intent.FLAG_ACTIVITY_NEW_TASK);
			mBuilder.setContentIntent(pendingintent);
			Notification noti = mBuilder.build();
			
			mNotifyManager.notify(0, noti);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void updateProgress(int progress){
		// The downloading string is formatted with the percentage, and the bar has a maximum of
		// 100.
		mBuilder.setContentText(getString(com.obtelor.android.project.hajy.R.string.downloading_apk_withprogress, progress)).setProgress(100, progress, false);
		PendingIntent pendingintent = PendingIntent.getActivity(APKDownloadService.this, 0, new Intent(), Intent.FLAG_ACTIVITY_NEW_TASK);
		mBuilder.setContentIntent(pendingintent);
		mNotifyManager.notify(0, mBuilder.build());
	}
	
	/**
	 * Builds an explicit intent for this service; pass it to startService to begin a download of
	 * downloadUrl.
	 */
	public static Intent createIntent(Context context, String downloadUrl){
		Intent intent = new Intent();
		intent.setClass(context, APKDownloadService.class);
		intent.putExtra(DOWNLOAD_URL, downloadUrl);
		return intent;
	}
}
