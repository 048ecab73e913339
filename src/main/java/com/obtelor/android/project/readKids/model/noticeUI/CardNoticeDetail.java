/*
 * Shows one office card notice whose ID arrives in the "noticeID" extra. Without that extra, only
 * the header is set up. With it, OfficeNoticeQuery updates the record and then loads it, and the
 * body, sender nickname and time are bound. Any exception while binding, such as a null record, is
 * printed and leaves the views unfilled.
 */
package com.obtelor.android.project.readKids.model.noticeUI;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.db.OfficeNoticeQuery;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModelOffice;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

public class CardNoticeDetail extends BaitaiBaseActivity {

    private NoticeModelOffice cardNotice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_notice_detail);
        ((Button)findViewById(R.id.head_right_btn)).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.head_center_tv)).setText(R.string.notice_details);
        String noticeId = getIntent().getStringExtra("noticeID");
        if (noticeId != null) {
            OfficeNoticeQuery officeDB = new OfficeNoticeQuery(context, null);
            // update is called before findOffice, so the loaded record already includes any change
            // that update makes.
            officeDB.update(noticeId);
            cardNotice = officeDB.findOffice(noticeId);
            LZL.i("cardNoticeDetail", ""+ cardNotice);
            try {
                //监测状态
                Drawable statusDrawable = getResources().getDrawable(R.drawable.notice_recieved_icon);
                TextView notice_content = (TextView) findViewById(R.id.notice_content);
                TextView tv_notice_fromOrTo = (TextView) findViewById(R.id.tv_notice_fromOrTo);
                TextView notice_time = (TextView) findViewById(R.id.notice_time);
                // The body text gets a trailing newline.
                notice_content.setText(cardNotice.getBody() + "\n");
                tv_notice_fromOrTo.setCompoundDrawablesWithIntrinsicBounds(statusDrawable, null, null, null);
                tv_notice_fromOrTo.setText(cardNotice.nickname);
                notice_time.setText(ZHGUtils.getShowTime(cardNotice.getCreateTime()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sets the "noticeID" extra that onCreate reads. A null ID makes the screen show only its
     * header.
     */
    public static Intent createIntent(Context context, String noticeID) {
        Intent it = new Intent(context, CardNoticeDetail.class);
        it.putExtra("noticeID", noticeID);
        return it;
    }

}
