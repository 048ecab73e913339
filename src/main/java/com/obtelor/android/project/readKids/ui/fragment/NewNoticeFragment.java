/*
 * Hosts a notice list and a vote list as two child fragments in one container, with a two-tab
 * title bar to switch between them when the "has_vote_further" feature is on. onCreateView
 * inflates the layout once, then initView adds the fragments and setListener wires the tabs and
 * the send button. Tab clicks hide one entry of fragmentArray and show the other, then restyle
 * both tabs. The send button either opens the notice composer directly or, with the vote feature
 * on, a popup that offers a notice or a vote. initData and onDestroyView are forwarded only to the
 * notice fragment.
 */
package com.obtelor.android.project.readKids.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.lzdevstructrue.utillog.LZL;
import com.android.lzdevstructrue.utilscreenWH.MeasureUtil;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.constant.FurtherControl;
import com.obtelor.android.project.readKids.model.noticeUI.NotificationNew;
import com.obtelor.android.project.readKids.service.aidl.IXmppFacade;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.zhihuiguan.votesdk.ui.activity.CreateVoteActivity;
import com.zhihuiguan.votesdk.ui.fragment.VoteListFragment;

/**
 * 描述：新的通知界面，可在通知与投票之间切换。
 */
public class NewNoticeFragment extends SuperFragment {


    /**
     * Made INVISIBLE unless the stored send-notice permission is "1"; otherwise a click opens the
     * notice composer or the create popup.
     */
    private Button sendButton; // 发送通知

