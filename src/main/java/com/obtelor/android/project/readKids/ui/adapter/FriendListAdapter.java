/*
 * Shows contacts as an alphabetical list with pinned letter headers and supports fast-scroll
 * section lookup. setDatas runs models2Items, which walks the contacts in the order given and
 * inserts a SECTION header the first time each index letter appears, so letters are grouped only
 * when the input is already ordered by that letter. Header rows and contact rows use two layouts
 * chosen by item type, and tapping a contact's avatar opens its ContactInfo screen. The index
 * letter is the first ASCII non-space character of each contact's py code, with # as the fallback.
 */
package com.obtelor.android.project.readKids.ui.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.db.model.TreeModel;
import com.obtelor.android.project.readKids.model.avatar.AvatarShowAdapter;
import com.obtelor.android.project.readKids.ui.ContactInfo;
import com.obtelor.android.project.readKids.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FriendListAdapter extends BaseListAdapter<FriendListAdapter.Item<TreeModel>> implements PinnedSectionListView.PinnedSectionListAdapter,
		SectionIndexer {
	private List<TreeModel> treeModels;

	public FriendListAdapter(ListView mListView) {
		super(mListView);
	}

	public void setDatas(List<TreeModel> data) {
		// Only the first call stores a copy of the contacts; later calls refresh the rows but
		// getTreeModels keeps returning the first set.
		super.setData(models2Items(data, this));
		if (treeModels == null) {
			treeModels = new ArrayList<TreeModel>();
			treeModels.addAll(data);
		}
	}

	public List<TreeModel> getTreeModels() {
		return treeModels;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Item<TreeModel> item = data.get(position);
		// Views without a tag are inflated afresh, choosing the header or contact layout from the
		// row type.
		if (convertView == null || convertView.getTag() == null) {
			if (isItemViewTypePinned(item.type)) {
				convertView = mInflater.inflate(R.layout.item_contacts_index_list, parent, false);
			}
			else {
				convertView = mInflater.inflate(R.layout.item_contacts_list, parent, false);
			}
		}
		if (isItemViewTypePinned(item.type)) {
			TextView iv_name = ViewHolder.get(convertView, android.R.id.text1);
			iv_name.setText(item.indexText);
		}
		else {
			ImageView iv_avatar = ViewHolder.get(convertView, R.id.iv_avatar);
			AvatarShowAdapter.getinstance().showAvatarThumb(iv_avatar, item.data.getBytalkjid());
			// The listener captures this row's item, so a reused view is rebound to the current
			// contact on every getView call.
			iv_avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = ContactInfo.createIntent(mContext, item.data.getBytalkjid(), item.data.getNodename(), true);
					mContext.startActivity(i);
				}
			});
			TextView iv_name = ViewHolder.get(convertView, R.id.tv_name);
			iv_name.setText(item.data.getNodename());
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return ((Item) getItem(position)).type;
	}

	// pined section
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == Item.SECTION;
	}

	// setionIndex
	@Override
	public Object[] getSections() {
		return data.toArray();
	}

	@Override
	public int getSectionForPosition(int position) {
		// Positions past the end are clamped to the last row, so fast scroll at the bottom still
		// maps to a section.
		return ((Item) getItem(position >= getCount() ? getCount() - 1 : position)).sectionPosition;
	}

	@Override
	public int getPositionForSection(int section) {
		// 35 is the # section, which maps to the top of the list.
		if (section == 35) { // # magic num
			return 0;
		}
		final int size = getCount();
		// Linear scan returning the first row, header rows included, whose index letter equals the
		// section char, or -1 when no contact uses that letter.
		for (int i = 0; i < size; i++) {
			Item<TreeModel> item = data.get(i);
			char firstChar = item.indexText.toUpperCase(Locale.ENGLISH).charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	// core implement
	@SuppressWarnings("unchecked")
	public static List<Item<TreeModel>> models2Items(List<TreeModel> models, FriendListAdapter contactsAdapter) {
		if (models == null) {
			throw new IllegalArgumentException("datas can not be null.");
		}
		Set<Character> spells = new HashSet<Character>();
		int sectionPosition = 0, listPosition = 0;
		ArrayList<Item<TreeModel>> items = new ArrayList<Item<TreeModel>>(1);
		// Room for every contact plus up to 26 letter headers.
		items.ensureCapacity(models.size() + 26);
		for (int i = 0, size = models.size(); i < size; i++) {
			TreeModel treeModel = models.get(i);
			char spellCode = 35; // default is #
			char[] spellCodes = treeModel.getPyCode().toCharArray();
			for (char c : spellCodes) {
				// Takes the first ASCII non-space char, upper-cased: a py code of "  zhang" yields
				// Z, and one with no such char stays #.
				if (c < 128 && ' ' != c) {
					spellCode = String.valueOf(c).toUpperCase(Locale.ENGLISH).charAt(0);
					break;
				}
			}

			if (!spells.contains(spellCode)) {
				spells.add(spellCode);
				Item<TreeModel> section = new Item<TreeModel>(Item.SECTION, null, String.valueOf(spellCode));
				section.sectionPosition = sectionPosition;
				section.listPosition = listPosition++;
				items.add(section);
				sectionPosition++;
			}

			Item<TreeModel> item = new Item<TreeModel>(Item.ITEM, treeModel, String.valueOf(spellCode));
			// Ties the contact to the most recently added header: input A1, A2, B1 becomes header
			// A(0), A1(0), A2(0), header B(1), B1(1).
			item.sectionPosition = sectionPosition - 1;
			item.listPosition = listPosition++;
			items.add(item);
		}
		LZL.i("size:" + items.size());
		return items;
	}

	/**
	 * Row model shared by headers and contacts; header rows carry null data and only the index
	 * letter.
	 */
	public static class Item<D> {
		protected static final int ITEM = 0;
		protected static final int SECTION = 1;
		protected final int type;
		public D data;
		protected String indexText;

		protected int sectionPosition;
		protected int listPosition;

		protected Item(int type, D data, String index) {
			this.type = type;
			this.data = data;
			this.indexText = index;
		}

		@Override
		public String toString() {
			return indexText;
		}
	}
}
