/*
 * Pages through the images of chat messages whose IDs arrive in the intent, starting at the
 * message given by MESSAGE_ID. Each page looks up its message through MessageModelDaoImpl. It
 * shows the local file when that file exists and is longer than 100 bytes; otherwise it downloads
 * from a URL built from the remote file name, shows progress, and writes the downloaded path back
 * to the database. The header button copies the current page's local file into a pics folder on
 * external storage and has it media-scanned. The page index and ID list survive recreation through
 * onSaveInstanceState.
 */
package com.obtelor.android.project.readKids.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.impl.MessageModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.imageview.PhotoView;
import com.obtelor.android.project.readKids.utils.CustomImageLoader;
import com.obtelor.android.project.readKids.utils.FileUtils;
import com.obtelor.android.project.readKids.utils.LoadFileListener;
import com.obtelor.android.project.readKids.utils.MediaScanner;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.obtelor.android.project.readKids.view.CircleProgressBar;
import com.obtelor.android.project.readKids.view.HackyViewPager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ChatImageViewActivity extends BaitaiBaseActivity {

    /**
     * Intent and bundle key for the ID of the message shown first.
     */
    public static final String MESSAGE_ID = "MESSAGE_ID";
    /**
     * Intent and bundle key for the ordered list of message IDs, one per page.
     */
    public static final String MESSAGEID_LIST = "MESSAGE_LIST";
    
    private static final String STATE_POSITION = "STATE_POSITION";

    private ArrayList<String> messageModelList;
    private HackyViewPager viewPager;
    private String firstMessageId;
    private int pagerPosition = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer);
		Button headRightBtn = (Button) findViewById(R.id.head_right_btn);
		headRightBtn.setText(R.string.string_save_file);
		TextView viewPagerTitle = (TextView) findViewById(R.id.head_center_tv);
		viewPagerTitle.setText(R.string.photo_browse);

        firstMessageId = getIntent().getStringExtra(MESSAGE_ID);
        messageModelList = getIntent().getStringArrayListExtra(MESSAGEID_LIST);
        // Linear search for the starting page; if the ID is not in the list, the pager starts at
        // page 0. Example: for the list [a, b, c] and first ID "b", the pager opens on page 1.
        for (int i=0; i<messageModelList.size(); i++) {
        	if (messageModelList.get(i).equals(firstMessageId)) {
        		pagerPosition = i;
        		break;
        	}
        }
        // Saved state wins over the intent, restoring the page the user had reached rather than
        // the starting one.
        if (savedInstanceState != null) {
        	pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        	firstMessageId = savedInstanceState.getString(MESSAGE_ID);
        	messageModelList = savedInstanceState.getStringArrayList(MESSAGEID_LIST);
		}
        viewPager = (HackyViewPager) findViewById(R.id.image_viewer);
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.setCurrentItem(pagerPosition);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Only the current page, the ID list and the starting ID are kept; page images are reloaded
     * after recreation.
     */
    public void onSaveInstanceState(Bundle outState) {
    	outState.putInt(STATE_POSITION, viewPager.getCurrentItem());
    	outState.putStringArrayList(MESSAGEID_LIST, messageModelList);
    	outState.putString(MESSAGE_ID, firstMessageId);
    }

	@Override
	public void rightButtonClick(View view) {
		// The pager's current index is also the index into messageModelList, matching how the
		// adapter maps positions to IDs.
		MessageModel messageModel = MessageModelDaoImpl.query(messageModelList.get(viewPager.getCurrentItem()));
		String localPath = messageModel.getLocalFilePath();
	    // A null path becomes an empty path, so exists() returns false and the not-found toast is
	    // shown.
	    File fileMsg = new File(localPath == null ? "" : localPath);
		if (fileMsg.exists()) {
			String fileName = messageModel.getRemoteFileName();
			File picsDir = new File(Environment.getExternalStorageDirectory()+"/"+getString(com.zhihuigtuan.votesdk.R.string.app_name) + "/pics");
			File dstFile = new File(picsDir, fileName);
			// The destination name comes from the message's remote file name, so a name that
			// resolves outside picsDir is refused before anything is written.
			if (!isInsideDir(picsDir, dstFile)) {
				showToast(R.string.string_file_copy_failure);
				return;
			}
			if (!dstFile.getParentFile().exists()) {
				dstFile.getParentFile().mkdirs();
			}
			if (FileUtils.copyFile(fileMsg, dstFile)) {
				// Before KitKat, a media-mounted broadcast rescans the whole external storage;
				// from KitKat on, only the copied file is scanned, as an image.
				if(!ZHGUtils.hasKitKat()){
					String path = "file://" + Environment.getExternalStorageDirectory();
					Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse(path));
					sendBroadcast(intent);
				}else{
					MediaScanner scanner = new MediaScanner(context);
					scanner.scanFile(dstFile.getAbsolutePath(), "image/*");
				}
				showToast(R.string.copy_success);
			} else {
				showToast(R.string.string_file_copy_failure);
			}
		} else {
			showToast(R.string.string_file_not_exist);
		}
	}

	/**
	 * Compares canonical paths, with a separator appended to the directory so a sibling such as
	 * pics2 does not count as inside. Example: for dir /sdcard/App/pics and name ../x.jpg, the
	 * file resolves to /sdcard/App/x.jpg, which does not start with /sdcard/App/pics/, so the
	 * result is false. An IOException also gives false.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

    private class ImagePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        ImagePagerAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null list gives zero pages instead of failing.
            return messageModelList != null ? messageModelList.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
            final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // loading progress
            final CircleProgressBar spinner = (CircleProgressBar) imageLayout.findViewById(R.id.loading);
            spinner.setIfWriteText(true);

            String loadUrl = null;
            final MessageModel messageModel = MessageModelDaoImpl.query(messageModelList.get(position));
            String imagePath = messageModel.getLocalFilePath();
            File file = imagePath == null ? null : new File(imagePath);
            // Because of the 100-byte minimum, a tiny or empty local file counts as missing and
            // the image is fetched from the network again.
            if (file != null && file.exists() && file.length() > 100) {
            	loadUrl = imagePath;
                //从本地加载
            	CustomImageLoader.getInstance().display(loadUrl, imageView, null, null);
            } else {
            	String fileName = messageModel.getRemoteFileName();
                loadUrl = ZHGUtils.getDownloadURLFromFile(getBaseContext(), fileName);
                //从网络加载
                CustomImageLoader.getInstance().displayFromHttp(loadUrl, imageView, null, new LoadFileListener() {
                    @Override
                    public void onBegin() {
                    	spinner.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(String filePath){
                    	spinner.setVisibility(View.GONE);
                    	//保存路径到数据库
                    	messageModel.setLocalFilePath(filePath);
                    	// The path is set on this page's in-memory model and on a freshly queried
                    	// record, and only the queried record is written with update. Later page
                    	// loads and saves then read the local copy.
                    	MessageModel msgModel = MessageModelDaoImpl.query(messageModel.getMsgID());
                        msgModel.setLocalFilePath(filePath);
                        GreenDaoHelper.getInstance().msgModelDao.update(msgModel);
                    }

                    @Override
                    public void onFailure() {
                    	spinner.setVisibility(View.GONE);
                    	showToast(R.string.string_image_load_failed);
                    }

                    @Override
                    public void onProgress(int current) {
                    	spinner.setProgress(current);
                    }
                });
            }
            // The page view itself is returned as the key object, which is why isViewFromObject
            // can compare with equals.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }
}
