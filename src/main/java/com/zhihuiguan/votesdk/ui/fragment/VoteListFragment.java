/*
 * Shows votes as one flat list: each vote row is followed by one row per option. All rows sit in a
 * single list, drawn by one ArrayAdapter that checks each row's type. The list reloads on resume
 * and whenever the fragment is shown again. Tapping an option posts voteAction unless the vote
 * already records the user's choice, and a successful vote reloads the list. The static post and
 * result helpers are also used by CreateVoteActivity.
 */
package com.zhihuiguan.votesdk.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lzdevstructrue.utilhttp.HttpResponseCallBack;
import com.android.lzdevstructrue.utilhttp.HttpUtils;
import com.google.gson.Gson;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.zhihuigtuan.votesdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 投票列表：每个投票一行标题，下面每个选项一行带票数；点选项投票，每人每个投票一票
 */
public class VoteListFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Holds Vote and Option objects in display order, so a list position indexes straight into it.
	 */
	private final List<Object> rows = new ArrayList<Object>();
	private ArrayAdapter<Object> adapter;

	public static class Vote {
		String id, title, nickname, createtime;
		/** 自己投的选项，-1 未投 */
		int voted;
		List<Option> options;
	}

	static class Option {
		String text;
		int count;
		/**
		 * Gson skips transient fields. load fills them after parsing, so each option row can reach
		 * its vote and its own position.
		 */
		transient Vote vote;
		transient int index;
	}

	static class VoteList {
		String status;
		List<Vote> resultData;
	}

	/** 投票接口 weburl + action，带上自己的 jid；在主线程回调 */
	public static void post(final Activity activity, String action, Map<String, String> params, final HttpResponseCallBack callBack) {
		// The user's jid is put into the caller's own map, so the map passed in is changed.
		params.put("jid", AccountManager.getInstance().getSelfJID());
		HttpUtils.getInstance().asyncPost(SharePreferenceParamsManager.getInstance().getWeburl() + action, params, new HttpResponseCallBack() {
			@Override
			public void onComplete(final Exception e, final String strResponse) {
				// runOnUiThread delivers callBack on the activity's UI thread, so callers can
				// update views directly.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callBack.onComplete(e, strResponse);
					}
				});
			}
		});
	}

	/** 回复中的投票列表（可为空）；失败时 null */
	public static List<Vote> result(Exception e, String response) {
		try {
			// A null response makes Gson return null. The NullPointerException that follows is
			// caught, so this still returns null.
			VoteList list = new Gson().fromJson(response, VoteList.class);
			// A missing resultData becomes an empty list, so callers can tell "no votes" apart
			// from a failure.
			if (e == null && "true".equals(list.status)) {
				return list.resultData == null ? new ArrayList<Vote>() : list.resultData;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vote_list_fragment, container, false);
		ListView lv = (ListView) view.findViewById(R.id.lv_votes);
		lv.setEmptyView(view.findViewById(R.id.tv_vote_empty));
		adapter = new ArrayAdapter<Object>(getActivity(), android.R.layout.simple_list_item_1, rows) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				Object row = getItem(position);
				if (row instanceof Vote) {
					Vote vote = (Vote) row;
					tv.setText(vote.title + "\n" + vote.nickname + " " + vote.createtime);
				} else {
					Option op = (Option) row;
					// ● marks the option whose index equals the vote's voted value, and ○ marks
					// the others.
					tv.setText(getString(R.string.vote_count, (op.vote.voted == op.index ? "● " : "○ ") + op.text, op.count));
				}
				return tv;
			}
		};
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		load();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden && getActivity() != null) {
			load();
		}
	}

	private void load() {
		post(getActivity(), "voteListAction", new HashMap<String, String>(), new HttpResponseCallBack() {
			@Override
			public void onComplete(Exception e, String strResponse) {
				// On failure the old rows stay on screen.
				List<Vote> votes = result(e, strResponse);
				if (votes == null) {
					return;
				}
				rows.clear();
				for (Vote vote : votes) {
					rows.add(vote);
					// Back-links and indexes are set here. A vote with options A and B adds the
					// rows vote, A (index 0), B (index 1).
					for (int i = 0; i < vote.options.size(); i++) {
						vote.options.get(i).vote = vote;
						vote.options.get(i).index = i;
						rows.add(vote.options.get(i));
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!(rows.get(position) instanceof Option)) {
			return;
		}
		Option op = (Option) rows.get(position);
		final Activity activity = getActivity();
		// A voted value of 0 or more means the user already chose, so no second vote is sent from
		// here.
		if (op.vote.voted >= 0) {
			Toast.makeText(activity, R.string.vote_voted, Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("voteid", op.vote.id);
		params.put("option", String.valueOf(op.index));
		post(activity, "voteAction", params, new HttpResponseCallBack() {
			@Override
			public void onComplete(Exception e, String strResponse) {
				if (result(e, strResponse) == null) {
					Toast.makeText(activity, R.string.vote_fail, Toast.LENGTH_SHORT).show();
				} else if (getActivity() != null) {
					load();
				}
			}
		});
	}
}
