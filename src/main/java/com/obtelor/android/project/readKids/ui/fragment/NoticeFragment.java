/*
 * Shows notices in a swipeable pager whose pages are office notices, received notices and, only
 * when the user may send, sent notices, each with its count in the page title.
 * initData(IXmppFacade) stores the notice manager, clears the notification, rebuilds the pages on
 * the main thread and starts a worker task in which the presenter fills the three shared lists.
 * The presenter's callback then posts a message; handlerMessage wraps each list in an animated
 * adapter, registers the remote listener and binds the visible page. Later changes (remote
 * callbacks, single and multi-select deletes from the context menu) edit the same lists in place
 * and refresh the adapters and the indicator. initData needs viewPager and indicator, which are
 * only looked up in onActivityCreated, so it must run after that.
 */
package com.obtelor.android.project.readKids.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.db.NoticeMsgDB;
import com.obtelor.android.project.readKids.db.NoticeMsgStatusDB;
import com.obtelor.android.project.readKids.db.OfficeNoticeQuery;
import com.obtelor.android.project.readKids.model.noticeLogic.INoticeComingListener;
import com.obtelor.android.project.readKids.model.noticeLogic.INoticeManager;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModel;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModelOffice;
import com.obtelor.android.project.readKids.model.noticeUI.AC_RCVDetails;
import com.obtelor.android.project.readKids.model.noticeUI.AC_SendDetails;
import com.obtelor.android.project.readKids.model.noticeUI.CardNoticeDetail;
import com.obtelor.android.project.readKids.model.noticeUI.OfficeNoticeDetail;
import com.obtelor.android.project.readKids.service.aidl.IXmppFacade;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class NoticeFragment extends SuperFragment implements NoticeFragmentIV {

    /**
     * Starts at 1 so the received page is shown first; onPageSelected updates it, so a later
     * InitViewPager reopens the page last chosen.
     */
    private int currentPage = 1;
    private static final int menu_delete_one = 2;
    private static final int menu_delete_all = 3;
    /**
     * Used both as the task code passed to addThread and as the Message.what that handlerMessage
     * checks, tying the worker run to its main-thread follow-up.
     */
    private static final int handler_initdata = 1;
    private TitlePageIndicator indicator;
    private ViewPager viewPager;
    /**
     * The three lists are created once in onCreate and never replaced; MyAdapter wraps these same
     * instances, so in-place fills, inserts and removals show after notifyDataSetChanged.
     */
    private List<NoticeModel> sends = null;
    private List<NoticeModel> receives = null;
    private List<NoticeModel> offices = null;
    private MyOnPageChangeListener pageChangeListener;
    private MyViewPagerAdapter viewPagerAdapter;
    /**
     * Page views in pager order: office at 0, received at 1, sent at 2 only with send authority;
     * MyViewPagerAdapter reads this list directly for count and views.
     */
    private List<View> childViews;
    private ListView lv_office;
    private ListView lv_rcv;
    private ListView lv_send;
    private NoticeFragmentIP presenter;
    private View office_View;
    private View receivedView;
    private View sendedView;
    private String[] noticeTitles;
    private NoticeMsgDB noticeDB;
    private NoticeMsgStatusDB noticeStatusDB;
    private OfficeNoticeQuery officeDB;
    private INoticeManager noticeManager;
    /**
     * Set by InitViewPager from the stored preference; decides whether the third page and the
     * three-title array are used.
     */
    private boolean hasSendNoticeAuthority = false;
    /**
     * Scratch state for one "delete all" dialog: candidates, their labels in the same order, and
     * the entries the user ticked. All three are created when the menu item is picked and nulled
     * after OK.
     */
    private List<NoticeModel> allWaitDel;
    private List<String> tampShowDg;
    private List<NoticeModel> allCheckeds;
    private AnimationAdapter sendAdapter, rcvAdapter, officeAdapter;
    /**
     * A single instance, so the object added in handlerMessage is the same one removed in onPause.
     */
    private INoticeComingListener listener = new NoticeListener();

    @Override
    public void initData(IXmppFacade xmppFace) {
        try {
            LZL.i("initData is running.........");
            // noticeManager is first set here; handlerMessage and removeListener use it inside try
            // blocks, so calls before this only print a NullPointerException.
            noticeManager = xmppFace.getNoticeManager();
            noticeManager.deleteNotification(); // 删除通知图标
            this.initData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread started by addThread; params[0] is the handler code passed there.
     * The presenter queries here and fills the three shared lists in place on the main thread,
     * then reports back through initDataCallBack.
     */
    @Override
    protected void threadTaskHandler(Object... params) {
        try {
            // params[0] must be an Integer; another type throws ClassCastException, which the
            // catch below only prints, so the presenter is not asked to load.
            int what = (Integer) params[0];
            if (what == handler_initdata) {
                presenter.initData(sends, receives, offices);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void initDataCallBack() {
        // Hands on to handlerMessage through the main thread queue, where the adapters and views
        // may be touched.
        mHandler.sendEmptyMessage(handler_initdata);
    }

    @Override
    protected void handlerMessage(Message msg) {
        // Adapters are built only on the first load; later loads reuse them, which works because
        // they wrap the same list instances the presenter refills.
        if (msg.what == handler_initdata) {
            if (officeAdapter == null) {
                officeAdapter = new SwingBottomInAnimationAdapter(new MyAdapter(offices));
            }
            if (rcvAdapter == null) {
                rcvAdapter = new SwingBottomInAnimationAdapter(new MyAdapter(receives));
            }
            if (sendAdapter == null) {
                sendAdapter = new SwingBottomInAnimationAdapter(new MyAdapter(sends));
            }
            try {
                // The listener is added on each load and removed in onPause, so notices arriving
                // while paused reach the lists only on the next load.
                noticeManager.addListener(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            showView();
            // Refreshes the page titles, which getPageTitle builds from the current list sizes.
            indicator.notifyDataSetChanged();
        }
    }

    private void showView() {
        // Posted rather than run inline, so the binding happens on the main thread after the
        // current handler message or page-change callback returns.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                LZL.d("viewPager currentItem = %d", viewPager.getCurrentItem());
                // The database helpers are created lazily here, on the first bind, so the
                // context-menu deletes rely on showView having run at least once.
                if (noticeDB == null)
                    noticeDB = new NoticeMsgDB(context, null);
                if (noticeStatusDB == null)
                    noticeStatusDB = new NoticeMsgStatusDB(context, null);
                if (officeDB == null)
                    officeDB = new OfficeNoticeQuery(context, null);

                // Only the visible page is bound: 0 is office, 1 is received, any other index is
                // sent; other pages are bound when onPageSelected calls this again.
                if (viewPager.getCurrentItem() == 0) {
                    // InitViewPager nulls these references whenever it re-inflates the pages, so
                    // this lookup finds the ListView inside the new page view; the adapter is
                    // reattached on every call.
                    if (lv_office == null) {
                        lv_office = (ListView) office_View.findViewById(R.id.lv_notices_show);
                        lv_office.setOnItemClickListener(new ItemClickListener());
                        registerForContextMenu(lv_office);
                    }
                    officeAdapter.setAbsListView(lv_office);
                    lv_office.setAdapter(officeAdapter);
                    officeAdapter.notifyDataSetChanged();
                } else if (viewPager.getCurrentItem() == 1) {
                    // For the received page the adapter is attached and refreshed only when its
                    // ListView is first looked up; while lv_rcv stays set, later calls change
                    // nothing for this page.
                    if (lv_rcv == null) {
                        lv_rcv = (ListView) receivedView.findViewById(R.id.lv_notices_show);
                        lv_rcv.setOnItemClickListener(new ItemClickListener());
                        registerForContextMenu(lv_rcv);
                        rcvAdapter.setAbsListView(lv_rcv);
                        lv_rcv.setAdapter(rcvAdapter);
                        rcvAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (lv_send == null) {
                        lv_send = (ListView) sendedView.findViewById(R.id.lv_notices_show);
                        lv_send.setOnItemClickListener(new ItemClickListener());
                        registerForContextMenu(lv_send);
                    }
                    sendAdapter.setAbsListView(lv_send);
                    lv_send.setAdapter(sendAdapter);
                    sendAdapter.notifyDataSetChanged();
                }
                // Logs how long the bind took in milliseconds.
                LZL.e("spent time = %s", String.valueOf(System.currentTimeMillis() - startTime));
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists and presenter are created before any view exists, so the worker task and
        // adapters always find non-null lists.
        childViews = new ArrayList<View>();
        sends = new ArrayList<NoticeModel>();
        receives = new ArrayList<NoticeModel>();
        offices = new ArrayList<NoticeModel>();
        presenter = new NoticeFragmentIP(NoticeFragment.this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notice_fragment_new, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LZL.i("onActivityCreated is running.........");
        super.onActivityCreated(savedInstanceState);
        // The pager and indicator are looked up here; InitViewPager and showView use them, so
        // initData must not run before this.
        viewPager = (ViewPager) getView().findViewById(R.id.viewpager_notice);
        indicator = (TitlePageIndicator) getView().findViewById(R.id.indicator);
        presenter.setCxt(context);
    }

    public void initData() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                NoticeFragment.this.InitViewPager();
            }
        });
        // 开启数据初始化工作线程
        addThread(handler_initdata);
    }

    private void InitViewPager() {
        // Only the exact string "1" grants send authority; any other value, including null, gives
        // two pages because "1".equals(null) is false.
        String hasSendNotice = SharePreferenceParamsManager.getInstance().getSendNoticeRoot();
        if ("1".equals(hasSendNotice)) {
            hasSendNoticeAuthority = true;
        } else {
            hasSendNoticeAuthority = false;
        }

        // Clearing the page list and the ListView references makes each call start from freshly
        // inflated pages, so showView re-finds its ListViews.
        childViews.clear();
        lv_office = null;
        lv_rcv = null;
        lv_send = null;

        LayoutInflater inflater = context.getLayoutInflater();
        // All three pages inflate the same layout, so each has its own lv_notices_show and the
        // lookups in showView must go through the matching page view.
        sendedView = inflater.inflate(R.layout.notice_fragment_childpage, null);
        receivedView = inflater.inflate(R.layout.notice_fragment_childpage, null);
        office_View = inflater.inflate(R.layout.notice_fragment_childpage, null);
        // The add order fixes the page indices that showView, onContextItemSelected and
        // getPageTitle compare against.
        childViews.add(office_View);
        childViews.add(receivedView);

        if (hasSendNoticeAuthority) {
            childViews.add(sendedView);
            // The title array is picked to match the page count, two titles without authority and
            // three with it.
            noticeTitles = getResources().getStringArray(R.array.notice_titles_canSend);
        } else {
            noticeTitles = getResources().getStringArray(R.array.notice_titles_cannotSend);
        }
        // The pager adapter is made once; later rebuilds give it the current title array.
        if (viewPagerAdapter == null) {
            viewPagerAdapter = new MyViewPagerAdapter(noticeTitles);
        } else {
            viewPagerAdapter.titles = noticeTitles;
        }

        if (pageChangeListener == null) {
            pageChangeListener = new MyOnPageChangeListener();
        }

        // The limit equals the number of pages, so with two or three pages every page stays
        // attached and keeps its ListView while off screen.
        viewPager.setOffscreenPageLimit(childViews.size());
        // Setting the adapter again, together with getItemPosition returning POSITION_NONE, makes
        // the pager drop old page views and instantiate the new ones from childViews.
        viewPager.setAdapter(viewPagerAdapter);
        indicator.setTextColor(getResources().getColor(R.color.purse));
        indicator.setSelectedColor(this.getResources().getColor(R.color.purse));
        indicator.setFooterColor(this.getResources().getColor(R.color.purse));
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(pageChangeListener);
        indicator.notifyDataSetChanged();
        viewPager.setCurrentItem(currentPage);// 默认显示第二面
    }

    @Override
    public void onPause() {
        super.onPause();
        LZL.i("onPause");
        // Stops remote notice callbacks while paused; they are registered again only when
        // handlerMessage runs for a new load.
        this.removeListener();
    }

    public void removeListener() {
        try {
            noticeManager.removeListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Both items are added for every registered ListView; onContextItemSelected picks the list
        // to act on from the current pager page, not from the pressed view.
        menu.add(0, menu_delete_one, 0, getString(R.string.notice_delete_one));
        menu.add(0, menu_delete_all, 0, getString(R.string.notice_delete_all));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case menu_delete_one:
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                // The adapter position is the index in the shared list, since MyAdapter reads that
                // list directly and the animation wrapper keeps positions.
                int posNum = info.position;
                if (viewPager.getCurrentItem() == 0) {
                    // The office list must hold only NoticeModelOffice entries for this cast; the
                    // office delete has no condition.
                    NoticeModelOffice office = (NoticeModelOffice) offices.get(posNum);
                    officeDB.delete(office.getId());
                    offices.remove(posNum);
                    officeAdapter.notifyDataSetChanged();
                    indicator.notifyDataSetChanged();
                } else if (viewPager.getCurrentItem() == 1) {
                    NoticeModel notice = receives.get(posNum);
                    // A received notice can only be deleted once its own status is non-empty; an
                    // empty status (shown as unread in getView) only raises a toast.
                    if (!"".equals(notice.getSelfRRStatus())) {
                        noticeDB.deleteAllByIds(notice.getId());
                        receives.remove(posNum);
                        rcvAdapter.notifyDataSetChanged();
                        indicator.notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, R.string.notice_delete_error_receive, Toast.LENGTH_LONG).show();
                    }
                } else {
                    NoticeModel notice = sends.get(posNum);
                    // A sent notice can only be deleted after at least one reply; with a reply
                    // count of zero a toast is shown instead.
                    if (notice.getReplyCount() > 0) {
                        noticeDB.deleteAllByIds(notice.getId());
                        // Deleting a sent notice also removes its status rows, which the received
                        // delete does not touch.
                        noticeStatusDB.delete(notice.getId());
                        sends.remove(posNum);
                        sendAdapter.notifyDataSetChanged();
                        indicator.notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, R.string.notice_delete_error_send, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case menu_delete_all:
                // Fresh lists for each selection, so ticks from an earlier dialog never carry
                // over.
                allWaitDel = new ArrayList<NoticeModel>();
                tampShowDg = new ArrayList<String>();
                allCheckeds = new ArrayList<NoticeModel>();
                if (viewPager.getCurrentItem() == 0) {
                    allWaitDel.addAll(offices);
                    if (allWaitDel.size() > 0) {
                        for (NoticeModel n : allWaitDel) {
                            NoticeModelOffice office = (NoticeModelOffice) n;
                            // Each label is the office title, a newline and the sender's nickname,
                            // added in the same order as allWaitDel.
                            tampShowDg.add(office.title + "\n" + office.getFromNickName());
                        }
                    }
                } else if (viewPager.getCurrentItem() == 1) {
                    for (NoticeModel n : receives) {
                        // Only received notices with a non-empty reply value are offered for
                        // deletion.
                        if (!"".equals(n.getSelfReplyYNE())) {
                            allWaitDel.add(n);
                        }
                    }
                    if (allWaitDel.size() > 0) {
                        for (NoticeModel n : allWaitDel) {
                            tampShowDg.add(n.getBody() + "\n" + n.getFromNickName());
                        }
                    }
                } else if (viewPager.getCurrentItem() == 2) {
                    for (NoticeModel n : sends) {
                        if (n.getReplyCount() > 0) {
                            allWaitDel.add(n);
                        }
                    }
                    if (allWaitDel.size() > 0) {
                        for (NoticeModel n : allWaitDel) {
                            tampShowDg.add(n.getBody() + "\n" + n.getFromNickName());
                        }
                    }
                }
                // With no candidates a toast is shown and the dialog is never built.
                if (allWaitDel.size() == 0) {
                    Toast.makeText(context, getResources().getString(R.string.notice_has_nochoosed), Toast.LENGTH_LONG).show();
                    return super.onContextItemSelected(item);
                }

                final String[] items = tampShowDg.toArray(new String[tampShowDg.size()]);
                // A new boolean array is all false, so the dialog opens with nothing ticked.
                boolean[] itemChoosedStatus = new boolean[items.length];
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.notice_delete_title));
                builder.setMultiChoiceItems(items, itemChoosedStatus, new DialogInterface.OnMultiChoiceClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
                        if (isChecked) {
                            // whichButton indexes items, which was built from allWaitDel in the
                            // same order, so it picks the matching notice; unticking removes the
                            // first entry equal to it.
                            allCheckeds.add(allWaitDel.get(whichButton));
                        } else {
                            NoticeModel n = allWaitDel.get(whichButton);
                            allCheckeds.remove(n);
                        }
                    }
                });

                builder.setPositiveButton(getResources().getString(R.string.OkButton), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Pressing OK with nothing ticked deletes nothing but still clears the
                        // scratch lists below.
                        if (allCheckeds.size() != 0) {
                            StringBuffer suff = new StringBuffer();
                            for (NoticeModel n : allCheckeds) {
                                suff.append(n.getId()).append(",");
                            }
                            // Joins the ids with commas and drops the trailing one; for ids "a"
                            // and "b" the buffer "a,b," becomes "a,b". The size check above
                            // guarantees there is a comma to drop.
                            suff.deleteCharAt(suff.length() - 1);
                            // The table and list are chosen by the page current when OK is
                            // pressed, so the ids apply to the page the dialog was opened from
                            // only if the page has not changed.
                            if (viewPager.getCurrentItem() == 0) {
                                officeDB.delete(suff.toString());
                                // removeAll removes every list entry equal to any ticked notice.
                                offices.removeAll(allCheckeds);
                                officeAdapter.notifyDataSetChanged();
                                indicator.notifyDataSetChanged();
                            } else if (viewPager.getCurrentItem() == 1) {
                                noticeDB.deleteAllByIds(suff.toString());
                                receives.removeAll(allCheckeds);
                                rcvAdapter.notifyDataSetChanged();
                                indicator.notifyDataSetChanged();
                            } else if (viewPager.getCurrentItem() == 2) {
                                noticeDB.deleteAllByIds(suff.toString());
                                noticeStatusDB.delete(suff.toString());
                                sends.removeAll(allCheckeds);
                                sendAdapter.notifyDataSetChanged();
                                indicator.notifyDataSetChanged();
                            }
                        }
                        // The scratch lists are emptied and nulled only on OK; Cancel just
                        // dismisses and leaves them until the next "delete all" replaces them.
                        allWaitDel.clear();
                        allWaitDel = null;
                        tampShowDg.clear();
                        tampShowDg = null;
                        allCheckeds.clear();
                        allCheckeds = null;
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.CancelButton), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
        }
        // Both menu cases end here and return the superclass result rather than true.
        return super.onContextItemSelected(item);
    }

    /**
     * Remote callbacks may arrive off the main thread, so each one posts both the list change
     * and the adapter refresh to mHandler.
     */
    private class NoticeListener extends INoticeComingListener.Stub {

        /**
         * The listener is registered only in handlerMessage after the adapters are built, so
         * rcvAdapter is set when this runs.
         */
        @Override
        public void comingClientNewNotice(final NoticeModel notice) throws RemoteException {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Inserted at index 0 so the newest notice shows at the top, and the received
                    // title count goes up by one.
                    receives.add(0, notice);
                    rcvAdapter.notifyDataSetChanged();
                    indicator.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void noticeIsReaded(final String noticeID) throws RemoteException {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Linear search by id; only the first match gets one more read, and if none
                    // matches the list is unchanged but still refreshed.
                    for (NoticeModel n : sends) {
                        if (n.getId().equals(noticeID)) {
                            int readCount = n.getReadCount();
                            readCount++;
                            n.setReadCount(readCount);
                            break;
                        }
                    }
                    sendAdapter.notifyDataSetChanged();
                    indicator.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void noticeISReplyed(final String noticeID) throws RemoteException {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Same search for replies; once the count goes above zero, that sent notice
                    // can be deleted from the context menu.
                    for (NoticeModel n : sends) {
                        if (n.getId().equals(noticeID)) {
                            int replyCount = n.getReplyCount();
                            replyCount++;
                            n.setReplyCount(replyCount);
                            break;
                        }
                    }
                    sendAdapter.notifyDataSetChanged();
                    indicator.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void comingOfficeNew(final NoticeModel notice) throws RemoteException {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // New office notices also go to the top of their list.
                    offices.add(0, notice);
                    officeAdapter.notifyDataSetChanged();
                    indicator.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Renders any of the three lists, choosing the row layout per item from its type and
     * direction.
     */
    private class MyAdapter extends BaseAdapter {

        private Collection<NoticeModel> notices;
        private LayoutInflater inflate;

        public MyAdapter(List<NoticeModel> ns) {
            // Collections.synchronizedList returns a view backed by the given list, so edits to
            // the shared list appear here without copying.
            notices = Collections.synchronizedList(ns);
            inflate = context.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return notices.size();
        }

        @Override
        public Object getItem(int position) {
            // The cast back to List is needed because the field is typed as Collection.
            return ((List<NoticeModel>) notices).get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position and is not tied to the notice.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // A recycled view is reused only if it carries a ViewHolder tag; otherwise a new row
            // is inflated and tagged.
            if (convertView == null || convertView.getTag() == null) {
                vh = new ViewHolder();
                convertView = inflate.inflate(R.layout.notice_fragment_childpage_item_new, null);

                vh.tv_notice_content = (TextView) convertView.findViewById(R.id.tv_notice_content);
                vh.tv_notice_isread = (TextView) convertView.findViewById(R.id.tv_notice_isread);
                vh.tv_notice_isreplay = (TextView) convertView.findViewById(R.id.tv_notice_isreplay);
                vh.tv_notice_human = (TextView) convertView.findViewById(R.id.tv_notice_human);
                vh.tv_notice_sendtime = (TextView) convertView.findViewById(R.id.tv_notice_sendtime);
                vh.iv_notice_type = (ImageView) convertView.findViewById(R.id.iv_notice_type);
                vh.ll_readReply = (LinearLayout) convertView.findViewById(R.id.ll_readReply);
                vh.ll_toCount = (LinearLayout) convertView.findViewById(R.id.ll_toCount);
                vh.tv_toCount = (TextView) convertView.findViewById(R.id.tv_notice_toCount);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            NoticeModel n = ((List<NoticeModel>) notices).get(position);
            if (n instanceof NoticeModelOffice) {
                NoticeModelOffice office = (NoticeModelOffice) n;
                // Office rows show the single-label area and hide the read/reply pair.
                vh.ll_toCount.setVisibility(View.VISIBLE);
                vh.ll_readReply.setVisibility(View.GONE);
                Drawable statusDrawable = getResources().getDrawable(R.drawable.notice_sended_icon);
                vh.tv_notice_human.setText(office.nickname);
                vh.tv_notice_human.setCompoundDrawablesWithIntrinsicBounds(statusDrawable, null, null, null);

                // An empty read value means unread, in red; any other value counts as read, in sky
                // blue.
                if ("".equals(office.getIsRead())) {
                    vh.tv_toCount.setText(getString(R.string.message_not_read_label));
                    vh.tv_toCount.setTextColor(getResources().getColor(R.color.red));
                } else {
                    vh.tv_toCount.setText(getString(R.string.message_read_label));
                    vh.tv_toCount.setTextColor(getResources().getColor(R.color.blue_sky));
                }
                vh.tv_notice_sendtime.setText(ZHGUtils.getShowTime(office.getCreateTime()));
                // Resource types get the attachment icon, vote-only types the vote icon, and every
                // other msgtype the plain icon.
                if ("RESOURCE".equals(office.msgtype) || "NEED_REPLY_RESOURCE".equals(office.msgtype) || "NEED_REPLY_RESOURCE_VOTE".equals(office.msgtype) || "VOTE_RESOURCE".equals(office.msgtype)) {
                    vh.iv_notice_type.setImageResource(R.drawable.notice_type_attach);
                } else if ("VOTE".equals(office.msgtype) || "NEED_REPLY_VOTE".equals(office.msgtype)) {
                    vh.iv_notice_type.setImageResource(R.drawable.notice_type_vote);
                } else {
                    vh.iv_notice_type.setImageResource(R.drawable.notice_type_normar);
                }
                vh.tv_notice_content.setText(office.title);
            } else {
                // A direction of 0 means a received notice; any other value is treated as sent.
                if (n.getSendORrcv() == Integer.parseInt("0")) {
                    vh.ll_toCount.setVisibility(View.GONE);
                    vh.ll_readReply.setVisibility(View.VISIBLE);

                    Drawable statusDrawable = getResources().getDrawable(R.drawable.notice_recieved_icon);
                    vh.tv_notice_human.setText(n.getFromNickName());
                    vh.tv_notice_human.setCompoundDrawablesWithIntrinsicBounds(statusDrawable, null, null, null);

                    // Status "" means unread and not replied; a number below 4 means read and not
                    // replied; "4" shows the reply choice; "5" shows read and not replied. A
                    // non-empty status that is not a number makes parseInt throw, and no branch
                    // sets these labels for numbers above 5.
                    if ("".equals(n.getSelfRRStatus())) {
                        vh.tv_notice_isread.setText(context.getString(R.string.message_not_read_label));
                        vh.tv_notice_isread.setTextColor(getResources().getColor(R.color.red));
                        vh.tv_notice_isreplay.setText(getString(R.string.not_reply));
                        vh.tv_notice_isreplay.setTextColor(getResources().getColor(R.color.red));
                    } else if (Integer.parseInt(n.getSelfRRStatus()) < 4) {
                        vh.tv_notice_isread.setText(context.getString(R.string.message_read_label));
                        vh.tv_notice_isread.setTextColor(getResources().getColor(R.color.blue_sky));
                        vh.tv_notice_isreplay.setText(getString(R.string.not_reply));
                        vh.tv_notice_isreplay.setTextColor(getResources().getColor(R.color.red));
                    } else if ("4".equals(n.getSelfRRStatus())) {
                        vh.tv_notice_isread.setText(context.getString(R.string.message_read_label));
                        vh.tv_notice_isread.setTextColor(getResources().getColor(R.color.blue_sky));
                        vh.tv_notice_isreplay.setText(getYNELSE(n.getSelfReplyYNE()));
                        vh.tv_notice_isreplay.setTextColor(getResources().getColor(R.color.blue_sky));
                    } else if ("5".equals(n.getSelfRRStatus())) {
                        vh.tv_notice_isread.setText(context.getString(R.string.message_read_label));
                        vh.tv_notice_isread.setTextColor(getResources().getColor(R.color.blue_sky));
                        vh.tv_notice_isreplay.setText(getString(R.string.not_reply));
                        vh.tv_notice_isreplay.setTextColor(getResources().getColor(R.color.red));
                    }
                } else {
                    vh.ll_toCount.setVisibility(View.VISIBLE);
                    vh.ll_readReply.setVisibility(View.GONE);

                    Drawable statusDrawable = getResources().getDrawable(R.drawable.notice_sended_icon);
                    vh.tv_notice_human.setText(n.getToName());
                    vh.tv_notice_human.setCompoundDrawablesWithIntrinsicBounds(statusDrawable, null, null, null);

                    // Shows read/replied/recipients, for example 3 reads, 1 reply and 10
                    // recipients give "3/1/10".
                    vh.tv_toCount.setText(n.getReadCount() + "/" + n.getReplyCount() + "/" + n.getRcvCount());
                }
                vh.tv_notice_sendtime.setText(ZHGUtils.getShowTime((n.getCreateTime())));
                String smsTypeTemp = n.getMimeType();
                // Both spellings of the video type map to the video icon; unknown types get the
                // plain icon.
                if ("MSG_MIME_VOICE".equals(smsTypeTemp)) {
                    vh.iv_notice_type.setImageResource(R.drawable.notice_type_voice);
                } else if ("MSG_MIME_VEDEO".equals(smsTypeTemp) || "MSG_MIME_VIDEO".equals(smsTypeTemp)) {
                    vh.iv_notice_type.setImageResource(R.drawable.notice_type_video);
                } else if ("MSG_MIME_IMAGE".equals(smsTypeTemp)) {
                    vh.iv_notice_type.setImageResource(R.drawable.notice_type_image);
                } else {
                    vh.iv_notice_type.setImageResource(R.drawable.notice_type_normar);
                }
                vh.tv_notice_content.setText(n.getBody());
            }
            return convertView;
        }

        /**
         * Maps the reply choice: "0" to yes, "1" to no, anything else, including null, to the
         * other answer.
         */
        private String getYNELSE(String noticeContent) {
            if ("0".equals(noticeContent)) {
                return getString(R.string.notice_reply_yes);
            } else if ("1".equals(noticeContent)) {
                return getString(R.string.notice_reply_no);
            } else {
                return getString(R.string.notice_reply_else);
            }
        }

        private String getOfficeType(String mimeType) {
            if ("NORMAL".equals(mimeType)) {

            } else if ("NORMAL".equals(mimeType)) {

            }
            return null;

        }

        /**
         * Caches the row's child views so recycled rows skip findViewById.
         */
        class ViewHolder {
            ImageView iv_notice_type;
            TextView tv_notice_content, tv_notice_isread, tv_notice_isreplay, tv_notice_human, tv_notice_sendtime, tv_toCount;
            LinearLayout ll_readReply;
            LinearLayout ll_toCount;
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Returns the adapter item, the same object as in the shared list; office items are
            // checked first so they take the office path even though they are also stored as
            // NoticeModel.
            Object obj = parent.getItemAtPosition(position);
            if (obj instanceof NoticeModelOffice) {
                NoticeModelOffice office = (NoticeModelOffice) obj;
                // Office notices of type "NORMAL" open the card detail screen; all other types
                // open the office detail screen.
                if (office.msgtype.equals("NORMAL")) {
                    context.startActivity(CardNoticeDetail.createIntent(context, office.getId()));
                } else {
                    context.startActivity(OfficeNoticeDetail.createIntent(context, office.getId()));
                }

            } else if (obj instanceof NoticeModel) {

                NoticeModel notice = (NoticeModel) obj;
                Intent intent = null;
                // Compares the direction as a string, so it matches only when it is 0, the same
                // test getView uses for received rows.
                if ("0".equals("" + notice.getSendORrcv())) {
                    intent = AC_RCVDetails.createIntent(context, notice.getId());
                } else {
                    intent = AC_SendDetails.createIntent(context, notice.getId());
                }
                startActivity(intent);
            }
        }
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Stored so a later rebuild in InitViewPager reopens this page.
            currentPage = arg0;
            LZL.i("onPageSelected...........position=%d", arg0);
            // The three adapters are built together in handlerMessage, so a non-null rcvAdapter
            // means showView can use all of them; page changes before the first load only record
            // the index.
            if (rcvAdapter != null) {
                NoticeFragment.this.showView();
            }
        }
    }

    /**
     * Pages are taken from childViews in place, so its count follows the authority check made in
     * InitViewPager.
     */
    public class MyViewPagerAdapter extends PagerAdapter {

        /**
         * Replaced by InitViewPager on every rebuild so the titles match the page count.
         */
        private String[] titles;

        public MyViewPagerAdapter(String[] titles) {
            this.titles = titles;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view at that index from childViews, which holds the same page views that
            // instantiateItem added.
            container.removeView(childViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LZL.i("instantiateItem........position=%d", position);
            container.addView(childViews.get(position));
            return childViews.get(position);
        }

        @Override
        public int getCount() {
            return childViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The key returned by instantiateItem is the page view itself, so the identity check
            // is enough.
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that no page keeps its place, so every refresh
            // re-creates the pages and picks up new page views and titles.
            return POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            LZL.i("PagerAdapter notifyDataSetChanged.........");
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each page shows its list's current size; any other index counts as 0.
            int count = 0;
            switch (position) {
                case 0:
                    count = offices.size();
                    break;
                case 1:
                    count = receives.size();
                    break;
                case 2:
                    count = sends.size();
                    break;
            }
            String subfix = "(" + count + ")";
            // Appends the count in brackets, so a title "T" with 5 received notices reads "T(5)";
            // the modulo keeps the index inside the title array.
            return this.titles[position % titles.length] + subfix;
        }
    }
}
