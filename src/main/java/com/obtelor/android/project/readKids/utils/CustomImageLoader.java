/*
 * Wraps the Universal Image Loader singleton with a lazily built default DisplayImageOptions and
 * reports progress to a LoadFileListener. display treats the string as a local file path and runs
 * the task's onPreExecute and onPostExecute directly on the calling thread. displayFromHttp calls
 * execute, and the resulting file path then arrives in onPostExecute through LoadFileTask. In both
 * cases the listener gets onBegin, then onSuccess with the file path or onFailure, plus onProgress
 * when progress is published.
 */
package com.obtelor.android.project.readKids.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;

public class CustomImageLoader {
    /**
     * volatile pairs with the double-checked locking below, and the instance is assigned only
     * after init(), so other threads never see a half-set-up loader.
     */
    private static volatile CustomImageLoader customImageLoader;
    private ImageLoader imageLoader;
    private DisplayImageOptions defaultOptions;
    
    public static CustomImageLoader getInstance(){
        if (customImageLoader == null) {
            synchronized (CustomImageLoader.class) {
                if (customImageLoader == null) {
                    CustomImageLoader instance = new CustomImageLoader();
                    instance.init();
                    customImageLoader = instance;
                }
            }
        }
        return customImageLoader;
    }
    
    /**
     * Defaults: a transparent image for empty or failed URIs, clear the view before loading, cache
     * in memory and on disk, stretch to fit, ARGB_8888, honour EXIF rotation, and a 300 ms
     * fade-in.
     */
    private void init(){
        imageLoader=ImageLoader.getInstance();
        defaultOptions = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.transparent)
        .showImageOnFail(R.drawable.transparent)
        .resetViewBeforeLoading(true)
        .cacheOnDisk(true)
        .cacheInMemory(true)
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
        .bitmapConfig(Bitmap.Config.ARGB_8888)
        .considerExifParams(true)
        .displayer(new FadeInBitmapDisplayer(300))
        .build();
    }
    
    /**
     * A null options argument falls back to defaultOptions; the url must already be a local path,
     * since no loading step runs before onPostExecute.
     */
    public void display(String url,ImageView imageView,DisplayImageOptions options,LoadFileListener listener){
        DisplayImageOptions options1=options!=null?options:defaultOptions;
        LoadImageFileTask loadImageTask=new LoadImageFileTask(url, imageView, options1,listener);
        loadImageTask.onPreExecute();
        loadImageTask.onPostExecute(url);
    }
    
    public void displayFromHttp(String url,ImageView imageView,DisplayImageOptions options,LoadFileListener listener){
        DisplayImageOptions options1=options!=null?options:defaultOptions;
        LoadImageFileTask loadImageTask=new LoadImageFileTask(url, imageView, options1,listener);
        loadImageTask.execute();
    }
    
    
    private class LoadImageFileTask extends LoadFileTask
    {
    	/**
    	 * Weak, so a pending task does not keep the view alive; if the view is collected,
    	 * onPostExecute gives the listener no callback.
    	 */
    	private WeakReference <ImageView> imageView;
        private DisplayImageOptions options;
        private LoadFileListener listener;
        
        
        public LoadImageFileTask(String loadUrl,ImageView imageView,DisplayImageOptions options,
                LoadFileListener listener){
            super(loadUrl);
            this.imageView=new WeakReference<ImageView>(imageView);
            this.options=options;
            this.listener=listener;
        }
        
        @Override
        public void onPreExecute()
        {
            if (listener!=null)
                listener.onBegin();
        }
        
        @Override
        public void onPostExecute(final String filePath)
        {
            // A cancelled task or a collected view ends silently, with neither onSuccess nor
            // onFailure.
            if (!isCancelled()){
                final ImageView view=imageView.get();
                if (view!=null){
                    // For example, display with an empty path calls onBegin and then onFailure
                    // without touching the image loader.
                    if (TextUtils.isEmpty(filePath)){
                        if (listener!=null)
                            listener.onFailure();
                        LZL.i("LoadImageFileTask "+"没有文件");
                    } else {
                        String url=ImageDownloader.Scheme.FILE.wrap(filePath);
                        imageLoader.displayImage(url, view, options,new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                
                            }
                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                if (listener!=null)
                                    listener.onFailure();
                                LZL.i("imageLoader "+"onLoadingFailed");
                            }
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // Success reports the plain local path, not the wrapped file URI.
                                if (listener!=null)
                                    listener.onSuccess(filePath);
                                LZL.i("imageLoader "+"onLoadingComplete");
                            }
                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                
                            }
                        });
                    }
                }
            }
        }
        
        @Override
        public void onProgressUpdate(Object... values)
        {
            // Expects the first progress value to be an Integer; any other type throws
            // ClassCastException here.
            if (listener!=null)
                listener.onProgress((Integer)values[0]);
        }
    }
}
