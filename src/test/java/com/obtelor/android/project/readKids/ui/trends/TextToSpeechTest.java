/*
 * Tests for the notice read-aloud screen, using Robolectric's TextToSpeech shadow. open() builds
 * the activity with TEXT, and init() simulates the engine reporting a successful start. The tests
 * check that the speak button is enabled only once the engine is ready and the chosen language is
 * available, and that pausing and stopping the screen stops speech. They also check that the speed
 * and the language survive into a freshly opened activity.
 */
package com.obtelor.android.project.readKids.ui.trends;

import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.ui.TextToSpeechActivity;
import com.obtelor.android.project.readKids.utils.ViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 朗读通知：选语言（中文可调语速，别的语言要系统有这种语音）、语速和语言记住、朗读和停止 */
@RunWith(RobolectricTestRunner.class)
public class TextToSpeechTest {
	/**
	 * This text goes into the intent and is expected back as the last spoken text.
	 */
	private static final String TEXT = "明天下午三点开家长会";

	private ActivityController<TextToSpeechActivity> open() throws Exception {
		// 防连点的上次点击时间跨测试留着
		Field f = ViewUtils.class.getDeclaredField("lastClickTime");
		f.setAccessible(true);
		// This static field is set to -1000 so that the stored click time is far in the past and
		// this test's first performClick is not taken for a repeated tap.
		f.setLong(null, -1000);
		return Robolectric.buildActivity(TextToSpeechActivity.class,
				TextToSpeechActivity.createIntent(RuntimeEnvironment.getApplication(), TEXT)).setup();
	}

	/** 合成器报初始化成功 */
	private TextToSpeech init() {
		// Takes the most recently created TextToSpeech, which is the one the activity built during
		// setup.
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return tts;
	}

	@Test
	public void speakStopAndSpeedKept() throws Exception {
		ActivityController<TextToSpeechActivity> c = open();
		TextToSpeechActivity a = c.get();
		View speak = a.findViewById(R.id.head_right_btn);
		// Until onInit reports success, the speak button stays disabled.
		assertFalse(speak.isEnabled());
		TextToSpeech tts = init();
		assertTrue(speak.isEnabled());
		((SeekBar) a.findViewById(R.id.seekbar_speed)).setProgress(80);
		speak.performClick();
		assertEquals(TEXT, shadowOf(tts).getLastSpokenText());
		assertEquals(a.getString(R.string.buffering), ShadowToast.getTextOfLatestToast());
		// Pausing and then stopping the activity must stop the speech engine.
		c.pause().stop();
		assertTrue(shadowOf(tts).isStopped());
		c.destroy();
		// A new activity instance must show 80, so the speed is kept outside the destroyed
		// activity.
		assertEquals(80, ((SeekBar) open().get().findViewById(R.id.seekbar_speed)).getProgress());
	}

	@Test
	public void languageChoiceKept() throws Exception {
		TextToSpeechActivity a = open().get();
		Spinner mode = (Spinner) a.findViewById(R.id.spinner_choosemode);
		View speak = a.findViewById(R.id.head_right_btn);
		// 系统没有日语语音：不能朗读
		mode.setSelection(1);
		// A Spinner delivers its selection callback through the main looper, so the looper is
		// idled before the effects are checked.
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, a.findViewById(R.id.ll_speedsetting).getVisibility());
		init();
		// After the engine starts, the button stays disabled because no language availability was
		// registered for item 1.
		assertFalse(speak.isEnabled());
		// Registering English with the shadow makes item 2 a language the engine can speak.
		ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
		mode.setSelection(2);
		ShadowLooper.idleMainLooper();
		TextToSpeech tts = init();
		assertTrue(speak.isEnabled());
		speak.performClick();
		assertEquals(TEXT, shadowOf(tts).getLastSpokenText());
		assertEquals(Locale.ENGLISH, shadowOf(tts).getCurrentLanguage());
		// A new instance starts on item 2, so the language choice was kept.
		assertEquals(2, ((Spinner) open().get().findViewById(R.id.spinner_choosemode)).getSelectedItemPosition());
	}
}
