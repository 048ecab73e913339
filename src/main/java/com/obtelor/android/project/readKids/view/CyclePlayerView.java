/*
 * An auto-advancing image carousel: a ViewPager over a list of image URLs loaded through Universal
 * Image Loader, with a dot indicator shown only when there are at least two images. setData
 * replaces the URL list; start schedules a Timer that, after 2500 ms and then every 4000 ms,
 * advances currentIndex with wrap-around and posts the page change to the UI thread, and pause
 * cancels it. currentIndex is shared between the timer thread and the page-change listener and is
 * updated under Lock. The context must be an Activity for the timer's UI post, and page taps are
 * reported by position through OnPageClickListener.
 */
package com.obtelor.android.project.readKids.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obtelor.android.project.hajy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CyclePlayerView extends FrameLayout {
    
    private ViewPager mPager;
    
    private ViewPageAdapter mPageAdapter;
    
    private CirclePageIndicator mIndicator;
    
    private Context mContext;
    
    private OnPageClickListener onPageClickListener;
    
    /**
     * Guards currentIndex between the timer thread and the page listener; start itself
     * synchronizes on this view instead.
     */
    private Object Lock = new Object();
    
    private Timer mTimer;
    
    /**
     * Index of the page the timer last moved to, or the last page selected; it wraps to 0 when it
     * reaches the page count.
     */
    private int currentIndex;
    
    public CyclePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public CyclePlayerView(Context context) {
        super(context);
        mContext = context;
        init();
    }
    
    private void init(){
        initView();
    }
    
    private void initView(){
        removeAllViews();
        // Inflated with this as parent only for layout params and not attached; it is added below
        // with MATCH_PARENT in both directions.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_cycleplayer, this, false);
        mPager = (ViewPager) view.findViewById(R.id.viewPager);
        mPageAdapter = new ViewPageAdapter();
        mPager.setAdapter(mPageAdapter);
        
        mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        // The pager's page-change events are taken through the indicator, which is where
        // setViewPageListener installs its listener.
        mIndicator.setViewPager(mPager);
        
        addView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }
    
    public void setData(List<String> urls){
        if(mPageAdapter!=null){
            mPageAdapter.setData(urls);
        }
        
        // Example: a single URL hides the indicator, and two or more show it.
        if(urls.size()>1){
            mIndicator.setVisibility(VISIBLE);
        }else{
            mIndicator.setVisibility(GONE);
        }
    }
    
    public List<String> getData(){
        // Returns the adapter's own list, not a copy; a later setData clears and refills that same
        // list.
        return mPageAdapter.getData();
    }
    
    /**
     * 开始自动轮播
     */
    public synchronized void start(){
        // With 0 or 1 pages nothing is scheduled; otherwise any previous timer is cancelled first
        // so only one runs.
        if(mPageAdapter.getCount()>1){
            if(mTimer!=null){
                mTimer.cancel();
            }
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (Lock) {
                        currentIndex +=1;
                        // Example with 3 pages: 0 to 1 to 2, then back to 0.
                        if (currentIndex >= mPageAdapter.getCount()) {
                            currentIndex = 0;
                        }
                    }
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            // Page changes have to happen on the UI thread, hence the post through
                            // the Activity.
                            mPager.setCurrentItem(currentIndex, true);
                        }
                    });
                }
            }, 2500, 4000);
        }
    }
    
    /**
     * 页面切换监听器
     */
    public void setViewPageListener(final ViewPager.OnPageChangeListener listener) {
        // Every selection, including one the timer makes, syncs currentIndex and restarts the
        // timer if auto-play is running. While this listener is installed, pages therefore change
        // about 2500 ms apart, and a manual swipe gets a full delay.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if(listener!=null){
                    listener.onPageSelected(position);
                }
                synchronized (Lock) {
                    // Keeps currentIndex on a manually chosen page so the next tick continues from
                    // there.
                    currentIndex = position;
                }
                // start is called only while a timer exists, so swiping a paused carousel does not
                // restart it.
                if(mTimer!=null){
                    start();
                }
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if(listener!=null){
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                if(listener!=null){
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
    }
    
    public void setOnPageClickListener(OnPageClickListener listener){
        this.onPageClickListener = listener;
    }
    
    private class ViewPageAdapter extends PagerAdapter {
        
        // 图片地址列表  
        private CopyOnWriteArrayList<String> urlList = new CopyOnWriteArrayList<String>();
        
        /**
         * One ImageView per position is reused, held weakly so an entry can vanish and be
         * recreated on the next instantiation.
         */
        private WeakHashMap<Integer, ImageView> imageViewMap = new WeakHashMap<Integer, ImageView>();
        
        /**
         * Images are cached in memory and on disk, stretched to fill, decoded as RGB_565, and the
         * view is cleared before each load so a reused view does not show an earlier image.
         */
        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(0,0))//圆角 
                .build(); 
        
        /**
         * 设置数据 
         */
        private synchronized void setData(List<String> urls){
            // Clearing and refilling keeps the same list object that getData handed out.
            urlList.clear();
            urlList.addAll(urls);
            notifyDataSetChanged();
        }
        
        /**
         * 获取图片 列表
         */
        private synchronized List<String> getData(){
            return urlList;
        }
        
        
        
        @Override
        public int getCount() {// 数量
            return urlList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page after setData instead of
            // keeping old ones.
            return POSITION_NONE;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = imageViewMap.get(position);
            if(imageView==null){
                imageView = new ImageView(mContext);
                imageView.setBackgroundResource(android.R.color.white);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageViewMap.put(position, imageView);
            }
            
            // The image is requested on every instantiation, including for a cached view.
            ImageLoader.getInstance().displayImage(
                    urlList.get(position), 
                    imageView, 
                    options);
            
            // position is captured per instantiation and reported on tap.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onPageClickListener!=null){
                        onPageClickListener.onClick(position);
                    }
                }
            });
            
            container.addView(imageView);
            return imageView;
        }
        
    }
    
    public interface OnPageClickListener{
        public void onClick(int position);
    }
    
    public void pause(){
        if(mTimer!=null){
            // Setting the timer to null also tells the page listener not to restart auto-play.
            mTimer.cancel();
            mTimer = null;
        }
    }

}
