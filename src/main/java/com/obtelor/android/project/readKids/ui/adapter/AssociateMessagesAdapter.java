/*
 * Binds each LinkedContacts entry into the shared base list item layout, showing its associated
 * message's group name, the sender nickname with the parsed body, and the contact's timestamp. The
 * MessageParserAdapter, created in the constructor from the base adapter's context, turns each raw
 * body into display text.
 */
package com.obtelor.android.project.readKids.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.db.model.AssociateMessageModel;
import com.obtelor.android.project.readKids.db.model.LinkedContacts;
import com.obtelor.android.project.readKids.utils.ImageUtil;
import com.obtelor.android.project.readKids.utils.MessageParserAdapter;

public class AssociateMessagesAdapter extends BaseListAdapter<LinkedContacts> {

    private MessageParserAdapter messageParserAdapter;

    public AssociateMessagesAdapter(ListView listView) {
        super(listView);
        messageParserAdapter = new MessageParserAdapter(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every field below is read from this model, so an entry without one cannot be bound.
        LinkedContacts linkedContacts = data.get(position);
        AssociateMessageModel associateMessageModel = linkedContacts.getAssociateMessageModel();

        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.base_listview_item, parent, false);
        }
        ImageView iv_avatar = ViewHolder.get(convertView, R.id.avatar);
        TextView tv_fromnick = ViewHolder.get(convertView, R.id.base_listview_item_line_one);
        TextView tv_time = ViewHolder.get(convertView, R.id.base_listview_item__time);
        TextView tv_content = ViewHolder.get(convertView, R.id.base_listview_item_line_two);
        TextView tv_unreadcount = ViewHolder.get(convertView, R.id.base_listview_item_read_count);

        RelativeLayout.LayoutParams layoutParams  = (RelativeLayout.LayoutParams)tv_fromnick.getLayoutParams();
        // The name column is fixed at 200dp converted to pixels, and the params are rewritten on
        // every bind.
        layoutParams.width = ImageUtil.dip2px(200);
        tv_fromnick.setLayoutParams(layoutParams);

        // Clearing all fields and resetting the avatar first means a recycled row shows none of
        // its previous contact's values; the avatar is always group_avatar.
        tv_fromnick.setText("");
        tv_time.setText("");
        tv_content.setText("");
        tv_unreadcount.setText("");
        iv_avatar.setImageResource(R.drawable.group_avatar);

        tv_fromnick.setText(associateMessageModel.getGroupname() );

        // Content reads as the sender nickname, a colon, then the parsed body, for example
        // "nick:hello".
        tv_content.setText(associateMessageModel.getFromNickName() + ":" + messageParserAdapter.handleText(associateMessageModel.getBody()));

        // The unread count is always hidden in this list.
        tv_unreadcount.setVisibility(View.GONE);
        tv_time.setText(linkedContacts.getTimeStamp());

        return convertView;
    }
}
