/*
 * Builds a share dialog. Setters fill a shared parameter map and a list of custom logos; show then
 * inflates the panel with one entry per ShareSDK platform, followed by the custom entries. Tapping
 * a platform copies each stored parameter into new ShareParams, sets the text from the edit box,
 * lets the customize callback change them, shares, and closes the dialog. A completed share posts
 * a notification with the icon and title from setNotification, so that must be called before the
 * share completes.
 */
package com.obtelor.android.project.readKids.share;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.obtelor.android.project.hajy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一键分享面板：可修改的分享文字（静默分享时不显示）、各分享平台和自定义图标；分享完成后发通知
 */
public class OnekeyShare {
	/**
	 * A fixed id, so each completed share replaces the earlier notification instead of adding one.
	 */
	private static final int NOTIFICATION_ID = 3;

	/**
	 * Keys are passed as they stand to ShareParams.set in share.
	 */
	private final HashMap<String, Object> params = new HashMap<String, Object>();
	/**
	 * Each entry is { Bitmap, label, click listener } in that order, read back by index in show.
	 */
	private final List<Object[]> customerLogos = new ArrayList<Object[]>();
	private int notifyIcon;
	private String notifyTitle;
	private boolean silent;
	private ShareContentCustomizeCallback customizeCallback;
	private Dialog dialog;

	public void setNotification(int icon, String title) {
		notifyIcon = icon;
		notifyTitle = title;
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
		// Custom logos keep the order they were added in and appear after all platforms; a null
		// bitmap shows the label only.
		customerLogos.add(new Object[] { logo, label, listener });
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void finish() {
		// Does nothing until show has created a dialog.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void show(final Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.onekeyshare_panel, null);
		final EditText et_text = (EditText) view.findViewById(R.id.et_share_text);
		// In silent mode the box is hidden but still holds the preset text, and that text is what
		// gets shared.
		et_text.setText((String) params.get("text"));
		et_text.setVisibility(silent ? View.GONE : View.VISIBLE);
		ViewGroup ll_logos = (ViewGroup) view.findViewById(R.id.ll_share_logos);
		for (final Platform platform : ShareSDK.getPlatformList(context)) {
			// Looks up a string resource named after the platform; 0 means none exists, and the
			// raw platform name becomes the label.
			int label = context.getResources().getIdentifier(platform.getName(), "string", context.getPackageName());
			addLogo(ll_logos, null, label == 0 ? platform.getName() : context.getString(label), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The text is read at tap time, so edits made in the box are shared.
					share(context, platform, et_text.getText().toString());
				}
			});
		}
		for (Object[] logo : customerLogos) {
			addLogo(ll_logos, (Bitmap) logo[0], (String) logo[1], (View.OnClickListener) logo[2]);
		}
		// Each show replaces dialog, so finish dismisses only the latest one.
		dialog = new AlertDialog.Builder(context).setTitle(R.string.string_share).setView(view).show();
	}

	private void addLogo(ViewGroup parent, Bitmap logo, String label, View.OnClickListener listener) {
		// Inflated with attachToRoot false so the view can be set up before addView.
		TextView tv = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_logo, parent, false);
		tv.setText(label);
		if (logo != null) {
			// The logo is drawn above the label.
			tv.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(parent.getResources(), logo), null, null);
		}
		tv.setOnClickListener(listener);
		parent.addView(tv);
	}

	private void share(final Context context, Platform platform, String text) {
		Platform.ShareParams sp = new Platform.ShareParams();
		// Copies each stored parameter, including any preset text, which the next line then
		// replaces.
		for (Map.Entry<String, Object> e : params.entrySet()) {
			sp.set(e.getKey(), e.getValue());
		}
		sp.setText(text);
		if (customizeCallback != null) {
			// Runs last, so it can change anything, the edited text included.
			customizeCallback.onShare(platform, sp);
		}
		// Replaces any listener set earlier on this platform; only completion posts a
		// notification.
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform p, int action, HashMap<String, Object> res) {
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context).setSmallIcon(notifyIcon).setContentTitle(notifyTitle)
						.setContentText(context.getString(R.string.share_completed)).setAutoCancel(true).build());
			}
		});
		platform.share(sp);
		// The dialog closes as soon as share returns; the notification comes only from onComplete.
		finish();
	}
}
