/*
 * Turns a sorted contact list into rows, with a letter header placed before the first contact of
 * each letter, for a pinned-section list with a side index. models2Items builds the rows and gives
 * each one its header index and absolute position; setDatas hands them to the base adapter.
 * getView and getItemViewType use each row's type to pick one of two layouts, and
 * isItemViewTypePinned pins the header type. The SectionIndexer methods map between rows and
 * headers. Tapping a contact's invite button opens InviteChooseActivity with that contact's phone
 * number.
 */
package com.obtelor.android.project.readKids.ui.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.lzdevstructrue.utillog.LZL;
import com.android.lzdevstructrue.utilscreenWH.MeasureUtil;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.bean.ContactBean;
import com.obtelor.android.project.readKids.ui.InviteChooseActivity;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.obtelor.android.project.readKids.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 邀请好友联系人列表适配器
 *
 */
public class InviteFriendListAdapter extends BaseListAdapter<InviteFriendListAdapter.Item<ContactBean>>
        implements PinnedSectionListView.PinnedSectionListAdapter, SectionIndexer {

    /**
     * Holds a copy of the contacts from the first setDatas call only.
     */
    private List<ContactBean> contactBeans;

    public InviteFriendListAdapter(ListView mListView) {
        super(mListView);
    }

    public void setDatas(List<ContactBean> data) {
        super.setData(models2Items(data, this));
        // The copy is made only while contactBeans is null. Later calls rebuild the rows, but
        // getContactBeans keeps returning the first list.
        if (contactBeans == null) {
            contactBeans = new ArrayList<>();
            contactBeans.addAll(data);
        }
    }

    public List<ContactBean> getContactBeans() {
        return contactBeans;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Item<ContactBean> item = data.get(position);
        // A row view is inflated when none is offered or the offered one carries no tag; otherwise
        // the recycled view is reused. A reused view matches this row's layout because
        // getItemViewType separates headers from contacts.
        if (convertView == null || convertView.getTag() == null) {
            if (isItemViewTypePinned(item.type)) {
                convertView = mInflater.inflate(R.layout.item_contacts_index_list, parent, false);
            } else {
                convertView = mInflater.inflate(R.layout.item_invite_friends_list, parent, false);
            }
        }
        if (isItemViewTypePinned(item.type)) {
            TextView iv_name = ViewHolder.get(convertView, android.R.id.text1);
            iv_name.setText(item.indexText);
        } else {
            ImageView iv_avatar = ViewHolder.get(convertView, R.id.iv_avatar);
            // The avatar is requested at 48dp square. When no bitmap comes back, the default
            // avatar resource is shown.
            Bitmap avatar_bitmap = ZHGUtils.getContactBitmap(item.data.getContactID(), MeasureUtil.getInstance().dip2px(48), MeasureUtil.getInstance().dip2px(48));
            if (avatar_bitmap != null) {
                iv_avatar.setImageBitmap(avatar_bitmap);
            } else {
                iv_avatar.setImageResource(com.zhihuigtuan.votesdk.R.drawable.avatar);
            }

            TextView iv_name = ViewHolder.get(convertView, R.id.tv_name);
            iv_name.setText(item.data.getName());

            TextView tv_invate = ViewHolder.get(convertView, R.id.tv_invate);
            tv_invate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = InviteChooseActivity.createIntent(mContext, item.data.getTel());
                    mContext.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // The two view types match Item.ITEM (0) and Item.SECTION (1), which getItemViewType
        // returns directly.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    /**
     * PinnedSectionListAdapter method implementation
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == Item.SECTION;
    }

    /**
     * SectionIndexer method implementation
     */
    @Override
    public Object[] getSections() {
        // Every row is returned, headers included, and Item.toString gives each row's index
        // letter.
        return data.toArray();
    }

    @Override
    public int getSectionForPosition(int position) {
        // Positions at or past the end are clamped to the last row; for example, with 5 rows,
        // position 7 reads row 4's section.
        return getItem(position >= getCount() ? getCount() - 1 : position).sectionPosition;
    }

    @Override
    public int getPositionForSection(int section) {
        if (section == 35) {//右侧滚动bar,#(35)排在最前面
            return 0;
        }
        // Sections here are character codes. For section 'B', the first row whose index letter is
        // B is returned, which is the B header because it comes before its contacts. The result is
        // -1 when no row has that letter.
        char firstChar;
        int size = getCount();
        for (int i = 0; i < size; i++) {
            firstChar = data.get(i).indexText.toUpperCase(Locale.ENGLISH).charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Expects contacts already ordered so that each letter is contiguous. A letter gets a header
     * only the first time it appears, so later contacts with that letter get no new header. For
     * sort keys "an", "bo", "ben", the rows are: header A (section 0), an (0), header B (1), bo
     * (1), ben (1).
     */
    public static List<Item<ContactBean>> models2Items(List<ContactBean> models, InviteFriendListAdapter contactsAdapter) {
        if (models == null) {
            throw new IllegalArgumentException("datas can not be null.");
        }
        Set<Character> spells = new HashSet<>();
        char c;
        char[] spellCodes;
        char spellCode;
        int sectionPosition = 0;
        int listPosition = 0;
        ArrayList<Item<ContactBean>> items = new ArrayList<>(1);
        // Room is reserved for every contact plus 26 headers; if there are more headers, the list
        // simply grows.
        items.ensureCapacity(models.size() + 26);
        Item<ContactBean> item;
        int size = models.size();
        for (int i = 0; i < size; i++) {
            ContactBean treeModel = models.get(i);
            // A contact's letter is the first character of its sort key that is below 128 and not
            // a space, upper-cased. A key that has no such character, or is empty, files under
            // '#'.
            spellCode = '#';
            spellCodes = treeModel.getSortKey().toCharArray();
            for (char aChar : spellCodes) {
                c = aChar;
                if (c < 128 && c != ' ') {//非中文
                    spellCode = String.valueOf(c).toUpperCase(Locale.ENGLISH).charAt(0);
                    break;
                }
            }
            if (!spells.contains(spellCode)) {
                spells.add(spellCode);
                item = new Item<>(Item.SECTION, null, String.valueOf(spellCode));
                item.sectionPosition = sectionPosition;
                item.listPosition = listPosition++;
                items.add(item);
                sectionPosition++;
            }

            item = new Item<>(Item.ITEM, treeModel, String.valueOf(spellCode));
            // When letters are contiguous, sectionPosition already counts the header for this
            // letter, so minus one gives that header's index.
            item.sectionPosition = sectionPosition - 1;
            item.listPosition = listPosition++;
            items.add(item);
        }
        LZL.i("size:" + items.size());
        return items;
    }

    public static class Item<D> {
        /**
         * These type values double as view types, so they must stay within 0 to getViewTypeCount()
         * - 1.
         */
        protected static final int SECTION = 1;
        protected static final int ITEM = 0;
        protected final int type;
        public D data;
        protected String indexText;
        protected int sectionPosition;
        protected int listPosition;

        protected Item(int type, D data, String index) {
            this.type = type;
            this.data = data;
            indexText = index;
        }

        @Override
        public String toString() {
            return indexText;
        }
    }
}
