// Stand-in for pl.droidsonroids.gif.GifDrawable: decodes through Android's ImageDecoder (AnimatedImageDrawable for GIFs).
// A decoder failure is reported as IOException, as the caller expects (Robolectric has no working ImageDecoder).
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

import java.io.IOException;

public class GifDrawable extends DrawableWrapper {

	public GifDrawable(AssetManager assets, String assetName) throws IOException {
		super(decode(assets, assetName));
	}

	private static Drawable decode(AssetManager assets, String assetName) throws IOException {
		try {
			return ImageDecoder.decodeDrawable(ImageDecoder.createSource(assets, assetName));
		} catch (RuntimeException e) {
			throw new IOException(e);
		}
	}

	public void start() {
		if (getDrawable() instanceof Animatable) ((Animatable) getDrawable()).start();
	}
}
