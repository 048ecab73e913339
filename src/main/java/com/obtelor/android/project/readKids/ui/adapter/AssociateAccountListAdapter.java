/*
 * Lists associated accounts with an avatar, names and delete controls, and turns a confirmed
 * delete into an AssociateAccountEvent posted on the default EventBus. With isGroup true, each row
 * shows the nickname and hides both the secondary name and the text delete link. Otherwise it
 * shows the login name with the nickname in parentheses, plus the text link. updateEditMode flips
 * the isEditMode flag that getView reads for the image delete button, then animates the rows
 * already on screen so the change appears without rebinding them.
 */
package com.obtelor.android.project.readKids.ui.adapter;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtelor.android.project.readKids.data.bean.AssociateAccountJsonBean;
import com.obtelor.android.project.readKids.event.AssociateAccountEvent;
import com.obtelor.android.project.readKids.model.avatar.AvatarShowAdapter;
import com.obtelor.android.project.readKids.utils.DialogManager;
import com.obtelor.android.project.readKids.utils.ImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.ReSizeBitmapDisplayer;
import com.zhihuigtuan.votesdk.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AssociateAccountListAdapter extends BaseListAdapter<AssociateAccountJsonBean> {

    /**
     * Read by getView for rows bound later, and set by updateEditMode, which also animates the
     * rows visible at that moment.
     */
    private boolean isEditMode = false;

    private boolean isGroup = true;

    private DisplayImageOptions options;

    public AssociateAccountListAdapter (ListView listView,boolean isGroup) {
        super(listView);
        this.isGroup = isGroup;
        // Every missing or failed avatar falls back to the avatar drawable; with both caches off,
        // each bind loads the avatar URL again.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.avatar)
                .showImageOnFail(R.drawable.avatar)
                .showImageForEmptyUri(R.drawable.avatar)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true)
                .resetViewBeforeLoading(false)
                .displayer(new ReSizeBitmapDisplayer())
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AssociateAccountJsonBean associateAccountJsonBean = data.get(position);
        // A recycled view without a tag is inflated anew rather than reused.
        if (convertView == null || convertView.getTag() == null){
            convertView = mInflater.inflate(com.obtelor.android.project.hajy.R.layout.item_associate_account_list,parent,false);
        }
        ImageView iv_avatar = ViewHolder.get(convertView, com.obtelor.android.project.hajy.R.id.iv_avatar);
        TextView tv_name = ViewHolder.get(convertView, com.obtelor.android.project.hajy.R.id.tv_name);
        TextView tv_groupName = ViewHolder.get(convertView, com.obtelor.android.project.hajy.R.id.tv_groupid);
        TextView tv_account = ViewHolder.get(convertView, com.obtelor.android.project.hajy.R.id.tv_account);
        ImageButton ibtn_delete = ViewHolder.get(convertView, com.obtelor.android.project.hajy.R.id.ibtn_delete);
        TextView tv_delete_assocaite_account = ViewHolder.get(convertView, com.obtelor.android.project.hajy.R.id.tv_delete_assocaite_account);
        // The thumbnail URL is built from the account's jid with "@a" appended.
        String url = AvatarShowAdapter.getinstance().avatarThumbDownloadUrl(associateAccountJsonBean.getJid()+"@a");
        ImageLoader.getInstance().displayImage(url, iv_avatar, options);
        if (isGroup) {
            tv_name.setText(associateAccountJsonBean.getNickname());
            // INVISIBLE rather than GONE keeps the hidden view's space in the layout.
            tv_groupName.setVisibility(View.INVISIBLE);
        } else {
            tv_name.setText(associateAccountJsonBean.getLoginname());
            tv_groupName.setText("("+associateAccountJsonBean.getNickname()+")");
        }
        tv_account.setText(associateAccountJsonBean.getGroupname());
        // Sets the button for the current mode without animation; only rows visible during
        // updateEditMode get the animated change.
        if (isEditMode) {
            ibtn_delete.setVisibility(View.VISIBLE);
        } else {
            ibtn_delete.setVisibility(View.GONE);
        }

        // Both delete controls lead to the same confirmation for this row's bean and position. A
        // new listener is attached on every bind, so a recycled view acts on the row it currently
        // shows.
        ibtn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAccountDelete(associateAccountJsonBean, position);
            }
        });

        if (isGroup) {
            tv_delete_assocaite_account.setVisibility(View.INVISIBLE);
        } else {
            tv_delete_assocaite_account.setVisibility(View.VISIBLE);
        }

        tv_delete_assocaite_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAccountDelete(associateAccountJsonBean, position);
            }
        });
        return convertView;
    }

    /**
     * Nothing is removed here. Only the positive button posts the event, carrying the row position
     * and the account's login name, nickname, jid, password and group id. The negative button, or
     * any other button, just closes the dialog.
     */
    private void onAccountDelete(final AssociateAccountJsonBean associateAccountJsonBean, final int position ) {
        DialogManager.createAlertDialogBuilder(
                mContext,
                com.obtelor.android.project.hajy.R.string.delete_associate_account_sure,
                new int[] { com.obtelor.android.project.hajy.R.string.OkButton,
                        com.obtelor.android.project.hajy.R.string.cancel }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                            case DialogInterface.BUTTON_POSITIVE:

                                AssociateAccountEvent associateAccountEvent = new AssociateAccountEvent(0);
                                associateAccountEvent.position = position;
                                associateAccountEvent.loginname = associateAccountJsonBean.getLoginname();
                                associateAccountEvent.nickname = associateAccountJsonBean.getNickname();
                                associateAccountEvent.jid = associateAccountJsonBean.getJid();
                                associateAccountEvent.passowrd = associateAccountJsonBean.getLoginpwd();
                                associateAccountEvent.groupid = associateAccountJsonBean.getGroupid();

                                EventBus.getDefault().post(associateAccountEvent);
                                break;
                            default:
                                break;
                        }
                        // Runs for every button, so the dialog closes after any choice.
                        dialog.dismiss();
                    }
                }, true).show();
    }
    public void updateEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
        // lastPosition is one past the last visible position. For example, visible positions 3 to
        // 7 give 3 + (7 - 3) + 1 = 8, so the loop visits 3 through 7.
        int firstPosition = mListView.getFirstVisiblePosition();
        int lastPosition = firstPosition + (mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition()) + 1;
        final List<ImageButton> imageButtons = new ArrayList<ImageButton>(5);
        final List<RelativeLayout> relativeLayouts = new ArrayList<RelativeLayout>(5);
        ImageButton ibtn_delete;
        RelativeLayout rl_container;
        View view;
        for (int  i =  firstPosition;  i < lastPosition;  i ++) {
            // Positions for which getItemView returns null are skipped.
            view = getItemView(i);
            if (view != null) {
                ibtn_delete = (ImageButton) view.findViewById(com.obtelor.android.project.hajy.R.id.ibtn_delete);
                rl_container = (RelativeLayout) view.findViewById(com.obtelor.android.project.hajy.R.id.rl_container);
                imageButtons.add(ibtn_delete);
                relativeLayouts.add(rl_container);
            }
        }
        // All four animations last 1500 ms and keep their end state through setFillAfter, so rows
        // stay faded or shifted once they finish.
        final AlphaAnimation alphaShowAnimation = new AlphaAnimation(0f, 1f);
        alphaShowAnimation.setDuration(1500);
        alphaShowAnimation.setFillAfter(true);

        AlphaAnimation alphaHiddenAnimation = new AlphaAnimation(1f, 0f);
        alphaHiddenAnimation.setDuration(1500);
        alphaHiddenAnimation.setFillAfter(true);

        // Moves a container from its place to dip2px(40) pixels to the right when entering edit
        // mode; translateLeftAnimation below runs the reverse.
        TranslateAnimation translateRightAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, ImageUtil.dip2px(40),
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        translateRightAnimation.setDuration(1500);
        translateRightAnimation.setFillAfter(true);

        TranslateAnimation translateLeftAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, ImageUtil.dip2px(40), Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        translateLeftAnimation.setDuration(1500);
        translateLeftAnimation.setFillAfter(true);

        // One animation instance is shared by all collected buttons, and each pass replaces its
        // listener. Every listener walks the whole button list, so whichever listener is left sets
        // the visibility of all of them.
        for (int i=0, size = imageButtons.size(); i<size; i++){
            ibtn_delete = imageButtons.get(i);
            if (isEditMode) {
                // Buttons become VISIBLE as the fade-in starts so the fade can be seen; when
                // leaving edit mode they become GONE only after the fade-out ends.
                ibtn_delete.startAnimation(alphaShowAnimation);
                alphaShowAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        for (int j=0, size=imageButtons.size(); j<size; j++){
                            imageButtons.get(j).setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            } else {
                ibtn_delete.startAnimation(alphaHiddenAnimation);
                alphaHiddenAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        for (int j=0, size=imageButtons.size(); j<size; j++){
                            imageButtons.get(j).setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }

        // Containers shift right in edit mode and back left otherwise, using the shared translate
        // animations.
        for (int i=0, size = relativeLayouts.size(); i<size; i++){
            rl_container = relativeLayouts.get(i);
            if (isEditMode) {
                rl_container.startAnimation(translateRightAnimation);
            } else {
                rl_container.startAnimation(translateLeftAnimation);
            }
        }
    }

    /**
     * Reports the flag last set by updateEditMode, which starts as false.
     */
    public boolean isEditMode() {
        return isEditMode;
    }
}
