/*
 * Reads the device's phone contacts in a SafeAsyncTask and returns them as ContactBean objects.
 * run queries the phone-number rows of the contacts provider for display name, primary sort key,
 * contact id and number, sorted by the sort key. It keeps only rows whose name and number are both
 * non-empty. Each row is one number, so a contact with two numbers gives two beans. Any exception
 * is printed and whatever was gathered so far is returned.
 */
package com.obtelor.android.project.readKids.service.task;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.android.lzdevstructrue.utilUi.SafeAsyncTask;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.bean.ContactBean;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectPhoneContactsTask extends SafeAsyncTask<Object, Object, List<ContactBean>>
{
	@Override protected List<ContactBean> run(Object... params)
	{
		List<ContactBean> contactsList = new ArrayList<ContactBean>();
		Cursor cursor = null;
		try
		{
			// 获取手机联系人
			Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			cursor = BeemApplication.getContext().getContentResolver().query(uri, new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY, ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
					ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
			// An empty cursor leaves the list empty. A null cursor throws here, is caught below
			// and also gives an empty list.
			if (cursor.moveToFirst())
			{
				do
				{
					ContactBean contact = new ContactBean();
					String contact_phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

					// Columns 0 and 1 are read by position, so they depend on the projection
					// order: DISPLAY_NAME first, SORT_KEY_PRIMARY second.
					String name = cursor.getString(0);
					if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(contact_phone))
					{
						long contactID = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
						String sortKey = cursor.getString(1);
						contact.setName(name);
						contact.setSortKey(sortKey);
						contact.setTel(contact_phone);
						contact.setContactID(contactID);
						contactsList.add(contact);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return contactsList;
	}

	private String getSortKey(String sortKeyString)
	{
		// Upper-cases the first character and returns it only if it is A to Z, so "zhang" gives
		// "Z" and "1abc" gives "#". An empty string throws here.
		String key = sortKeyString.substring(0, 1).toUpperCase();
		if (key.matches("[A-Z]"))
		{
			return key;
		}
		else
		{
			return "#";
		}
	}
}
