/*
 * Drives the one-to-one chat screen through each attachment kind: voice, image, video and
 * location. Each test uses the chat that openChat opens with parent1 and picks an entry from the
 * attachment grid by position. It then feeds back the result a picker or sub-screen would return,
 * and waits until parent1's client receives a message of the matching MIME kind. Uploaded files
 * are fetched back from the server by their remote name and compared byte for byte with what was
 * sent.
 */
package com.obtelor.android.project.readKids.ui.chat;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.location.*;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.model.chatLogic.MsgNewExtention;
import com.obtelor.android.project.readKids.model.chatUI.AC_Chat;
import com.obtelor.android.project.readKids.service.ServiceTestHelper;
import com.obtelor.android.project.readKids.view.RecodeVoiceButton;

import org.junit.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 单聊里的语音（录、传、发、播）、图片（选图、压缩、传、发、看大图）、视频（选、传、发）、位置 */
public class ChatMediaTest extends ChatScreens {
	private AC_Chat chat;

	@Before
	public void openChat() throws Exception {
		chat = open(PARENT1, "张明妈妈", "1");
	}

	/** 发送前的确认框点确定 */
	private void confirm(String message) {
		// Reads the most recent dialog, so this must run right after the action that opens the
		// confirmation; the message check fails the test if a different dialog is on top.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the send that the positive button queued run on the main looper before the caller
		// waits for the message.
		idle();
	}

	@Test
	public void voiceIsRecordedUploadedSentAndPlayedBack() throws Exception {
		// Grid positions as these tests use them: 2 image, 3 video, 4 voice, 5 location.
		attach(chat, 4);
		RecodeVoiceButton button = chat.findViewById(R.id.voice_button);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Robolectric的录音机不写文件，替它写几个字节；开始时间往前拨1秒，不用真等（按墙上时钟算时长）
		Field f = RecodeVoiceButton.class.getDeclaredField("tempFilePath");
		f.setAccessible(true);
		String path = (String) f.get(button);
		byte[] voice = "#!AMR\n1234".getBytes();
		Files.write(new File(path).toPath(), voice);
		f = RecodeVoiceButton.class.getDeclaredField("startTime");
		f.setAccessible(true);
		f.set(button, new Date(System.currentTimeMillis() - 1000));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		MsgNewExtention.MessageBean got = bean(receive("MSG_MIME_VOICE"));
		// At least 1 rather than exactly 1, because a few real milliseconds pass between
		// backdating startTime and the ACTION_UP.
		assertTrue(got.resLength >= 1);
		// The uploaded voice must be exactly the bytes written into the button's temporary file.
		assertArrayEquals(voice, download(got.remoteFileName));

		// ShadowMediaPlayer only plays data sources that have media info registered; this one gets
		// a 1000 ms duration and no preparation delay, so tapping the row can start playback.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		click(row(chat, m -> "MSG_MIME_VOICE".equals(m.getMime())).findViewById(R.id.tv_content));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.view_audioModel).getVisibility());
	}

	@Test
	public void pickedImageIsCompressedUploadedSentAndShown() throws Exception {
		// A real 120x90 JPEG is written, so the compression screen has an actual image to decode
		// and shrink.
		File pic = new File(chat.getCacheDir(), "pic.jpg");
		try (FileOutputStream out = new FileOutputStream(pic)) {
			Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		attach(chat, 2);
		result(chat, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		// The picker result makes the chat start the compression preview; the test builds that
		// screen itself from the recorded intent.
		Activity preview = start(shadowOf(chat).getNextStartedActivity());
		assertEquals("ImageCompressionActivity", preview.getClass().getSimpleName());
		// The size label is filled in only after compression finishes off the calling step, so the
		// test polls until it has text.
		ServiceTestHelper.waitFor("compressed", () -> ((TextView) preview.findViewById(R.id.compression_image_size)).length() > 0);
		click(preview.findViewById(R.id.head_right_btn));
		// The preview returns the compressed file's path under "PATH"; back() hands that result to
		// the chat, which then asks for confirmation before sending.
		String compressed = shadowOf(preview).getResultIntent().getStringExtra("PATH");
		back(chat, preview);
		confirm(chat.getString(R.string.message_send_picnotice));
		MsgNewExtention.MessageBean got = bean(receive("MSG_MIME_IMAGE"));
		// Comparing with the compressed file rather than pic.jpg shows that the compression output
		// is what gets uploaded.
		assertArrayEquals(Files.readAllBytes(new File(compressed).toPath()), download(got.remoteFileName));

		click(row(chat, m -> "MSG_MIME_IMAGE".equals(m.getMime())).findViewById(R.id.iv_content));
		Activity viewer = start(shadowOf(chat).getNextStartedActivity());
		assertEquals("ChatImageViewActivity", viewer.getClass().getSimpleName());
		// The viewer loads the image asynchronously, so the test waits for a drawable instead of
		// checking at once.
		ServiceTestHelper.waitFor("image shown", () -> ((ImageView) viewer.findViewById(R.id.image)).getDrawable() != null);
	}

	@Test
	public void pickedVideoIsUploadedAndSent() throws Exception {
		File video = new File(chat.getCacheDir(), "clip.mp4");
		byte[] bytes = "....ftypmp42 video".getBytes();
		Files.write(video.toPath(), bytes);
		String path = video.getAbsolutePath();
		// ShadowMediaMetadataRetriever returns nothing for unregistered paths; here it reports
		// 64x48, 2000 ms, and a frame at 1,000,000 microseconds (one second) for the thumbnail.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		attach(chat, 3);
		result(chat, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		// For this file of a few bytes, the confirmation text is the resource formatted with
		// "0.00".
		confirm(chat.getString(R.string.message_send_vedionotice, "0.00"));
		MsgNewExtention.MessageBean got = bean(receive("MSG_MIME_VIDEO"));
		assertArrayEquals(bytes, download(got.remoteFileName));
		// The thumbnail is stored next to the video under the same remote name plus ".png".
		assertNotNull(download(got.remoteFileName + ".png"));
	}

	@Test
	public void currentLocationIsSent() throws Exception {
		LocationManager lm = (LocationManager) chat.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9);
		here.setLongitude(116.4);
		here.setTime(System.currentTimeMillis());
		// Enabling GPS and setting a last known location lets the map screen find a position
		// without a real fix.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		attach(chat, 5);
		Activity map = start(shadowOf(chat).getNextStartedActivity());
		assertEquals("LocationMapActivity", map.getClass().getSimpleName());
		// 先显示“正在定位…”，后台线程查完地址才显示位置
		ServiceTestHelper.waitFor("located", () -> ((TextView) map.findViewById(R.id.tv_map)).getText().toString().contains("39.90000"));
		// The map screen's confirm button returns the location, and back() passes it to the chat,
		// which sends it.
		click(map.findViewById(R.id.head_right_btn));
		back(chat, map);
		MsgNewExtention.MessageBean got = bean(receive("MSG_MIME_LOCATION"));
		// A tolerance of 1e-6 allows for rounding while the coordinates are stored and sent.
		assertEquals(39.9, got.latitude, 1e-6);
		assertEquals(116.4, got.longitude, 1e-6);
	}
}
