/*
 * Lists contacts filtered by a search string. setDatas stores the full contact set the filter
 * searches, while setData replaces the rows shown. ContactsFilter runs performFiltering on
 * Filter's worker thread over a copy of that set, and publishResults hands the matches to setData.
 * A contact matches when its trimmed name or its py code contains the trimmed query, compared in
 * lower case, and a blank query shows every contact.
 */
package com.obtelor.android.project.readKids.ui.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.db.model.TreeModel;
import com.obtelor.android.project.readKids.model.avatar.AvatarShowAdapter;
import com.obtelor.android.project.readKids.ui.ContactInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FriendListSearchAdapter extends BaseListAdapter<TreeModel> implements Filterable {
	/**
	 * volatile because setDatas swaps this list on the caller's thread while performFiltering
	 * reads it on Filter's worker thread.
	 */
	private volatile List<TreeModel> treeModels = new ArrayList<TreeModel>();
	private ContactsFilter filter;

	public FriendListSearchAdapter(ListView mListView) {
		super(mListView);
	}

	@Override
	public void setData(List<TreeModel> data) {
		super.setData(data);
	}

	public void setDatas(List<TreeModel> data) {
		// Copies the input, so later edits to the caller's list don't reach the filter; the rows
		// shown change only after the next filter pass.
		treeModels = new ArrayList<TreeModel>(data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TreeModel treeModel = data.get(position);
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.item_contacts_list, parent, false);
		}
		ImageView iv_avatar = ViewHolder.get(convertView, R.id.iv_avatar);
		AvatarShowAdapter.getinstance().showAvatarThumb(iv_avatar, treeModel.getBytalkjid());
		iv_avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = ContactInfo.createIntent(mContext, treeModel.getBytalkjid(), treeModel.getNodename(), true);
				mContext.startActivity(intent);
			}
		});
		TextView iv_name = ViewHolder.get(convertView, R.id.tv_name);
		iv_name.setText(treeModel.getNodename());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new ContactsFilter();
		}
		return filter;
	}

	public class ContactsFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence filterSrc) {
			FilterResults results = new FilterResults();
			// Filters a snapshot so a concurrent setDatas can't change the list mid-loop.
			List<TreeModel> tempTreeModels = new ArrayList<TreeModel>(treeModels);
			List<TreeModel> resultList = new ArrayList<TreeModel>();

			if (filterSrc == null || filterSrc.toString().trim().length() == 0) {
				results.values = tempTreeModels;
				results.count = tempTreeModels.size();
			}
			else {
				String filterString = filterSrc.toString().trim().toLowerCase(Locale.getDefault());
				for (int i = 0, size = tempTreeModels.size(); i < size; i++) {
					final TreeModel treeModel = tempTreeModels.get(i);
					// The name is checked first and the py code only if that fails, so a contact
					// is added once even when both match; query "li" matches a name containing Li
					// or a py code containing li.
					if (treeModel.getNodename().trim().toLowerCase(Locale.getDefault()).contains(filterString)) {
						resultList.add(treeModel);
					}
					else if (treeModel.getPyCode().toLowerCase(Locale.getDefault()).contains(filterString)) {
						resultList.add(treeModel);
					}
				}
				results.values = resultList;
				results.count = resultList.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence filterSrc, FilterResults results) {
			// Runs on the UI thread and replaces the displayed rows with the matches.
			setData((List<TreeModel>) results.values);
		}
	}
}
