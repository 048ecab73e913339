/*
 * Exercises the contact details screen against the stub server. The info helper opens ContactInfo
 * for a JID and waits for its three property rows. Tests then click rows: row 1 of another user's
 * details starts a phone call, and row 0 of one's own details opens the edit screen. The avatar
 * hint leads through the gallery and crop requests built by cropAfterGallery. Results of the
 * started activities are passed back with receiveResult, since no other app answers under
 * Robolectric, and the name edit is undone in finally because it changes the shared server seed.
 */
package com.obtelor.android.project.readKids.ui.contacts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.model.avatar.AvatarShowAdapter;
import com.obtelor.android.project.readKids.service.ServiceTestHelper;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.ui.ContactInfo;
import com.obtelor.android.project.readKids.ui.ContactInfoMotify;
import com.obtelor.android.project.readKids.utils.FileUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stubserver.Seed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 联系人资料：从服务器取、拨手机、发消息；自己的资料改了存到服务器；换头像上传并发布 */
public class ContactInfoTest extends ContactsTestBase {
	@Test
	public void detailsFromServerCallAndChat() {
		login("teacher1");
		ContactInfo info = info("parent1@zhg.local", "张明妈妈");
		assertEquals("姓名:张明妈妈, 手机:13900000001, 班级:一年级一班", rows(info));
		// Row 1 holds the mobile number; clicking it must start ACTION_CALL with a tel: URI of
		// that number.
		block(info).getChildAt(1).performClick();
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:13900000001"), call.getData());
		info.findViewById(R.id.btn_chat).performClick();
		assertEquals("parent1@zhg.local", chat());
		// Besides opening the chat, the info screen finishes itself with RESULT_OK and an
		// IF_FINISH extra set to true.
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		assertTrue(shadowOf(info).getResultIntent().getBooleanExtra("IF_FINISH", false));
		assertTrue(info.isFinishing());
	}

	@Test
	public void ownInfoEditSavedOnServer() {
		login("teacher1");
		// Holds the server's seed record so the saved name can be read off it directly and put
		// back in finally.
		Seed.User me = ServiceTestHelper.server().seed.user("teacher1");
		try {
			ContactInfo info = info("teacher1@zhg.local", "王老师");
			// Row 0 is the name row; on one's own info, clicking it starts ContactInfoMotify for a
			// result.
			block(info).getChildAt(0).performClick();
			ShadowActivity.IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
			ContactInfoMotify motify = open(ContactInfoMotify.class, edit.intent);
			EditText name = motify.findViewById(R.id.ed_contact_info);
			assertEquals("王老师", name.getText().toString());
			name.setText("王明老师");
			motify.findViewById(R.id.head_right_btn).performClick();
			waitFor("saved", motify::isFinishing);
			assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
			assertEquals("王明老师", me.name);
			// Feeds the edit screen's result code back to the info screen, which must then reload
			// and show the new name in its first row.
			shadowOf(info).receiveResult(edit.intent, shadowOf(motify).getResultCode(), null);
			waitFor("reloaded", () -> rows(info).startsWith("姓名:王明老师,"));
		} finally {
			me.name = "王老师";
		}
	}

	@Test
	public void ownAvatarUploadedAndPublished() throws Exception {
		login("teacher1");
		ServiceTestHelper.bindable();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContactInfo info = info("teacher1@zhg.local", "王老师");
		ShadowActivity.IntentForResult crop = cropAfterGallery(info);
		// The crop request's output extra names the file the cropper would write, so the test
		// writes a JPEG there itself before reporting RESULT_OK.
		File big = photo(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()));
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);

		String hash = FileUtils.getAvatarHash(big);
		// The stored local avatar hash equal to the hash of the cropped file means the upload and
		// the presence publish finished; the last toast must then not be the upload-failure text.
		waitFor("published", () -> hash.equals(SharePreferenceParamsManager.getInstance().getLocalAvatarHash()));
		assertNotEquals("头像上传失败", ShadowToast.getTextOfLatestToast());
		// The download URL plus teacher1.jpg must serve exactly the bytes written to the crop
		// output.
		try (InputStream in = new URL(SharePreferenceParamsManager.getInstance().getAvatarDownloadUrl() + "teacher1.jpg").openStream()) {
			assertArrayEquals(Files.readAllBytes(big.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void avatarCropCanceledKeepsOldAvatar() throws Exception {
		login("teacher1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContactInfo info = info("teacher1@zhg.local", "王老师");
		// Puts an existing big avatar at the avatar directory path before the crop starts.
		File big = photo(new File(AvatarShowAdapter.getinstance().getAvatarDirFile(), "teacher1.jpg"));		// 已有的大头像
		byte[] old = Files.readAllBytes(big.toPath());
		ShadowActivity.IntentForResult crop = cropAfterGallery(info);
		// The crop writes over that same existing file, so a canceled crop must leave both the
		// file and its bytes unchanged.
		assertEquals(big.getPath(), ((Uri) crop.intent.getParcelableExtra("output")).getPath());
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);		// 取消裁剪
		assertTrue("big avatar gone", big.exists());
		assertArrayEquals(old, Files.readAllBytes(big.toPath()));
	}

	/** 点头像选相册：相册选图、裁剪各由别的应用给出文件后返回；给出选的图，返回裁剪请求 */
	private static ShadowActivity.IntentForResult cropAfterGallery(ContactInfo info) throws Exception {
		info.findViewById(R.id.tv_hint).performClick();
		// Item 1 of the avatar dialog is the gallery choice, and the request it starts must be
		// ACTION_GET_CONTENT.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		File picked = photo(new File(info.getCacheDir(), "picked.jpg"));
		// Returning the picked file as the gallery result makes the screen go on to request a crop
		// of it.
		shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		return crop;
	}

	private static ContactInfo info(String jid, String name) {
		ContactInfo info = open(ContactInfo.class, ContactInfo.createIntent(RuntimeEnvironment.getApplication(), jid, name, true));
		// Three children in property_block means the server's details have been laid out;
		// detailsFromServerCallAndChat shows these as the name, mobile and class rows.
		waitFor("details", () -> block(info).getChildCount() == 3);
		return info;
	}

	/**
	 * Writes a blank 60x60 ARGB bitmap as a JPEG at quality 90, replacing any content of file, and
	 * returns the same file.
	 */
	private static File photo(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private static ViewGroup block(Activity info) {
		return info.findViewById(R.id.property_block);
	}

	/** 每行“标题:值” */
	private static String rows(Activity info) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < block(info).getChildCount(); i++) {
			ViewGroup row = (ViewGroup) block(info).getChildAt(i);
			// Child 0 is the title and child 1 the value, joined with no separator; for example,
			// "姓名:" and "张明妈妈" give "姓名:张明妈妈", and rows are joined with ", ".
			b.append(i > 0 ? ", " : "").append(((TextView) row.getChildAt(0)).getText()).append(((TextView) row.getChildAt(1)).getText());
		}
		return b.toString();
	}
}
