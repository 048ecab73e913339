/*
 * Lists each recipient's read and reply status for one notice, whose id arrives in the "noticeId"
 * extra. addData reads the matching rows from the per-account status database into the master list
 * noticeStatus, then builds a fresh ReplyAdapter over a copy of that list. Typing in the search
 * box runs the adapter's MyFilter, which matches recipient names against the master list and hands
 * the matches back to the adapter. The clear button empties the box and reloads from the database.
 * getView turns each row's flags into read, reply and time labels, and uses getYNEL for the reply
 * mode.
 */
package com.obtelor.android.project.readKids.model.noticeUI;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.db.NoticeMsgStatusDB;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeStatusModel;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

// 群发信息回复详情
public class ReplayDetailsNew extends BaitaiBaseActivity {
	/**
	 * Master list of every status row for the notice; MyFilter searches this list, never the
	 * adapter's filtered copy.
	 */
	private List<NoticeStatusModel> noticeStatus;
	/**
	 * Replaced by each addData that finds rows, and null until the first such load, which is why
	 * the search listener checks it.
	 */
	private ReplyAdapter adapter;
	private String noticeId;
	/**
	 * Local part of the user's own JID; it prefixes the status database name so each account reads
	 * its own rows.
	 */
	private String selfJid;
	private LayoutInflater mInflater;
	private ListView replyList;
	private EditText edit_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.replay_details);
		((Button) findViewById(R.id.head_right_btn)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.head_center_tv))
				.setText(R.string.string_reply_detail);

		edit_search = (EditText) findViewById(R.id.edit_search);
		edit_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence content, int start,
					int before, int count) {

				// Text typed before any rows have loaded is ignored, because there is no adapter
				// to filter yet.
				if (adapter != null) {
					adapter.getFilter().filter(content);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		ImageButton btn_clearInput = (ImageButton) findViewById(R.id.btn_clearInput);
		btn_clearInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (edit_search != null) {
					// setText fires the text watcher with an empty string, which MyFilter treats
					// as showing every row; addData then rebuilds the list from the database as
					// well.
					edit_search.setText("");
				}
				addData();
			}
		});
		// mInflater, noticeId, replyList and selfJid must all be set before the first addData,
		// which uses the last three and whose adapter inflates rows with the first.
		mInflater = getLayoutInflater();
		// The launching intent must carry extras holding the notice id, since getExtras() is
		// dereferenced directly.
		noticeId = getIntent().getExtras().getString("noticeId");
		replyList = (ListView) findViewById(R.id.reply_list);
		selfJid = StringUtils.parseName(AccountManager.getInstance()
				.getSelfJID());

		addData();
	}

	/**
	 * Reloads the notice's rows. When the query returns null or no rows, the list keeps whatever
	 * adapter it already had, so an empty first load leaves the list blank.
	 */
	private void addData() {
		NoticeMsgStatusDB mNoticeMsgStatusDB = new NoticeMsgStatusDB(context,
				selfJid + "_noticeStatusDB");
		List<NoticeStatusModel> noticeStatusModelList = mNoticeMsgStatusDB
				.queryListByWhere("noticeID", noticeId);
		if (noticeStatusModelList != null && noticeStatusModelList.size() > 0) {
			noticeStatus = new ArrayList<NoticeStatusModel>();
			noticeStatus.addAll(noticeStatusModelList);
			adapter = new ReplyAdapter();
			adapter.setData(noticeStatus);
			replyList.setAdapter(adapter);
		}

	}

	/**
	 * Maps the reply mode flag to its label: "0" gives YES, "1" gives NO, and anything else, null
	 * included, gives ELSE.
	 */
	private String getYNEL(String flag) {
		String showStr = null;
		if ("0".equals(flag)) {
			showStr = "YES";
		} else if ("1".equals(flag)) {
			showStr = "NO";
		} else {
			showStr = "ELSE";
		}
		return showStr;
	}

	private static class ViewHolder {
		TextView members;
		TextView read_content;
		TextView read_time;
		TextView replyContent;
		TextView reply_time;
		TextView reply_info;
	}

	/**
	 * Filters rows by recipient name. As with any Filter, performFiltering runs off the UI thread
	 * and publishResults runs on it.
	 */
	private class MyFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();
			// The constraint is trimmed and lower-cased before a substring test on getToName, so "
			// Li " matches both "Lily" and "Ali". A blank constraint returns the whole master
			// list.
			if (constraint != null
					&& !TextUtils.isEmpty(constraint.toString().trim())) {
				List<NoticeStatusModel> filterResult = new ArrayList<NoticeStatusModel>();
				for (int i = 0; i < noticeStatus.size(); i++) {
					if (noticeStatus.get(i)
							.getToName()
							.toLowerCase()
							.contains(
									constraint.toString().trim().toLowerCase())) {
						filterResult.add(noticeStatus.get(i));
					}
				}
				results.values = filterResult;
				results.count = filterResult.size();
			} else {
				results.values = noticeStatus;
				results.count = noticeStatus.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			List<NoticeStatusModel> rs = (List<NoticeStatusModel>) results.values;
			// Writes into the activity's current adapter, which after a reload is the newest one.
			adapter.setData(rs);
		}

	}

	private class ReplyAdapter extends BaseAdapter implements Filterable {

		/**
		 * The adapter's own copy of the rows on screen, kept apart from the master list.
		 */
		private List<NoticeStatusModel> adapterList = new ArrayList<NoticeStatusModel>();
		private MyFilter myFilter;

		private void setData(List<NoticeStatusModel> adapterList) {
			// Because this clears and then copies, the argument must be a different list object
			// from adapterList; MyFilter passes either a new result list or the master list, both
			// of which are distinct.
			this.adapterList.clear();
			this.adapterList.addAll(adapterList);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return adapterList == null ? 0 : adapterList.size();
		}

		@Override
		public Object getItem(int position) {
			return adapterList == null ? null : adapterList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return adapterList == null ? -1 : adapterList.get(position)
					.hashCode();
		}

		@Override
		public Filter getFilter() {
			if (myFilter == null) {
				myFilter = new MyFilter();
			}
			return myFilter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.reply_details_row,
						null);
				viewHolder.members = (TextView) convertView
						.findViewById(R.id.members);
				viewHolder.read_content = (TextView) convertView
						.findViewById(R.id.read_content);
				viewHolder.read_time = (TextView) convertView
						.findViewById(R.id.read_time);
				viewHolder.reply_info = (TextView) convertView
						.findViewById(R.id.reply_info);
				viewHolder.replyContent = (TextView) convertView
						.findViewById(R.id.reply_content);
				viewHolder.reply_time = (TextView) convertView
						.findViewById(R.id.reply_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			NoticeStatusModel mNoticeStatusModel = adapterList.get(position);
			viewHolder.members.setText(mNoticeStatusModel.getToName());

			// Read status compares isRead with "true" ignoring case. Unread rows clear the time
			// text so that a recycled row does not keep an earlier time.
			if (!("true".equalsIgnoreCase(mNoticeStatusModel.getIsRead()))) {
				viewHolder.read_content.setText(getString(R.string.not_read));
				viewHolder.read_time.setText("");
			} else {
				viewHolder.read_content.setText(getString(R.string.has_read));
				// An exception while formatting the time is printed, and the time text stays
				// empty.
				viewHolder.read_time.setText("");
				try {
					if (!"".equals(mNoticeStatusModel.getReadTime())) {
						viewHolder.read_time.setText(ZHGUtils
								.getShowTime(mNoticeStatusModel.getReadTime()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Unlike the read check, the reply check needs an exact lower-case "true".
			if (!("true".equals(mNoticeStatusModel.getIsReply()))) {
				viewHolder.replyContent.setText(getString(R.string.not_reply));
				viewHolder.reply_time.setText("");
			} else {
				viewHolder.replyContent
						.setText(getYNEL(mNoticeStatusModel.getReplyMode()));
				viewHolder.reply_time.setText("");
				try {
					if (!"".equals(mNoticeStatusModel.getReplyTime())) {
						viewHolder.reply_time.setText(ZHGUtils
								.getShowTime(mNoticeStatusModel.getReplyTime()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A replied row whose read flag is not set is still shown as read, and it takes
				// the reply time as its read time.
				if (!("true".equalsIgnoreCase(mNoticeStatusModel.getIsRead()))) {
					viewHolder.read_content
							.setText(getString(R.string.has_read));
					if (!"".equals(mNoticeStatusModel.getReplyTime())) {
						viewHolder.read_time.setText(ZHGUtils
								.getShowTime(mNoticeStatusModel.getReplyTime()));
					}
				}
			}
			// The reply text is hidden when the content is null or empty. Both branches set
			// visibility, so a recycled row never keeps its earlier state.
			if ((mNoticeStatusModel.getReplyContent() != null
					&& !"".equals(mNoticeStatusModel.getReplyContent()))) {
				viewHolder.reply_info.setVisibility(View.VISIBLE);
				viewHolder.reply_info.setText(mNoticeStatusModel
						.getReplyContent());
			} else
				viewHolder.reply_info.setVisibility(View.GONE);
			return convertView;
		}
	}

}
