/*
 * Previews a photo given by path as a compressed copy and returns that copy's path to the caller
 * when the header button is tapped. If the file is missing locally, it is first downloaded from a
 * URL built from its name, with progress posted through myHandler. An AsyncTask then either
 * decodes an existing cached copy or creates one: it decodes with subsampling, rotates by the
 * photo's stored degree, and enlarges small images. The copy is written as JPEG into the cache
 * directory. The task sets the shared bitmap and compressionPath fields, and rightButtonClick
 * returns a result only when compressionPath is non-empty.
 */
package com.obtelor.android.project.readKids.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lzdevstructrue.utilhttp.HttpProgressCallBack;
import com.android.lzdevstructrue.utilhttp.HttpUtils;
import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.imageview.PhotoView;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.utils.ImageUtil;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 圖片預覽
 * 
 */
public class ImageCompressionActivity extends BaitaiBaseActivity {
	private static final String TAG = "ImageCompressionActivity";

	private PhotoView compressionImage;
	private TextView imageSize;
	private Bitmap bitmap = null;
	private int screenWidth;
	private int screenHeight;
	private String path;
	private String compressionPath;

	/**
	 * Only the trimmed value "HIDE_SAVE_BUTTON" changes anything. Null or any other value leaves
	 * the submit button visible.
	 */
	private String show_or_hide_save_button = "";

