/*
 * A container below the chat input that shows at most one of three panels at a time: an attachment
 * grid, an emoji and sticker picker, or a voice-recording panel. Each panel is inflated on its
 * first show and cached in a field; attach swaps it in after clearing the container through
 * hidden, which also resets the record button, and detach removes every child and collapses the
 * container to GONE. The toggle methods choose by checking whether their panel is the current
 * first child. User actions leave through three listener interfaces: grid taps as positions,
 * emoji, sticker and backspace taps decoded from view tags in onClick, and recording start, send
 * and finish events.
 */
package com.obtelor.android.project.readKids.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.model.gif.StickerModel;
import com.obtelor.android.project.readKids.model.gif.StickerModelManager;
import com.obtelor.android.project.readKids.model.gif.StickersAllManager;
import com.obtelor.android.project.readKids.model.gif.StickersManager;
import com.obtelor.android.project.readKids.ui.adapter.ObtelorPagerAdapter;
import com.obtelor.android.project.readKids.ui.adapter.BeemPagerAdapter;
import com.obtelor.android.project.readKids.ui.adapter.ImageAdapter;
import com.obtelor.android.project.readKids.utils.ImageUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.io.InputStream;

/**
 * 聊天界面底部输入框下面的附件父容器，用于装载各种聊天界面的附加功能视图。
 */
