// Stand-in for Vitamio's VideoView: hands on to Android's android.widget.VideoView.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

public class VideoView extends android.widget.VideoView {

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Plays as soon as the path is set. */
	@Override
	public void setVideoPath(String path) {
		super.setVideoPath(path);
		start();
	}

	/** Android's player picks its own decoding quality. */
	public void setVideoQuality(int quality) {
	}

	/** Android's VideoView keeps the aspect ratio and fits the view (layout 1 = scale). */
	public void setVideoLayout(int layout, float aspectRatio) {
		requestLayout();
	}
}
