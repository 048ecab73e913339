/*
 * Shows a notice that the user sent, looked up by the presenter with "1". It displays the
 * recipient, the send time, the read and received counts, and yes, no and other tallies that
 * presenter.ynsStatistics computes for codes "0", "1" and "2". Attachments come only from local
 * files and are never downloaded. Clicking a voice attachment plays it, and clicking any other
 * attachment goes to the presenter. The header's right button opens ReplayDetailsNew for the same
 * notice.
 */
package com.obtelor.android.project.readKids.model.noticeUI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModel;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;
import com.obtelor.android.project.readKids.ui.TextToSpeechActivity;
import com.obtelor.android.project.readKids.utils.ChatMediaPlayer;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.obtelor.android.project.readKids.view.AudioModeView;

import java.io.File;

public class AC_SendDetails extends BaitaiBaseActivity implements AC_SendDetailsIV {
    private AudioModeView audioModeView;

    private TextView tv_rcvDept;
    private TextView tv_sendTime;
    private TextView tv_rcvCount;
    private TextView yes_count;
    private TextView no_count;
    private TextView else_count;
    private ImageView iv_attach_thumbRes;
    private TextView tv_attachLength;
    private TextView tv_noticeBody;
    /**
     * Read from the "noticeID" extra and forwarded to the reply-detail screen.
     */
    private String noticeID;
    private ChatMediaPlayer mediaPlayer;
    private NoticeModel notice;
    private AC_SendDetailsIP presenter;
    private TextView tv_readed_count;
    private ImageButton ibtn_speak;

    /**
     * Unlike the received-notice screen, this screen keeps the header's right button and labels it
     * for reply details. rightButtonClick handles that button.
     */
    private void viewSetInit() {
        this.tv_rcvDept = (TextView) findViewById(R.id.tv_rcvDept);
        this.tv_sendTime = (TextView) findViewById(R.id.tv_sendTime);
        this.yes_count = (TextView) findViewById(R.id.yes_count);
        this.no_count = (TextView) findViewById(R.id.no_count);
        this.else_count = (TextView) findViewById(R.id.else_count);
        this.tv_readed_count = (TextView) findViewById(R.id.tv_readed_count);
        this.iv_attach_thumbRes = (ImageView) findViewById(R.id.iv_attach_thumbRes);
        this.tv_attachLength = (TextView) findViewById(R.id.tv_attachLength);
        this.tv_noticeBody = (TextView) findViewById(R.id.tv_noticeBody);
        this.tv_rcvCount = (TextView) findViewById(R.id.tv_rcvCount);
        this.audioModeView = (AudioModeView) findViewById(R.id.view_audioModel);
        audioModeView.bringToFront();
        ((Button) findViewById(R.id.head_right_btn)).setText(R.string.string_reply_detail);
        ((TextView) findViewById(R.id.head_center_tv)).setText(R.string.notice_details);
        ibtn_speak = (ImageButton) findViewById(R.id.ibtn_speak);
    }