public class ChatContainerLinearLayout extends LinearLayout implements OnClickListener,
        RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    /**
     * The constructor casts the context, so this view can only be inflated inside an Activity; its
     * layout inflater and assets are used for every panel.
     */
    private Activity mContext;

    private View mAttachView;

    private View mEmojiView;

    private View mRecordView;

    private ViewPager viewPager;

    private CirclePageIndicator circlePageIndicator;

    private ViewSwitcher viewSwitcher;

    private OnAttachViewClickInterface onAttachViewClickInterface;

    private OnEmojiClickInterface onEmojiClickInterface;

    private OnRecodeClickInterface recodeClickInterface;

    private ObtelorPagerAdapter mStickerAdapter;
    
    private BeemPagerAdapter mEmojiAdapter;

    /**
     * Stays null until showRecodeView first runs, which is why hidden and onClick check it before
     * resetting.
     */
    private RecodeVoiceButton ibtn_recode;

    public void setAttachViewListener(OnAttachViewClickInterface listener) {
        onAttachViewClickInterface = listener;
    }

    public void setEmojiClickInterface(OnEmojiClickInterface listener) {
        onEmojiClickInterface = listener;
    }

    public void setRecodeClickInterface(OnRecodeClickInterface listener) {
        recodeClickInterface = listener;
    }

    public ChatContainerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = (Activity) context;
    }

    /**
     * 显示多功能附件布局
     */
    public void showAttachView() {
        if (mAttachView == null) {
            // Inflated once and reused, so later calls only re-attach the same view with its
            // adapter and item listener already set.
            mAttachView = mContext.getLayoutInflater().inflate(R.layout.chat_container_attach, null);
            GridView mAttachGridView = (GridView) mAttachView.findViewById(R.id.attach_gridview);
            mAttachGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            mAttachGridView.setAdapter(new ImageAdapter(mContext));
            // Grid taps come back through onItemClick, which forwards only the position.
            mAttachGridView.setOnItemClickListener(this);
        }
        attach(mAttachView);
    }

    /**
     * 隐藏多功能附件布局
     */
    public void hideAttachView() {
        if (mAttachView != null) {
            detach();
        }
    }

    public boolean toggleAttachView() {
        boolean show;
        // Show is chosen when the panel was never built or is not the first child; with the emoji
        // panel showing, toggling the attach view switches panels instead of hiding.
        if (mAttachView == null || getChildAt(0) != mAttachView) {
            showAttachView();
            show = true;
        } else {
            hideAttachView();
            show = false;
        }
        return show;
    }

    /**
     * 显示表情布局
     */
    public void showEmojiTab() {
        if (mEmojiView == null) {
            // This block runs only on the first show; it wires the tab groups, builds one radio
            // button per sticker group and creates both page adapters.
            mEmojiView = mContext.getLayoutInflater().inflate(R.layout.chat_container_mix, null);
            viewPager = (ViewPager) mEmojiView.findViewById(R.id.awesomepager);
            circlePageIndicator = (CirclePageIndicator) mEmojiView.findViewById(R.id.circlepageindicator);
            viewSwitcher = (ViewSwitcher) mEmojiView.findViewById(R.id.chat_view_switcher);

            RadioGroup rg_emoji = (RadioGroup) mEmojiView.findViewById(R.id.emoji_radio_group);
            rg_emoji.setOnCheckedChangeListener(this);
            View ibtn_back = mEmojiView.findViewById(R.id.v_back);
            ibtn_back.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Returns the switcher to its first child, the emoji page, and checks the
                    // emoji button, which reloads the emoji pages through onCheckedChanged when
                    // that button was not already checked.
                    viewSwitcher.setDisplayedChild(0);
                    ((RadioButton)mEmojiView.findViewById(R.id.emoji_radio_button)).setChecked(true);
                }
            });

            // 初始化贴纸按钮
            RadioGroup rg_sticker = (RadioGroup) mEmojiView.findViewById(R.id.stickers_radio_group);
            // Cleared so the group holds only the buttons generated from sticker data below.
            rg_sticker.removeAllViews();

            StickersAllManager stickersAllManager = StickersManager.getInstance(mContext)
                    .getStickersAllManager();
            // With no sticker data the group stays empty.
            if (stickersAllManager != null) {
                String[] stickerGroups = stickersAllManager.getStickers();

                for (int i = 0; i < stickerGroups.length; i++) {
                    StickerModelManager stickerModelManager = StickersManager.getInstance(mContext)
                            .getStickerModelManager(stickerGroups[i]);
                    if (stickerModelManager != null) {
                        RadioButton rb = new RadioButton(mContext);
                        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ImageUtil.dip2px(75 ),
                                LayoutParams.MATCH_PARENT);
                        rb.setLayoutParams(lp);

                        // Group i gets id i + 2; the group's listener finds the checked button by
                        // this id and reads the sticker group from its tag.
                        rb.setId(i + 2);
                        rb.setTag(stickerModelManager);

                        rg_sticker.addView(rb, i);
                        rb.setButtonDrawable(R.color.transparent);
                        // When an image asset cannot be read, the button stays in the group
                        // without its background images.
                        try {
                            // 按下时的贴纸图片
                            String pressedImgPath = "stickers/" + stickerGroups[i] + "/"
                                    + stickerModelManager.getPressedImgName();
                            // 正常的贴纸图片
                            String normalImgPath = "stickers/" + stickerGroups[i] + "/"
                                    + stickerModelManager.getNormalImgName();

                            StateListDrawable stateListDrawable = createStateDrawable(pressedImgPath,
                                    normalImgPath);
                            rb.setBackgroundDrawable(stateListDrawable);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            rg_sticker.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    LZL.i("checkedId = %d,getCheckedRadioButtonId = %d", checkedId,
                            group.getCheckedRadioButtonId());
                    RadioButton rbutton = (RadioButton) group.findViewById(checkedId);
                    StickerModelManager gifs = (StickerModelManager) rbutton.getTag();
                    mStickerAdapter.setGifs(gifs);
                    // With one page or none the dot indicator is made invisible while keeping its
                    // space in the layout.
                    if (mStickerAdapter.getCount() <= 1) {
                        circlePageIndicator.setVisibility(INVISIBLE);
                    } else {
                        circlePageIndicator.setVisibility(VISIBLE);
                    }
                    resetViewpager(mStickerAdapter);
                }
            });
            
            // This container is handed to both adapters; onClick is where StickerModel and EMOJI_
            // tags of tapped items are decoded.
            mStickerAdapter = new ObtelorPagerAdapter(mContext, this);
            mEmojiAdapter = new BeemPagerAdapter(mContext, this,R.array.emoji_array);
        }

        attach(mEmojiView);

        // Every show resets to the emoji page and checks the emoji button, so the picker opens on
        // emoji wherever it was left.
        viewSwitcher.setDisplayedChild(0);
        RadioButton radio_button = ((RadioButton) mEmojiView.findViewById(R.id.emoji_radio_button));
        radio_button.setChecked(true);
    }

    private StateListDrawable createStateDrawable(String pressedImgPath, String normalImgPath)
            throws IOException {
        // Each stream is closed right after decoding; a failure to open an asset leaves as
        // IOException for the caller to handle.
        InputStream is_pressed = mContext.getAssets().open(pressedImgPath);
        Bitmap bm_press = BitmapFactory.decodeStream(is_pressed);
        is_pressed.close();

        InputStream is_normal = mContext.getAssets().open(normalImgPath);
        Bitmap bm_normal = BitmapFactory.decodeStream(is_normal);
        is_normal.close();

        Drawable dw_normal = new BitmapDrawable(mContext.getResources(), bm_normal);
        Drawable dw_press = new BitmapDrawable(mContext.getResources(), bm_press);

        StateListDrawable sd = new StateListDrawable();
        // States are matched in order and the first match wins; the empty set last matches
        // anything, so focused, pressed or checked shows the pressed image and every other state
        // the normal one. Placing the empty set first would hide the others.
        sd.addState(new int[] { android.R.attr.state_focused }, dw_press);
        sd.addState(new int[] { android.R.attr.state_pressed }, dw_press);
        sd.addState(new int[] { android.R.attr.state_checked }, dw_press);
        sd.addState(new int[] {}, dw_normal);
        return sd;
    }

    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Handles the emoji and sticker tab group: the emoji tab reloads the emoji pages, and the
        // sticker tab moves the switcher to the sticker side and selects the first sticker group.
        if (checkedId == R.id.emoji_radio_button) {
            resetViewpager(mEmojiAdapter);
        } else if (checkedId == R.id.goto_sticker_tab) {
            viewSwitcher.showNext();

            RadioButton rb_child = (RadioButton) ((RadioGroup) mEmojiView
                    .findViewById(R.id.stickers_radio_group)).getChildAt(0);

            // Checking the first group button also fires the sticker group's own listener when the
            // state changes, and the lines below load that group directly as well.
            rb_child.setChecked(true);

            StickerModelManager gifs = (StickerModelManager) rb_child.getTag();
            mStickerAdapter.setGifs(gifs);
            resetViewpager(mStickerAdapter);
        }
    }
    /**
     * 隐藏此表情布局
     */
    public void hideEmojiTab() {
        if (mEmojiView != null) {
            detach();
        }
    }

    /**
     * 切换表情布局视图的显示状态
     */
    public boolean toggleEmojiTab() {
        boolean show;
        // Same rule as toggleAttachView: show unless the emoji panel is already the first child.
        if (mEmojiView == null || getChildAt(0) != mEmojiView) {// 显示表情布局
            showEmojiTab();
            show = true;
        } else {
            hideEmojiTab();
            show = false;
        }
        return show;
    }

    /**
     * 显示录音布局
     */
    public void showRecodeView() {
        if (mRecordView == null) {
            mRecordView = mContext.getLayoutInflater().inflate(R.layout.chat_container_recordvoice,
                    null);
            // Full width and only as tall as its content.
            mRecordView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            final TextView tv_tip = (TextView) mRecordView.findViewById(R.id.recording_text);
            tv_tip.setText(R.string.recording_text);

            ImageButton mBackBtn = (ImageButton) mRecordView.findViewById(R.id.back_btn);
            mBackBtn.setOnClickListener(this);

            ibtn_recode = (RecodeVoiceButton) mRecordView.findViewById(R.id.voice_button);
            // Recording events update the tip text and button background here and are passed to
            // recodeClickInterface when one is set; onError only resets the text and is not
            // forwarded.
            ibtn_recode.setListener(new RecodeVoiceButton.RecodeVoiceListener() {
                @Override
                public void onStart() {
                    if (recodeClickInterface != null) {
                        recodeClickInterface.onStart();
                    }
                    ibtn_recode.setBackgroundResource(R.drawable.record_btn_1);
                    tv_tip.setText(R.string.recording_text_press);
                }

                @Override
                public void onError() {
                    tv_tip.setText(R.string.recording_text);
                }

                @Override
                public void onSend(String filePath, int recTime) {
                    if (recodeClickInterface != null) {
                        recodeClickInterface.onSend(filePath, recTime);
                    }
                }

                @Override
                public void onFinish() {
                    if (recodeClickInterface != null) {
                        recodeClickInterface.onFinish();
                    }
                    tv_tip.setText(R.string.recording_text);
                    ibtn_recode.setBackgroundResource(R.drawable.record_btn_2);
                }
            });
        }
        attach(mRecordView);
    }

    /**
     * 隐藏录音布局
     */
    public void hideRecodeView() {
        if (mRecordView != null) {
            detach();
        }
    }

    private void attach(View view) {
        // A panel that is already the first child stays in place; otherwise the container is
        // cleared through hidden, which also resets the record button, before the new panel is
        // added. Either way the container ends up visible.
        if (!view.equals(getChildAt(0))) {
            hidden();
            addView(view);
        }
        setVisibility(VISIBLE);
    }

    private void detach() {
        // Removing every child is what makes isShowing return false and makes the toggle methods
        // choose show next time.
        removeAllViews();
        setVisibility(GONE);
    }

    /**
     * 判断是否已经添加了任何视图
     */
    public boolean isShowing() {
        return getChildCount() > 0;
    }

    /**
     * 隐藏整个父容器
     */
    public void hidden() {
        if (ibtn_recode != null) {
            // The record button is reset before the panel goes, so a recording is not left in
            // progress when another panel replaces it or the container hides.
            ibtn_recode.reset();
        }
        detach();
    }

    @Override
    public void onClick(View view) {
    	
        // Back in the recording panel resets the record button and returns to the attachment grid.
        if (view.getId() == R.id.back_btn) {
            if (ibtn_recode != null) {
                ibtn_recode.reset();
            }
            showAttachView();
        } else {

            // Other clicks come from picker items and are routed by tag: a StickerModel goes to
            // onStickerClick, the string BACKSPACE to onWipe, strings starting with EMOJI_ to
            // onEmojiClick, and any other string is ignored. Nothing is sent without a tag or a
            // listener.
            Object tag = view.getTag();
            if (tag != null && onEmojiClickInterface != null) {
                if (tag instanceof StickerModel) {
                    StickerModel stickerModel = (StickerModel) tag;
                    onEmojiClickInterface.onStickerClick(stickerModel);
                } else {
                    String tagStr = (String) tag;
                    if (tagStr.equals("BACKSPACE")) {
                        onEmojiClickInterface.onWipe();
                    } else if (tagStr.startsWith("EMOJI_")) {
                        onEmojiClickInterface.onEmojiClick(tagStr);
                    }
                }
            }
        }
    }

    private void resetViewpager(PagerAdapter adapter) {
        // Setting the adapter, rebinding the indicator and moving both to page 0 makes a newly
        // chosen emoji or sticker set open on its first page.
        viewPager.setAdapter(adapter);
        circlePageIndicator.setViewPager(viewPager);
        circlePageIndicator.setCurrentItem(0);
        viewPager.setCurrentItem(0);
    }

    public interface OnAttachViewClickInterface {
        public void onClick(int position);
    }

    public interface OnEmojiClickInterface {
        public void onEmojiClick(String emoji);

        public void onWipe();

        public void onStickerClick(StickerModel stickerModel);
    }

    public interface OnRecodeClickInterface {
        public void onStart();

        public void onSend(String filePath, int recTime);

        public void onFinish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// Sends the position of the tapped grid cell; nothing happens when no listener is set.
    	if(onAttachViewClickInterface!=null){
    		onAttachViewClickInterface.onClick(position);
    	}
    }
}
