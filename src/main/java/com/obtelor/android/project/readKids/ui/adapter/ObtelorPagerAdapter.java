/*
 * Pages a sticker set held by a StickerModelManager into a ViewPager, ten stickers per five-column
 * grid. setGifs must be called before pages are built: it caches the sticker count that getCount
 * and instantiateItem use, and until then getCount reports zero pages. Each cell decodes its
 * thumbnail from assets under stickers/ and the set's directory, and tags itself with its
 * StickerModel for the shared click listener. A long press opens a popup playing the full sticker
 * as a GIF, falling back to ImageLoader if the GIF can't be opened; the popup closes when the
 * finger lifts or the touch is cancelled or lands outside.
 */
package com.obtelor.android.project.readKids.ui.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.model.gif.StickerModel;
import com.obtelor.android.project.readKids.model.gif.StickerModelManager;
import com.obtelor.android.project.readKids.utils.ImageUtil;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class ObtelorPagerAdapter extends PagerAdapter {

	private final static int COUNT_PER_PAGE = 10;// 一页显示的gif表情个数
	private Context context;
	private StickerModelManager gifs;
	private int allStickersCount;
	private int maxPage;
	private View.OnClickListener buttonListener;
	private AssetManager assetManager;

	public ObtelorPagerAdapter(Context context, View.OnClickListener buttonListener) {
		super();
		this.context = context;
		this.buttonListener = buttonListener;
		this.assetManager = context.getAssets();
	}

	public void setGifs(StickerModelManager gifs) {
		this.gifs = gifs;
		// The count is cached here, so a sticker list changed afterwards isn't seen until setGifs
		// is called again.
		this.allStickersCount = gifs.getStickers().size();
	}

	@Override
	public int getCount() {
		if (this.gifs == null || this.allStickersCount == 0) {
			return 0;
		}
		int maxCount = this.allStickersCount;

		// Ceiling division: 10 stickers give 1 page, 20 give 2, 25 give 3, and fewer than 10 still
		// give 1.
		int pageCount = maxCount / COUNT_PER_PAGE;
		if (pageCount == 0) {
			maxPage = 1;
		}
		else if (maxCount % COUNT_PER_PAGE == 0) {
			maxPage = pageCount;
		}
		else {
			maxPage = pageCount + 1;
		}
		return maxPage;
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		GridView grid = new GridView(context);
		grid.setLayoutParams(new RadioGroup.LayoutParams(-1, -1));
		grid.setPadding(ImageUtil.dip2px(6), ImageUtil.dip2px(6), ImageUtil.dip2px(6), ImageUtil.dip2px(6));
		grid.setVerticalSpacing(ImageUtil.dip2px(12));
		grid.setHorizontalSpacing(ImageUtil.dip2px(12));
		grid.setNumColumns(5);
		grid.setColumnWidth(ImageUtil.dip2px(60));
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		grid.setGravity(Gravity.CENTER);

		int start = position * COUNT_PER_PAGE;
		int end = (position + 1) * COUNT_PER_PAGE;
		// Clamps the last page: with 25 stickers, page 2 takes indices 20 to 24.
		if (end > this.allStickersCount) {
			end = this.allStickersCount;
		}

		// subList is a view backed by the manager's list, so the page's adapter reads through to
		// it.
		grid.setAdapter(new AppsAdapter(gifs.getStickers().subList(start, end)));
		((ViewPager) collection).addView(grid);

		return grid;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	private class AppsAdapter extends BaseAdapter {
		private List<StickerModel> stickerModels;

		public AppsAdapter(List<StickerModel> list) {
			stickerModels = list;
		}

		@Override
		public final int getCount() {
			return this.stickerModels.size();
		}

		@Override
		public final Object getItem(int position) {
			// Returns the position rather than the sticker; getView reads the model from the list
			// directly.
			return position;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final StickerModel stickModel = stickerModels.get(position);
			ImageView i;

			if (convertView == null) {
				i = new ImageView(context);
				i.setScaleType(ImageView.ScaleType.FIT_CENTER);
				i.setLayoutParams(new AbsListView.LayoutParams(ImageUtil.dip2px(60), ImageUtil.dip2px(60)));
				i.setBackgroundResource(R.drawable.emoji_selector);
			}
			else {
				i = (ImageView) convertView;
			}

			final ImageView ivParent = i;
			String assertPath = "stickers/" + ObtelorPagerAdapter.this.gifs.getStickerDir() + "/"
					+ stickModel.getThumbFileName();
			try {
				// Thumbnails are read from assets on each bind, on the UI thread, and a failed
				// open is only logged.
				InputStream is = ObtelorPagerAdapter.this.assetManager.open(assertPath);
				Bitmap bm = BitmapFactory.decodeStream(is);
				is.close();
				i.setImageBitmap(bm);
			}
			catch (IOException e) {
				e.printStackTrace();
			}

			// Stamps the set's directory onto the model before it becomes the tag read by the
			// shared click listener.
			stickModel.setParentDir(ObtelorPagerAdapter.this.gifs.getStickerDir());
			i.setTag(stickModel);
			i.setOnClickListener(ObtelorPagerAdapter.this.buttonListener);
			i.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					AppsAdapter.this.showPopupWindow(ivParent, ObtelorPagerAdapter.this.gifs.getStickerDir() + "/" + stickModel.getFileName(),
							stickModel.getWidth(), stickModel.getHeight());
					// Returning true consumes the long press, so releasing does not also click.
					return true;
				}
			});
			return i;
		}

		public void showPopupWindow(ImageView ivParent, String stickerPath, int stickerWidth, int stickerHeight) {
			final LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.sticker_popup_window, null);
			final ImageView iv_sticker_show = (ImageView) layout.findViewById(R.id.iv_sticker_show);
			// Color 0 is fully transparent, so only the sticker shows.
			iv_sticker_show.setBackgroundColor(0);

			String stickerUrl = "stickers/" + stickerPath;
			// The image gets the sticker's own size while the window is 1.3 times larger each way,
			// e.g. a 100x80 sticker in a 130x104 window.
			iv_sticker_show.setLayoutParams(new LinearLayout.LayoutParams(stickerWidth, stickerHeight));
			iv_sticker_show.setScaleType(ImageView.ScaleType.FIT_XY);
			Drawable drawable = null;
			try {
				// GifDrawable throws IOException when the asset can't be opened or decoded;
				// drawable then stays null and the ImageLoader path below is taken.
				drawable = new GifDrawable(context.getAssets(), stickerUrl);
				((GifDrawable) drawable).start();
			}
			catch (IOException e) {
			}

			if (drawable == null) {
				String uri = ImageDownloader.Scheme.ASSETS.wrap(stickerUrl);
				ImageLoader.getInstance().displayImage(uri, iv_sticker_show);
			}
			else {
				iv_sticker_show.setImageDrawable(drawable);
			}

			final PopupWindow popupWindow = new PopupWindow(context);

			// A transparent background is set alongside setOutsideTouchable so taps outside the
			// window dismiss it.
			Drawable colorDrawable = new ColorDrawable(context.getResources().getColor(R.color.transparent));
			popupWindow.setBackgroundDrawable(colorDrawable);
			popupWindow.setWidth((int) (stickerWidth * 1.3));
			popupWindow.setHeight((int) (stickerHeight * 1.3));

			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);

			popupWindow.setContentView(layout);
			// Anchored just below the pressed cell with no offset.
			popupWindow.showAsDropDown(ivParent, 0, 0);

			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Hands the popup layout to ZHGUtils.recycleView once the window closes.
					ZHGUtils.recycleView(layout);
				}
			});

			// Replaces any touch listener on the cell; it watches the rest of the long-press
			// gesture so lifting, cancelling or an outside touch closes the popup.
			ivParent.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_OUTSIDE:
							LZL.i("MotionEvent.ACTION_OUTSIDE");
							popupWindow.dismiss();
							break;
						case MotionEvent.ACTION_CANCEL:
							LZL.v("MotionEvent.ACTION_CANCEL");
							popupWindow.dismiss();
							break;
						case MotionEvent.ACTION_DOWN:
							LZL.d("MotionEvent.ACTION_DOWN");
							break;
						case MotionEvent.ACTION_MOVE:
							LZL.i("MotionEvent.ACTION_MOVE");
							break;
						case MotionEvent.ACTION_UP:
							LZL.w("MotionEvent.ACTION_UP");
							popupWindow.dismiss();
							break;
						default:
							LZL.d("MotionEvent.ACTION_OUTSIDE %d", event.getAction());
							break;
					}
					// Returning false leaves each event to the cell's own click and long-click
					// handling.
					return false;
				}
			});
		}
	}
}