    /**
     * Each tally is a separate presenter query for this notice ID. The codes "0", "1" and "2" are
     * the same ones the received screen's yes, no and other buttons send.
     */
    private void viewSetData(NoticeModel notice) {
        tv_rcvDept.setText(notice.getToName());
        tv_sendTime.setText(ZHGUtils.getShowTime(notice.getCreateTime()));//发送时间
        tv_readed_count.setText(String.valueOf(notice.getReadCount()));//已阅数量
        tv_noticeBody.setText(notice.getBody());
        tv_rcvCount.setText(String.valueOf(notice.getRcvCount()));//接收数量
        yes_count.setText(String.valueOf(presenter.ynsStatistics(notice.getId(), "0")));
        no_count.setText(String.valueOf(presenter.ynsStatistics(notice.getId(), "1")));
        else_count.setText(String.valueOf(presenter.ynsStatistics(notice.getId(), "2")));

        // The thumbnail comes from the notice's own thumbnail path, not the resource path plus
        // ".png" used on the received screen.
        if ("MSG_MIME_IMAGE".equals(notice.getMimeType())) {
            iv_attach_thumbRes.setImageBitmap(presenter.getThumbBM(notice.getResPathThumb()));
        }
        // Video is matched under both spellings. Its length text comes from the presenter reading
        // the resource file, not from the stored duration.
        if ("MSG_MIME_VEDEO".equals(notice.getMimeType()) || "MSG_MIME_VIDEO".equals(notice.getMimeType())) {
            iv_attach_thumbRes.setImageBitmap(presenter.getThumbBM(notice.getResPathThumb()));
            tv_attachLength.setText(presenter.getVedioLength(notice.getResPath()));
        }
        if ("MSG_MIME_VOICE".equals(notice.getMimeType())) {
            iv_attach_thumbRes.setBackgroundResource(R.drawable.speaker_03);
            String duration = notice.getResDuration();
            // A duration such as "8" shows as 8"; a null or empty duration shows an empty label.
            tv_attachLength.setText(!TextUtils.isEmpty(duration) ? duration + "\"" : "");
        }
        iv_attach_thumbRes.setOnClickListener(new MOnClick(notice));


        // Reads the body view's current text and ignores a click when that text is empty.
        ibtn_speak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(tv_noticeBody.getText().toString())) {
                    startActivity(TextToSpeechActivity.createIntent(AC_SendDetails.this, tv_noticeBody.getText().toString()));

                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first, then the presenter and notice are created, then views are
        // bound. viewSetData needs both the presenter and the view fields.
        setContentView(R.layout.ac_send_notice_detail);
        this.presenter = new AC_SendDetailsIP(this, this);
        noticeID = getIntent().getStringExtra("noticeID");
        this.notice = presenter.findNotice(noticeID, "1");
        viewSetInit();
        viewSetData(notice);
    }

    public static Intent createIntent(Context cxt, String noticeID) {
        Intent it = new Intent(cxt, AC_SendDetails.class);
        it.putExtra("noticeID", noticeID);
        return it;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.destory();
        }
    }

    @Override
    public void voicePlayCallBack(boolean needRelease) {

    }

    /**
     * A voice click plays the file only if it already exists locally, because this screen never
     * downloads it. The player is created on first use and shared across clicks.
     */
    private class MOnClick implements View.OnClickListener {
        private NoticeModel notice;

        public MOnClick(NoticeModel notice) {
            this.notice = notice;
        }

        @SuppressLint("NewApi")
        public void onClick(View v) {
            if ("MSG_MIME_VOICE".equals(notice.getMimeType())) {
                File file = new File(notice.getResPath());
                if (file.exists()) {
                    if (mediaPlayer == null)
                        mediaPlayer = new ChatMediaPlayer();
                    mediaPlayer.play(notice.getResPath(), 1L, new ChatMediaPlayer.Listener() {
                        @Override
                        public void onPlaying() {
                            mediaPlayer.startAnimation(iv_attach_thumbRes);
                            audioModeView.show();

                        }

                        @Override
                        public void onStop() {
                            mediaPlayer.stopAnimation(iv_attach_thumbRes);
                            audioModeView.hidden();
                        }
                    });
                }
            } else {
                // Every type other than voice, including text, goes to the presenter with the
                // "HIDE_SAVE_BUTTON" flag.
                presenter.handlerClick(notice, "HIDE_SAVE_BUTTON");
            }
        }
    }


    /**
     * The bundle key here is "noticeId", which differs in case from the "noticeID" key used by
     * createIntent. The target screen has to read this exact key.
     */
    @Override
    public void rightButtonClick(View view) {
        Intent intent = new Intent(AC_SendDetails.this, ReplayDetailsNew.class);
        Bundle bundle = new Bundle();
        bundle.putString("noticeId", noticeID);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