    /**
     * Index 0 is the notice fragment and index 1 the vote list; every transaction and cast below
     * relies on this order. Both are created once with this fragment and reused.
     */
    private Fragment[] fragmentArray = new Fragment[]{
            new NoticeFragment(), new VoteListFragment()
    };
    /**
     * Built lazily on the first showPopupWindow call and reused afterwards.
     */
    private PopupWindow popupWindow;
    /**
     * The tab bar is shown only when the vote feature is enabled; tv_notice_center takes its place
     * otherwise.
     */
    private LinearLayout ll_title;
    private TextView tv_notice_center;
    private TextView tv_notice_left;
    private TextView tv_vote_right;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When mContextView is already set, the cached view is returned as is, so the child
        // fragments are not added again and the listeners are not wired a second time.
        if (mContextView == null) {
            mContextView = inflater.inflate(R.layout.new_notice_fragment, container, false);
            sendButton = (Button) mContextView.findViewById(R.id.btn_create_notice);
            ll_title = (LinearLayout) mContextView.findViewById(R.id.ll_title);
            tv_notice_center = (TextView) mContextView.findViewById(R.id.tv_notice_center);
            tv_notice_left = (TextView) mContextView.findViewById(R.id.tv_notice_left);
            tv_vote_right = (TextView) mContextView.findViewById(R.id.tv_vote_right);
            initView();
            setListener();
        }
        return mContextView;
    }

    private void initView() {
        // With votes enabled, the vote list is added but hidden, so the notice tab is what the
        // user sees first.
        if (FurtherControl.hasFurther(BeemApplication.getAppContext(), "has_vote_further")) {
            ll_title.setVisibility(View.VISIBLE);
            tv_notice_center.setVisibility(View.GONE);
            //加载投票
            FragmentTransaction mFragmentTransaction = getFragmentManager()
                    .beginTransaction();
            // A fragment may already be registered under this tag, for example after recreation.
            // Removing it first keeps two fragments from sharing the tag and the container.
            Fragment restoredVote = getFragmentManager().findFragmentByTag("vote");
            if (restoredVote != null) {
                mFragmentTransaction.remove(restoredVote);
            }
            mFragmentTransaction.add(R.id.ll_container, fragmentArray[1], "vote");
            mFragmentTransaction.hide(fragmentArray[1]);
            mFragmentTransaction.commitAllowingStateLoss();
        } else {
            ll_title.setVisibility(View.GONE);
            tv_notice_center.setVisibility(View.VISIBLE);
        }
        // The notice fragment is added in both branches, in its own transaction, and is visible by
        // default.
        FragmentTransaction mFragmentTransaction = getFragmentManager()
                .beginTransaction();
        Fragment restoredNotice = getFragmentManager().findFragmentByTag("notice");
        if (restoredNotice != null) {
            mFragmentTransaction.remove(restoredNotice);
        }
        mFragmentTransaction.add(R.id.ll_container, fragmentArray[0], "notice");
        //加载通知
        mFragmentTransaction.show(fragmentArray[0]);
        mFragmentTransaction.commitAllowingStateLoss();
    }

    private void setListener() {
        // Left tab shows notices. executePendingTransactions applies the switch at once instead of
        // leaving it queued.
        tv_notice_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction mFragmentTransaction = getFragmentManager()
                        .beginTransaction();
                mFragmentTransaction.hide(fragmentArray[1]);
                mFragmentTransaction.show(fragmentArray[0]);
                mFragmentTransaction.commitAllowingStateLoss();
                getFragmentManager().executePendingTransactions();

                // The selected tab gets a purple background with white text and the other gets
                // grey; the right-tab handler mirrors this.
                tv_vote_right.setBackgroundResource(R.drawable.base_corner_round_grey_right);
                tv_vote_right.setTextColor(getResources().getColor(R.color.text_color_gray));
                tv_notice_left.setBackgroundResource(R.drawable.base_corner_round_purse_left);
                tv_notice_left.setTextColor(getResources().getColor(R.color.white));
            }
        });


        tv_vote_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction mFragmentTransaction = getFragmentManager()
                        .beginTransaction();
                mFragmentTransaction.hide(fragmentArray[0]);
                mFragmentTransaction.show(fragmentArray[1]);
                mFragmentTransaction.commitAllowingStateLoss();
                getFragmentManager().executePendingTransactions();

                tv_vote_right.setBackgroundResource(R.drawable.base_corner_round_purse_right);
                tv_vote_right.setTextColor(getResources().getColor(R.color.white));
                tv_notice_left.setBackgroundResource(R.drawable.base_corner_round_grey_left);
                tv_notice_left.setTextColor(getResources().getColor(R.color.text_color_gray));
            }
        });
        // Only the exact string "1" enables sending; null or any other value hides the button.
        String hasSendNotice = SharePreferenceParamsManager.getInstance().getSendNoticeRoot();
        if ("1".equals(hasSendNotice)) {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With votes enabled, the popup lets the user choose notice or vote; otherwise
                    // the notice composer opens directly with the user's own JID.
                    if (FurtherControl.hasFurther(BeemApplication.getAppContext(), "has_vote_further")) {
                        showPopupWindow();
                    } else {
                        Intent intent = new Intent(context, NotificationNew.class);
                        intent.putExtra("myContact", AccountManager.getInstance().getSelfJID());
                        startActivity(intent);
                    }


                }
            });
        } else {
            // INVISIBLE, unlike GONE, keeps the button's space in the layout.
            sendButton.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The notice fragment's listener is removed when this view is destroyed, though the cached
        // view may be reused later.
        LZL.i("onDestroyView");
        ((NoticeFragment) fragmentArray[0]).removeListener();
    }

    /**
     * The XMPP facade goes only to the notice fragment; the vote list never receives it.
     */
    @Override
    public void initData(IXmppFacade xmppFacade) {
        ((SuperFragment) fragmentArray[0]).initData(xmppFacade);
    }

    /**
     * 展示弹框的内部方法.
     */
    private void showPopupWindow() {
        // The x offset right-aligns the 140dp-wide popup: if dip2px(140) gives 420 on a 1080-pixel
        // screen, x = 1080 − 420 − 10 = 650 pixels from the button's left edge. The y offset of
        // −8dp pulls it up over the button's bottom edge.
        if (popupWindow != null)
            popupWindow.showAsDropDown(
                    sendButton,
                    MeasureUtil.getInstance()
                            .getScreenWidth()
                            - MeasureUtil.getInstance()
                            .dip2px(140) - 10,
                    -MeasureUtil.getInstance().dip2px(8));
        else {
            // Width and height are fixed here, and the width must match the 140dp used in the x
            // offset.
            popupWindow = new PopupWindow(getActivity());
            popupWindow.setWidth(MeasureUtil.getInstance().dip2px(140));
            popupWindow.setHeight(MeasureUtil.getInstance().dip2px(96));
            //弹出框只加载，要显示的视图即可，不需要将返回的view添加到布局文件中，只加载需要的参数
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_createlist, null);
            TextView tv1 = (TextView) view.findViewById(R.id.text1);
            TextView tv2 = (TextView) view.findViewById(R.id.text2);
            tv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // First option starts the notice composer with the same extra as the direct
                    // path.
                    Intent intent = new Intent(context, NotificationNew.class);
                    intent.putExtra("myContact", AccountManager.getInstance().getSelfJID());
                    startActivity(intent);
                    // Dismissed after starting the activity, so the popup is gone on return and
                    // the next click reshows it.
                    popupWindow.dismiss();
                }
            });

            tv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Second option opens vote creation with no extras.
                    Intent intentVote = new Intent(context, CreateVoteActivity.class);
                    startActivity(intentVote);
                    popupWindow.dismiss();
                }
            });

            //设置弹出框点外面是否可以消失
            popupWindow.setOutsideTouchable(false);
            // Focusable lets the popup take key events such as back, while outside touches do not
            // dismiss it.
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(getActivity().getResources()
                    .getDrawable(R.drawable.dlg_share_bg));
            // Content and background are set before the first showAsDropDown; later calls reuse
            // them unchanged.
            popupWindow.setContentView(view);
            popupWindow.showAsDropDown(
                    sendButton,
                    MeasureUtil.getInstance()
                            .getScreenWidth()
                            - MeasureUtil.getInstance()
                            .dip2px(140) - 10,
                    -MeasureUtil.getInstance().dip2px(8));
        }
    }
}
