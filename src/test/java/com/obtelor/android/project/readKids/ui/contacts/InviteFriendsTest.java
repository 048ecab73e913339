/*
 * Checks the invite-friends screen against a fake phone contacts cursor registered for
 * Phone.CONTENT_URI. The list must group contacts by sort key and leave out an entry with no
 * number. Search must match both by sort key and by name. Tapping invite on a row leads to
 * InviteChooseActivity, whose ll_privacy choice starts an SMS intent to that contact's number,
 * with a body that contains the app name.
 */
package com.obtelor.android.project.readKids.ui.contacts;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.ui.InviteChooseActivity;
import com.obtelor.android.project.readKids.ui.InviteFriendActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 邀请好友：读手机通讯录（按排序键分组，没号码的不要），按名字或排序键搜索，点“邀请”选短信，发短信的界面带号码和邀请语 */
public class InviteFriendsTest extends ContactsTestBase {

	@Test
	public void phoneContactsInvitedBySms() {
		// 通讯录的电话表，像系统的那样按要求的排序键排好
		RoboCursor phones = new RoboCursor();
		phones.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.SORT_KEY_PRIMARY, Phone.CONTACT_ID, Phone.NUMBER));
		// 没号码 has a null number and must not appear in the list.
		phones.setResults(new Object[][] { { "安娜", "an na", 2L, "13700000002" }, { "没号码", "mei hao ma", 4L, null },
				{ "张三", "zhang san", 1L, "13700000001" }, { "Zoe", "Zoe", 3L, "13700000003" } });
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, phones);
		InviteFriendActivity invite = open(InviteFriendActivity.class, null);
		ListView list = invite.findViewById(R.id.lv_contacts);
		waitFor("contacts", () -> list.getAdapter().getCount() > 0);
		// RoboCursor records the sort order passed to the query, which must be the primary sort
		// key.
		assertEquals(Phone.SORT_KEY_PRIMARY, phones.sortOrder);
		// Both 张三 ("zhang san") and Zoe fall under [Z], which matches grouping by the first letter
		// of the sort key whatever its case.
		assertEquals("[A], 安娜, [Z], 张三, Zoe", rows(list));

		EditText search = invite.findViewById(R.id.edit_search);
		ListView found = invite.findViewById(R.id.lv_search);
		search.setText("zhang");
		waitFor("by sort key", () -> rows(found).equals("张三"));
		search.setText("安");
		waitFor("by name", () -> rows(found).equals("安娜"));
		// Clearing the search must bring the full list back into view.
		search.setText("");
		assertEquals(View.VISIBLE, list.getVisibility());

		// Position 3 is 张三 ([A], 安娜, [Z], 张三), so this taps 张三's invite button.
		list.getAdapter().getView(3, null, list).findViewById(R.id.tv_invate).performClick();
		InviteChooseActivity way = open(InviteChooseActivity.class, next(InviteChooseActivity.class));
		way.findViewById(R.id.ll_privacy).performClick();
		// Polls until the SMS activity has been started, since it may not be started at the moment
		// of the click.
		waitFor("sms", () -> shadowOf(way).peekNextStartedActivity() != null);
		Intent sms = shadowOf(way).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Uri.parse("smsto:13700000001"), sms.getData());
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains(way.getString(R.string.app_name)));
	}
}