	FrameLayout fl_progress_bar;
	TextView tv_download_progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_compression);
		
		fl_progress_bar = (FrameLayout) findViewById(R.id.fl_progress_bar);
		tv_download_progress = (TextView) findViewById(R.id.tv_uploadFile_progress);

		// 提取拍照后图片的路径，以便压缩图片。
		path = getIntent().getStringExtra("PATH");

		// 控制保存按钮在显示时是否需要隐藏。
		show_or_hide_save_button = getIntent().getStringExtra("SHOW_OR_HIDE_SAVE_BUTTON");

		Button rightBtn = (Button) findViewById(R.id.head_right_btn);
		rightBtn.setText(R.string.string_submit);
		((TextView) findViewById(R.id.head_center_tv)).setText(R.string.photo_preview);
		
		/**隐藏BUtton*/
		if (show_or_hide_save_button != null && "HIDE_SAVE_BUTTON".equals(show_or_hide_save_button.trim())) {
			rightBtn.setVisibility(View.GONE);
		}

		// 初始化屏幕的宽跟高
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		imageSize = (TextView) findViewById(R.id.compression_image_size);
		compressionImage = (PhotoView) findViewById(R.id.compression_image);
		
		// A missing file is downloaded into this same location, so the compression task reads it
		// from path either way.
		final File file = new File(path);
		if(file.exists()) {
			ZHGUtils.execute(false, new ImageLoadTaskThumbnail());
		}
		else {
			fl_progress_bar.setVisibility(View.VISIBLE);
			HttpUtils.getInstance().exeDownloadFile(
			        getLoadUrl(file.getName()),
			        file, null, new HttpProgressCallBack() {
				        @Override
				        public void onComplete(final Exception e, final String strResponse) {
				        	// Download callbacks are posted through myHandler so the views are
				        	// touched on the handler's thread. A failure only shows a toast and
				        	// leaves the preview empty.
				        	myHandler.post(new Runnable() {
								@Override
								public void run() {
									fl_progress_bar.setVisibility(View.GONE);
									if (e != null) {
										LZL.e(e);
										Toast.makeText(context, R.string.notice_redownload_vediofail, Toast.LENGTH_LONG).show();
									}
									else {
										LZL.i("down load result = %s", strResponse);
										ZHGUtils.execute(false, new ImageLoadTaskThumbnail());
									}
								}
							});
				        }

				        @Override
				        public void onLoading(final int progress) {
				        	myHandler.post(new Runnable() {
								@Override
								public void run() {
									LZL.i("%s,progress = %d", file.getName(), progress);
					        		tv_download_progress.setText(progress + "%");
								}
							});
				        }
			        });
		}
	}

	private String getLoadUrl(String fileName) {
		// Requires a name of at least eight characters with an underscore before the first dot.
		// For "abcdefgh_xy.jpg", dir1 is "abcdefgh", _p is 8 and pp is 11, so dir2 is "xy" and the
		// URL ends in "abcdefgh/xy/abcdefgh_xy.jpg".
		String dir1 = fileName.substring(0, 8);
		int _p = fileName.lastIndexOf("_");
		int pp = fileName.indexOf(".");

		String dir2 = fileName.substring(_p + 1, pp);

		return SharePreferenceParamsManager.getInstance().getFileDownloadUrl() + dir1 + File.separator + dir2 + File.separator + fileName;
	}

	private String getThumbnailImagePath(String path) {
		// Names the cached copy by the source path's hash plus the source extension, so the same
		// path always maps to the same cache file. For example, ".../a.jpg" becomes "<hash>.jpg",
		// and the hash may be negative. The content is always JPEG, whatever the extension.
		return new File(StorageUtils.getCacheDirectory(getBaseContext()), path.hashCode() + path.substring(path.lastIndexOf("."), path.length())).getAbsolutePath();
	}

	/**
	 * 显示经过压缩的图片。
	 */
	private class ImageLoadTaskThumbnail extends AsyncTask<Object, Void, Void> {
		/**
		 * 等待提示对话框
		 */
		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = ZHGUtils.createLoadingDialog(context, null);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Object... params) {

			compressionPath = getThumbnailImagePath(path);
			LZL.i("compressionPath is = %s", compressionPath);

			File compressionFile = new File(compressionPath);

			// A cached copy already carries the rotation and scaling, so it is decoded as is.
			if (compressionFile.exists()) {
				LZL.i("compression is exists,compressionPath is = %s", compressionPath);
				bitmap = BitmapFactory.decodeFile(compressionPath);
			}
			else {

				LZL.d("compression is not exists,compressionPath is = %s", compressionPath);

				// 读取图片旋转角度，以便转回原角度
				int degree = ImageUtil.readPictureDegree(path);

				// 加载原始图片宽高信息
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The bounds-only pass fills in the original width and height that
				// calculateInSampleSize needs. Without it, the second decode could not be
				// subsampled toward 800x800.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);

				FileOutputStream out = null;
				Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

				options.inJustDecodeBounds = false;
				options.inSampleSize = ImageUtil.calculateInSampleSize(options, 800, 800);
				bitmap = BitmapFactory.decodeFile(path, options);

				if (bitmap != null) {

					// The factor is the smaller of the two ratios that make the image fill 78% of
					// the screen. The branch below applies it only when it enlarges the image. On
					// a 1080x1920 screen, a 400x300 bitmap gives 2.106 and 4.992, so it is scaled
					// by 2.106 to about 842x632, which is under 80% of the screen.
					double widthB = screenWidth * 0.78 / bitmap.getWidth();
					double heghtB = screenHeight * 0.78 / bitmap.getHeight();
					if (widthB > heghtB) {
						widthB = heghtB;
					}

					float paint = (float) widthB;

					if (bitmap.getWidth() * paint < screenWidth * 0.8 && bitmap.getHeight() * paint < screenHeight * 0.8 && paint > 1) {
						Matrix matrix = new Matrix();
						matrix.postScale(paint, paint); // 长和宽放大缩小的比例
						matrix.postRotate(degree); // 调整旋转
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					}
					else {
						Matrix matrix = new Matrix();
						matrix.postRotate(degree); // 调整旋转
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					}

					File file = new File(compressionPath);
					// The cache directory may not exist yet.
					file.getParentFile().mkdirs();

					try {
						out = new FileOutputStream(file);
						// A JPEG at quality 70. On any failure the bitmap is dropped and the
						// partial file deleted, so a broken copy is never reused by the exists
						// check above.
						if (!bitmap.compress(format, 70, out)) {
							throw new IOException("compress failed: " + compressionPath);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
						bitmap = null;
						file.delete();
					}
					finally {
						if (out != null) {
							try {
								out.flush();
								out.close();
							}
							catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// An empty compressionPath makes rightButtonClick do nothing. The shown size divides
			// bytes by 1000, so 153600 bytes displays as "153".
			if (bitmap == null) {
				compressionPath = "";
			}
			else {
				File file = new File(compressionPath);
				imageSize.setText(getString(R.string.compression_image_size, file.length() / 1000 + ""));
				compressionImage.post(new Runnable() {

					@Override
					public void run() {
						compressionImage.setImageBitmap(bitmap);
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LZL.i(TAG, "onDestroy##回收前    total = " + Runtime.getRuntime().totalMemory());
		// Recycling the preview bitmap releases its pixel memory as soon as the activity is gone.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		LZL.i(TAG, "onDestroy##回收后    total = " + Runtime.getRuntime().totalMemory());
	}

	@Override
	public void rightButtonClick(View view) {
		// compressionPath is null until the task runs and empty if it failed, and in both cases
		// the activity stays open with no result set.
		if (compressionPath != null && !"".equals(compressionPath)) {
			Intent i = new Intent();
			i.putExtra("PATH", compressionPath);
			this.setResult(Activity.RESULT_OK, i);
			this.finish();
		}
	}
}
