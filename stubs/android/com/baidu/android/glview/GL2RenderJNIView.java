// Stand-in for Baidu's GL render view of the live player: a plain black view (the stand-in player draws no frames).
package com.baidu.android.glview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class GL2RenderJNIView extends View {

	public GL2RenderJNIView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
	}
}
