/*
 * Lists the phone's contacts for inviting and offers a live search over them. One contacts task
 * fills two adapters: a sectioned list with pinned headers for browsing, and a plain list that
 * filters. The search box chooses which list is visible. Any text filters and shows the search
 * list, and an empty box shows the full list again. The clear button only empties the box and
 * relies on the text watcher to switch the lists back.
 */
package com.obtelor.android.project.readKids.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.bean.ContactBean;
import com.obtelor.android.project.readKids.service.task.SelectPhoneContactsTask;
import com.obtelor.android.project.readKids.ui.adapter.InviteFriendListAdapter;
import com.obtelor.android.project.readKids.ui.adapter.InviteFriendListSearchAdapter;
import com.obtelor.android.project.readKids.ui.controller.InviteFriendActivityController;
import com.obtelor.android.project.readKids.view.PinnedSectionListView;

import java.util.List;

public class InviteFriendActivity extends BaseActivity<InviteFriendActivityController> {

    private EditText et_search;
    private TextView head_center_tv;
    private TextView head_right_btn;
    private ImageButton btn_clearInput;

    /**
     * Full contact list with pinned section headers, shown while the search box is empty.
     */
    private PinnedSectionListView lv_contacts;
    private InviteFriendListAdapter inviteFriendListAdapter;
    /**
     * Adapter behind lv_search; only this adapter is filtered, and the full list adapter keeps
     * every contact.
     */
    private InviteFriendListSearchAdapter friendListSearchAdapter;
    private SelectPhoneContactsTask selectPhoneContactsTask;
    /**
     * Search result list, shown in place of lv_contacts while the search box holds text.
     */
    private ListView lv_search;

    @Override
    protected int layoutId() {
        return R.layout.activity_invite_friend;
    }

    @Override
    protected void findViews() {

        head_center_tv = (TextView) findViewById(R.id.head_center_tv);
        head_center_tv.setText(R.string.invite_friends);

        head_right_btn = (TextView) findViewById(R.id.head_right_btn);
        head_right_btn.setVisibility(View.INVISIBLE);

        et_search = (EditText) findViewById(R.id.edit_search);
        btn_clearInput = (ImageButton) findViewById(R.id.btn_clearInput);

        lv_contacts = (PinnedSectionListView) findViewById(R.id.lv_contacts);
        lv_search = (ListView) findViewById(R.id.lv_search);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        inviteFriendListAdapter = new InviteFriendListAdapter(lv_contacts);
        lv_contacts.setAdapter(inviteFriendListAdapter);

        friendListSearchAdapter = new InviteFriendListSearchAdapter(lv_search);
        lv_search.setAdapter(friendListSearchAdapter);

        //查询手机通讯录
        selectPhoneContactsTask = new SelectPhoneContactsTask() {
            @Override
            public void onSuccess(List<ContactBean> result) {
                // The same result list goes to both adapters, so search works over exactly the
                // contacts that are browsed.
                inviteFriendListAdapter.setDatas(result);
                friendListSearchAdapter.setDatas(result);
            }

            @Override
            public void onFailure(Exception e) {
                // On failure both lists stay empty and the error is only logged.
                e.printStackTrace();
            }
        };
        // Started once per creation, after both adapters are attached, so the success callback
        // always finds them set.
        selectPhoneContactsTask.execute();

    }

    @Override
    protected void setListener() {

        btn_clearInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged with length 0, which brings back the full
                // contact list.
                et_search.setText("");
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    // The adapter's filter runs with the whole current text, not the changed
                    // range. For example, typing "li" filters by "li" and not by "i".
                    friendListSearchAdapter.getFilter().filter(s);
                    lv_contacts.setVisibility(View.GONE);
                    lv_search.setVisibility(View.VISIBLE);
                } else {
                    // Emptying the box does not reset the search filter; the last filter stays
                    // until text is typed again, and lv_search is hidden until then.
                    lv_contacts.setVisibility(View.VISIBLE);
                    lv_search.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

}
