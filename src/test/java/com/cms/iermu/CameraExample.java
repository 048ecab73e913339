package com.cms.iermu;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.channelrtc.medialivesender.LiveSenderControl;
import com.cms.iermu.baidu.pcs.pcs;
import com.cms.iermu.cms.cmsMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Example of the camera-settings library: cmsMenu's dialogs on an Activity in Robolectric, with the replacement
 * cloud API and the command-channel stand-in. Prints what each dialog shows.
 * Not a test (surefire's default includes skip it): mvn -q test -Dtest=CameraExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class CameraExample {
	@Test
	public void run() throws Exception {
		pcs.m_strBaseUrl = ReplacementServer.start().webUrl().replace("zhg/", "");
		Activity c = Robolectric.buildActivity(Activity.class).setup().get();
		String dev = "73588229205", stream = "stream1", token = "demo-token";
		LiveSenderControl ctrl = cmsMenu.getBdCmdChConst(dev, token);
		System.out.println("connBdCmdCH: " + cmsMenu.connBdCmdCH(ctrl, dev, stream, token));

		cmsMenu.getDevVersion(c, ctrl, dev, stream, token);
		print();
		cmsMenu.getLedOnOff(c, ctrl, dev, stream, token);
		print();
		cmsMenu.getCodecParams(c, ctrl, dev, stream, token);
		print();
		cmsMenu.setDevShare(c, dev, token, "0", new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				System.out.println("share: " + msg.obj);
			}
		}, "客厅");
		AlertDialog share = print();
		System.out.println("> 公开分享, 确定");
		((RadioButton) share.findViewById(cmsUtils.getRes(c, "share_dev_pub", "id"))).setChecked(true);
		share.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Lets the worker threads answer, then prints the newest dialog. */
	static AlertDialog print() throws InterruptedException {
		idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("--- dialog");
		dump(d.getWindow().getDecorView());
		return d;
	}

	static void idle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** Visible texts, and the state of switches, check boxes and radio buttons. */
	static void dump(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		String state = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? " [on]" : " [off]") : "";
		if (v instanceof TextView && (((TextView) v).getText().length() > 0 || !state.isEmpty())) {
			System.out.println("  " + v.getClass().getSimpleName() + " \"" + ((TextView) v).getText() + "\"" + state);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i));
	}
}
