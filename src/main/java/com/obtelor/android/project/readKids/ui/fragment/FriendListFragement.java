/*
 * Shows the user's friends as a sectioned list with a side index bar, plus a separate search list,
 * and both are fed the same FriendsListLoader result. The root view is stored in mContextView and
 * reused, so views, adapters, listeners and the loader are set up only on the first onCreateView;
 * later calls return the cached view. Typing in the search box hides the main list and side bar
 * and shows the filtered search list, and clearing the box reverses this. Tapping a contact in
 * either list opens a chat with it, unless that contact's JID is the user's own.
 */
package com.obtelor.android.project.readKids.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.db.model.TreeModel;
import com.obtelor.android.project.readKids.model.chatUI.AC_Chat;
import com.obtelor.android.project.readKids.model.groupUI.AC_Groups;
import com.obtelor.android.project.readKids.service.Contact;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.ui.GroupTreeActivity;
import com.obtelor.android.project.readKids.ui.adapter.FriendListAdapter;
import com.obtelor.android.project.readKids.ui.adapter.FriendListSearchAdapter;
import com.obtelor.android.project.readKids.ui.loader.FriendsListLoader;
import com.obtelor.android.project.readKids.utils.ImageUtil;
import com.obtelor.android.project.readKids.utils.ViewUtils;
import com.obtelor.android.project.readKids.view.LoadingFrameLayout;
import com.obtelor.android.project.readKids.view.PinnedSectionListView;
import com.obtelor.android.project.readKids.view.SideBar;

import java.util.List;

public class FriendListFragement extends SuperFragment {

	private EditText edit_search;
	private ImageButton btn_clearInput;
	private LoadingFrameLayout fl_loading;
	private PinnedSectionListView lv_contacts;
	private ListView lv_search;
	private SideBar sidebar;
	private FriendListAdapter friendListAdapter;
	private FriendListSearchAdapter friendListSearchAdapter;
	
	private TextView tv_friendcount;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LZL.i("FriendListFragement===onCreateView");
		// findViews must run before initViews and setListeners, because both read the fields it
		// fills.
		if(mContextView == null) {
			mContextView = inflater.inflate(R.layout.friendlist_fragement, container, false);
			findViews();
			initViews();
			setListeners();
			// When the load finishes, both adapters receive the same list, the loading overlay is
			// hidden and the footer shows the count.
			getLoaderManager().initLoader(FriendsListLoader.ID, null, new LoaderManager.LoaderCallbacks<List<TreeModel>>() {

				@Override
				public Loader<List<TreeModel>> onCreateLoader(int id, Bundle bundle) {
					return new FriendsListLoader(getActivity());
				}

				@Override
				public void onLoadFinished(Loader<List<TreeModel>> loader, List<TreeModel> data) {
					friendListAdapter.setDatas(data);
					friendListSearchAdapter.setDatas(data);
					fl_loading.hiddenLoading();
					
					// The friend_count format string takes the list size, so a list of 12 entries
					// gives that string with 12 in it.
					tv_friendcount.setText(String.format(getResources().getString(R.string.friend_count), data.size()));
				}

				@Override
				public void onLoaderReset(Loader<List<TreeModel>> loader) {
				}

			});
		}
		return mContextView;
	}

	/**
	 * The count line is built in code and added as a footer of lv_contacts, so it sits after the
	 * last contact. Its 48dp height is converted to pixels by ImageUtil.dip2px.
	 */
	private void initFriendCountTextView() {
		tv_friendcount = new TextView(getActivity());
		tv_friendcount.setGravity(Gravity.CENTER);
		tv_friendcount.setHeight(ImageUtil.dip2px(48));
		tv_friendcount.setBackgroundColor(getResources().getColor(R.color.white));
		lv_contacts.addFooterView(tv_friendcount);
	}
	private void findViews() {
		edit_search = (EditText) mContextView.findViewById(R.id.edit_search);
		btn_clearInput = (ImageButton) mContextView.findViewById(R.id.btn_clearInput);
		fl_loading = (LoadingFrameLayout) mContextView.findViewById(R.id.fl_loading);
		lv_contacts = (PinnedSectionListView) mContextView.findViewById(R.id.lv_contacts);
		lv_search = (ListView) mContextView.findViewById(R.id.lv_search);
		sidebar = (SideBar) mContextView.findViewById(R.id.sidebar);
	}
	
	private void initViews() {
		// This guard keeps the footer from being created and added to lv_contacts a second time.
		if(tv_friendcount == null)
			initFriendCountTextView();
		
		friendListAdapter = new FriendListAdapter(lv_contacts);
		lv_contacts.setAdapter(friendListAdapter);
		lv_contacts.setShadowVisible(false);
		// The side bar is tied only to the main list and is hidden whenever the search list is
		// showing.
		sidebar.setListView(lv_contacts);
		
		friendListSearchAdapter = new FriendListSearchAdapter(lv_search);
		lv_search.setAdapter(friendListSearchAdapter);
	}
	
	private void setListeners() {

		// Tapping base_listview_layout opens the groups screen, while ll_grouptree opens
		// GroupTreeActivity.
		mContextView.findViewById(R.id.base_listview_layout).setOnClickListener(
			new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = AC_Groups.createIntent(getActivity());
					startActivity(intent);
				}
			}
				
		);
		mContextView.findViewById(R.id.ll_grouptree).setOnClickListener(
			new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), GroupTreeActivity.class);
					startActivity(intent);
				}
			}
		);
		edit_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any non-empty text starts a new filter pass. Empty text only restores visibility
				// and leaves the search adapter's last filter in place, hidden from view.
				if(s.length()>0){
					friendListSearchAdapter.getFilter().filter(s);
					sidebar.setVisibility(View.GONE);
					lv_contacts.setVisibility(View.GONE);
					lv_search.setVisibility(View.VISIBLE);
				} else {
					sidebar.setVisibility(View.VISIBLE);
					lv_contacts.setVisibility(View.VISIBLE);
					lv_search.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		btn_clearInput.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged with length 0, which brings back the main
				// list and side bar.
				edit_search.setText("");
			}
		});
		lv_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = parent.getItemAtPosition(position);
				// Rows that are not FriendListAdapter.Item, such as the count footer, are ignored.
				if(obj instanceof FriendListAdapter.Item){
					FriendListAdapter.Item<TreeModel> item = (FriendListAdapter.Item<TreeModel>) obj;
					TreeModel c = item.data;
					// Tapping the user's own entry does nothing, because its bytalkjid equals the
					// self JID.
					if(c != null && !(c.getBytalkjid().equals(AccountManager.getInstance().getSelfJID()))){
						startActivity(AC_Chat.createIntent(getActivity(), new Contact(c.getBytalkjid(), c.getNodename()), "1"));
					}
				}
			}
		});
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = parent.getItemAtPosition(position);
				// Search rows hold TreeModel objects directly, whereas main-list rows wrap them in
				// FriendListAdapter.Item.
				if(obj instanceof TreeModel){
					TreeModel treeModel = (TreeModel) obj;
					if(treeModel != null && !(treeModel.getBytalkjid().equals(AccountManager.getInstance().getSelfJID())))
						startActivity(AC_Chat.createIntent(getActivity(), new Contact(treeModel.getBytalkjid(), treeModel.getNodename()), "1"));
				}
			}
		});
		lv_contacts.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list hides the keyboard. Returning false lets the list still scroll
				// and handle clicks.
				ViewUtils.hiddenKeyBoard(getActivity());
				return false;
			}
		});
	}
}
