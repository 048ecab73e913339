/*
 * Builds a full-width banner toast pinned near the top of the screen from a custom layout. The
 * resource-id overload resolves the string and delegates to the text overload.
 */
package com.obtelor.android.project.readKids.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.utils.ImageUtil;

public class TopTipToast extends Toast {

	public TopTipToast(Context context) {
		super(context);
	}
	
	public static TopTipToast makeToast(Context context, CharSequence text, int duration){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		LayoutInflater inflate = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = inflate.inflate(R.layout.toast_toptip, null);
		// The minimum width is the screen width in pixels, so the banner spans the display.
		view.setMinimumWidth(dm.widthPixels);
		TextView tv_content = (TextView)view.findViewById(com.lz.androidcommon.R.id.tv_content);
		tv_content.setText("  " + text);
		
		TopTipToast myToast =  new TopTipToast(context);
		myToast.setView(view);
		myToast.setDuration(duration);
		// Anchors the toast at the top with a 45dp vertical offset converted to pixels.
		myToast.setGravity(Gravity.TOP, 0, ImageUtil.dip2px(45));
		
		return myToast;
	}

	public static TopTipToast makeToast(Context context, int resId, int duration){
		return makeToast(context, context.getString(resId), duration);
	}

}
