/*
 * Creates a vote from a title and an options field with one option per line. A title and at least
 * two non-blank options are required. They are posted as createVoteAction through
 * VoteListFragment.post. The button stays disabled while the request runs; success closes the
 * screen, and failure re-enables the button.
 */
package com.zhihuiguan.votesdk.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.lzdevstructrue.utilhttp.HttpResponseCallBack;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.zhihuigtuan.votesdk.R;
import com.zhihuiguan.votesdk.ui.fragment.VoteListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发起投票：主题和选项（每行一个，至少两个）
 */
public class CreateVoteActivity extends Activity implements View.OnClickListener {
	private EditText et_title, et_options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_vote);
		setTitle(R.string.create_vote);
		et_title = (EditText) findViewById(R.id.et_vote_title);
		et_options = (EditText) findViewById(R.id.et_vote_options);
		findViewById(R.id.btn_vote_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		String title = et_title.getText().toString().trim();
		List<String> options = new ArrayList<String>();
		// Lines are split on \n, trimmed, and blank ones dropped. For example, 'Yes', an empty
		// line, then ' No ' gives two options, Yes and No.
		for (String line : et_options.getText().toString().split("\n")) {
			if (line.trim().length() > 0) {
				options.add(line.trim());
			}
		}
		if (title.length() == 0 || options.size() < 2) {
			Toast.makeText(this, R.string.vote_input_first, Toast.LENGTH_SHORT).show();
			return;
		}
		// The button is disabled to block a second submit while the request is pending.
		v.setEnabled(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("title", title);
		params.put("nickname", AccountManager.getInstance().getSelfDisplayName());
		params.put("options", TextUtils.join("\n", options));
		VoteListFragment.post(this, "createVoteAction", params, new HttpResponseCallBack() {
			@Override
			public void onComplete(Exception e, String strResponse) {
				// result returns null on a network error, an unparsable reply or a status other
				// than true. Any non-null list, even an empty one, counts as success.
				if (VoteListFragment.result(e, strResponse) == null) {
					v.setEnabled(true);
					Toast.makeText(CreateVoteActivity.this, R.string.vote_create_fail, Toast.LENGTH_SHORT).show();
				} else {
					finish();
				}
			}
		});
	}
}
