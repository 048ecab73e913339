/*
 * Checks that an avatar change by teacher1 reaches parent1 both while parent1 is online and when
 * parent1 logs in later. A second client for teacher1 uploads a JPEG and sends an available
 * presence carrying a vcard-temp:x:update photo hash. The test waits until parent1's cached
 * thumbnail holds the same bytes and the contacts tab draws a rounded avatar for 王老师. It then
 * deletes the thumbnail, resets, logs parent1 in again and waits for the download to happen once
 * more. The teacher client is disconnected in finally even if an assertion fails.
 */
package com.obtelor.android.project.readKids.ui.contacts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.model.avatar.AvatarShowAdapter;
import com.obtelor.android.project.readKids.service.ServiceTestHelper;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.ui.ContactList;
import com.obtelor.android.project.readKids.utils.FileUtils;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** teacher1 换了头像：在线的 parent1 和之后登录的 parent1 都收到带hash的出席信息，下载缩略图，联系人列表里显示 */
public class AvatarPresenceTest extends ContactsTestBase {

	@Test
	public void changedAvatarShownToContacts() throws Exception {
		login("parent1");
		XMPPConnection teacher = ServiceTestHelper.client("teacher1");
		try {
			File upload = new File(RuntimeEnvironment.getApplication().getCacheDir(), "teacher1_thumb.jpg");
			try (FileOutputStream out = new FileOutputStream(upload)) {
				Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			// The uploaded bytes are kept so the downloaded thumbnail can be compared byte for
			// byte, not just checked for existence.
			byte[] bytes = Files.readAllBytes(upload.toPath());
			// 像 ContactInfo 那样：上传，再发带hash的出席信息
			assertTrue(FileUtils.uploadFile(SharePreferenceParamsManager.getInstance().getAvatarUploadUrl(), Map.of("small", upload)));
			Presence p = new Presence(Presence.Type.available);
			DefaultPacketExtension x = new DefaultPacketExtension("x", "vcard-temp:x:update");
			x.setValue("photo", FileUtils.getAvatarHash(upload));
			p.addExtension(x);
			teacher.sendPacket(p);
			File thumb = AvatarShowAdapter.getinstance().getAvatarThumbFile("teacher1@zhg.local");
			// Returns false while the thumbnail is missing or unreadable, so waitFor keeps polling
			// instead of failing on the IOException.
			BooleanSupplier downloaded = () -> {
				try {
					return Arrays.equals(bytes, Files.readAllBytes(thumb.toPath()));
				} catch (IOException e) {
					return false;
				}
			};
			waitFor("downloaded", downloaded);

			View tab = open(ContactList.class, new Intent().putExtra("indexPosition", 2)).getSupportFragmentManager().findFragmentByTag("tab1").getView();
			ListView list = tab.findViewById(R.id.lv_contacts);
			waitFor("contacts", () -> list.getAdapter().getCount() > 1);
			// rows lists names in wrapped-adapter order, so indexOf on its split gives the
			// position of 王老师, whose row view is then built to find its avatar.
			ImageView avatar = list.getAdapter().getView(Arrays.asList(rows(list).split(", ")).indexOf("王老师"), null, list).findViewById(R.id.iv_avatar);
			// Polls because the image is set asynchronously; a RoundedDrawable shows that the
			// rounded displayer drew a bitmap into this view.
			waitFor("avatar shown", () -> avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);

			// 之后登录的也拿到 teacher1 当前的出席信息
			assertTrue(thumb.delete());
			// Only parent1's side is reset; teacher1's client stays connected, so its last
			// presence is what the fresh login has to receive.
			ServiceTestHelper.reset();
			login("parent1");
			waitFor("downloaded at login", downloaded);
		} finally {
			ServiceTestHelper.disconnect(teacher);
		}
	}
}
