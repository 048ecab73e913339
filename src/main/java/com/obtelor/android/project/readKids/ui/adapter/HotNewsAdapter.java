/*
 * Shows hot news as pages of a ViewPager, with four stories per page. setData splits the list into
 * groups of four keyed by page index and calls notifyDataSetChanged. Because getItemPosition
 * reports every page as gone, the pager then rebuilds each visible page through instantiateItem.
 * Each page inflates one layout with four icon-and-title slots and fills one slot per story, using
 * the shared image options. Tapping a filled icon opens SimpleBrowserActivity with that story's
 * url and title. The inflated view is both the page and its key, and isViewFromObject and
 * destroyItem rely on that.
 */
package com.obtelor.android.project.readKids.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.service.trend.HotNewsBean;
import com.obtelor.android.project.readKids.ui.SimpleBrowserActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 热点新闻广告轮播图适配器
 *
 */
public class HotNewsAdapter extends PagerAdapter {
    /**
     * Maps a page index to the stories on that page. Keys run from 0 with no gaps and each list
     * holds one to four stories, so size() is the page count.
     */
    private SparseArray<List<HotNewsBean>> hotNewsBeanArray = new SparseArray<List<HotNewsBean>>();

    private Context mContext;

    /**
     * 图片下载配置
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true).cacheOnDisk(true)
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
            .displayer(new RoundedBitmapDisplayer(0, 0)).build();

    public HotNewsAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * 设置轮播图数据源，每页4条
     */
    public synchronized void setData(List<HotNewsBean> data) {
        // Old pages are dropped first, so a call replaces the data rather than adding to it. data
        // must not be null, since its size is read directly.
        hotNewsBeanArray.clear();
        int index = 0;
        List<HotNewsBean> hotNewsBeanList = null;
        int size = data.size();
        for (int i = 0; i < size; i++) {
            // A new list starts at every fourth story and is stored under index / 4. With 10
            // stories, pages 0 and 1 get four each, page 2 gets stories 8 and 9, and getCount
            // returns 3. An empty list leaves no pages.
            if (index % 4 == 0) {
                hotNewsBeanList = new ArrayList<>();
                hotNewsBeanArray.put(index / 4, hotNewsBeanList);
            }
            hotNewsBeanList.add(data.get(i));
            index++;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return hotNewsBeanArray.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // instantiateItem returns the inflated view itself as the page key, so an identity
        // comparison is enough.
        return view == obj;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as no longer present makes the pager destroy and re-instantiate its
        // pages after notifyDataSetChanged. Without this, new stories would not replace the old
        // page views.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = LayoutInflater.from(mContext).inflate(
                R.layout.view_hotnews_item, container, false);

        ImageView iv_icon1 = (ImageView) view.findViewById(R.id.iv_icon1);
        TextView tv_content1 = (TextView) view.findViewById(R.id.tv_content1);
        ImageView iv_icon2 = (ImageView) view.findViewById(R.id.iv_icon2);
        TextView tv_content2 = (TextView) view.findViewById(R.id.tv_content2);
        ImageView iv_icon3 = (ImageView) view.findViewById(R.id.iv_icon3);
        TextView tv_content3 = (TextView) view.findViewById(R.id.tv_content3);
        ImageView iv_icon4 = (ImageView) view.findViewById(R.id.iv_icon4);
        TextView tv_content4 = (TextView) view.findViewById(R.id.tv_content4);

        // Each stored list has at least one story, so the first slot is always filled. Slots past
        // the list size get null and keep the inflated layout's defaults; for example, a last page
        // of two stories fills only slots 1 and 2.
        List<HotNewsBean> hotNewsBeans = hotNewsBeanArray.get(position);
        final HotNewsBean hotNewsBean1 = hotNewsBeans.get(0);
        final HotNewsBean hotNewsBean2 = hotNewsBeans.size() > 1 ? hotNewsBeans.get(1) : null;
        final HotNewsBean hotNewsBean3 = hotNewsBeans.size() > 2 ? hotNewsBeans.get(2) : null;
        final HotNewsBean hotNewsBean4 = hotNewsBeans.size() > 3 ? hotNewsBeans.get(3) : null;

        if (hotNewsBean1 != null) {
            ImageLoader.getInstance().displayImage(hotNewsBean1.getIcon(),
                    iv_icon1, options);
            tv_content1.setText(hotNewsBean1.getTitle());
            iv_icon1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(SimpleBrowserActivity.createIntent(mContext, hotNewsBean1.getUrl(), hotNewsBean1.getTitle()));
                }
            });
        }
        if (hotNewsBean2 != null) {
            ImageLoader.getInstance().displayImage(hotNewsBean2.getIcon(),
                    iv_icon2, options);
            tv_content2.setText(hotNewsBean2.getTitle());
            iv_icon2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(SimpleBrowserActivity.createIntent(mContext, hotNewsBean2.getUrl(), hotNewsBean2.getTitle()));
                }
            });
        }
        if (hotNewsBean3 != null) {
            ImageLoader.getInstance().displayImage(hotNewsBean3.getIcon(),
                    iv_icon3, options);
            tv_content3.setText(hotNewsBean3.getTitle());
            iv_icon3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(SimpleBrowserActivity.createIntent(mContext, hotNewsBean3.getUrl(), hotNewsBean3.getTitle()));
                }
            });
        }
        if (hotNewsBean4 != null) {
            ImageLoader.getInstance().displayImage(hotNewsBean4.getIcon(),
                    iv_icon4, options);
            tv_content4.setText(hotNewsBean4.getTitle());
            iv_icon4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(SimpleBrowserActivity.createIntent(mContext, hotNewsBean4.getUrl(), hotNewsBean4.getTitle()));
                }
            });
        }
        // The page must be added to the container here, because destroyItem removes this same view
        // when the pager drops the page.
        container.addView(view);

        return view;
    }
}
