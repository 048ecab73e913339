/*
 * Shows contacts in a flat list and narrows them by a typed query. setDatas stores the full
 * contact list that filtering reads, without changing what is shown. The Filter matches the query
 * against each contact's name and sort key on its worker thread, then publishes the matches
 * through setData, which replaces the rows. Each row shows an avatar, the name, and an invite
 * button that opens InviteChooseActivity with the contact's phone number.
 */
package com.obtelor.android.project.readKids.ui.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lzdevstructrue.utilscreenWH.MeasureUtil;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.bean.ContactBean;
import com.obtelor.android.project.readKids.ui.InviteChooseActivity;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 邀请好友联系人搜索适配器
 *
 */
public class InviteFriendListSearchAdapter extends BaseListAdapter<ContactBean> implements Filterable {

    /**
     * This is the source list for filtering. It is volatile because performFiltering reads it on
     * the Filter's worker thread while setDatas may replace it.
     */
    private volatile List<ContactBean> contactBeanList;
    private ContactsFilter filter;

    public InviteFriendListSearchAdapter(ListView mListView) {
        super(mListView);
        contactBeanList = new ArrayList<>();
    }

    @Override
    public void setData(List<ContactBean> data) {
        super.setData(data);
    }

    public void setDatas(List<ContactBean> data) {
        // A copy is stored, so later changes to the caller's list do not reach filtering. The
        // displayed rows change only once a filter runs.
        contactBeanList = new ArrayList<>(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ContactBean contactBean = data.get(position);
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.item_invite_friends_list, parent, false);
        }

        ImageView iv_avatar = ViewHolder.get(convertView, R.id.iv_avatar);
        Bitmap avatar_bitmap = ZHGUtils.getContactBitmap(contactBean.getContactID(), MeasureUtil.getInstance().dip2px(48), MeasureUtil.getInstance().dip2px(48));
        if (avatar_bitmap != null) {
            iv_avatar.setImageBitmap(avatar_bitmap);
        } else {
            iv_avatar.setImageResource(com.zhihuigtuan.votesdk.R.drawable.avatar);
        }

        TextView iv_name = ViewHolder.get(convertView, R.id.tv_name);
        iv_name.setText(contactBean.getName());

        TextView tv_invate = ViewHolder.get(convertView, R.id.tv_invate);
        tv_invate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = InviteChooseActivity.createIntent(mContext, contactBean.getTel());
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // One filter is created on first use and then reused, so every query goes through the same
        // Filter instance.
        if (filter == null) {
            filter = new ContactsFilter();
        }
        return filter;
    }

    /**
     * 过滤联系人
     */
    public class ContactsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence filterSrc) {
            FilterResults results = new FilterResults();

            // Working on a snapshot keeps one run consistent even if setDatas swaps the source
            // list during it.
            List<ContactBean> tempTreeModels = new ArrayList<>(contactBeanList);
            List<ContactBean> resultList = new ArrayList<>();
            // A null or blank query returns every contact. Otherwise the query is trimmed and
            // lower-cased, and a contact matches if its trimmed name or its sort key contains it.
            // For example, the query " Li " becomes "li" and matches the name "Lily".
            if (filterSrc != null && filterSrc.toString().trim().length() != 0) {
                String filterString = filterSrc.toString().trim().toLowerCase(Locale.getDefault());
                ContactBean filterableObject;
                int size = tempTreeModels.size();
                for (int i = 0; i < size; i++) {
                    filterableObject = tempTreeModels.get(i);
                    if (filterableObject.getName().trim().toLowerCase(Locale.getDefault()).contains(filterString)) {
                        resultList.add(filterableObject);
                        // continue stops a contact that matches on both name and sort key from
                        // being added twice.
                        continue;
                    }
                    if (filterableObject.getSortKey().toLowerCase(Locale.getDefault()).contains(filterString)) {
                        resultList.add(filterableObject);
                    }
                }
                results.values = resultList;
                results.count = resultList.size();
            } else {
                results.values = tempTreeModels;
                results.count = tempTreeModels.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence filterSrc, FilterResults results) {
            // publishResults runs on the UI thread, so the rows are replaced there through
            // setData.
            InviteFriendListSearchAdapter.this.setData((List<ContactBean>) results.values);
        }
    }
}
