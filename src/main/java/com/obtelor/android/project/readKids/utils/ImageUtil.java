/*
 * Decodes, samples, crops and decorates bitmaps, and saves thumbnails into the user folders from
 * AppFileDirManager. Decoding goes through getDecodeBitMap, which the thumbnail and QR helpers
 * reuse. Thumbnails are then center-cropped to exact size by ThumbnailUtils, which recycles the
 * intermediate bitmap. Saving goes through save, which writes a PNG via FileUtils and returns the
 * path or null.
 */
package com.obtelor.android.project.readKids.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import com.android.lzdevstructrue.utillog.LZL;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/** Bitmap helpers. */
public class ImageUtil {

	public static int dip2px(float dp) {
		// Adding 0.5 rounds to the nearest pixel instead of truncating. At density 1.5, 20 dp
		// gives 30.5, which truncates to 30, and 15 dp gives 22.5 + 0.5 = 23. It reads the system
		// display metrics, so no Context is needed.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/** Largest power of two that keeps the picture at least reqWidth x reqHeight. */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int size = 1;
		// The size doubles only while the halved picture still meets both requested sizes.
		// Example: 4000x3000 with a request of 800x800 reaches 2000x1500 at size 2, then 1000x750
		// fails on height, so 2 is returned. If bounds decoding failed, outWidth is -1 and the
		// result stays 1.
		while (options.outWidth / (size * 2) >= reqWidth && options.outHeight / (size * 2) >= reqHeight) {
			size *= 2;
		}
		return size;
	}

	/** Decodes path sampled down towards width x height; null if it is no picture. */
	public static Bitmap getDecodeBitMap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions into options and allocates no pixels.
		// calculateInSampleSize needs those outWidth and outHeight values.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		// The second pass decodes the pixels at the chosen sample size. It returns null when the
		// file is missing or is not a decodable image.
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap getImageThumbnail(String path, int width, int height) {
		// extractThumbnail center-crops to exactly width x height, and OPTIONS_RECYCLE_INPUT frees
		// the sampled bitmap.
		return ThumbnailUtils.extractThumbnail(getDecodeBitMap(path, width, height), width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/** kind: MediaStore.Images.Thumbnails.MINI_KIND or MICRO_KIND. */
	@SuppressWarnings("deprecation")
	public static Bitmap getVideoThumbnail(String path, int width, int height, int kind) {
		return ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(path, kind), width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/** Draws the play icon (width x height) in the middle of the video thumbnail. */
	public static Bitmap handleVideoThumbnail(Context context, Bitmap bitmap, int iconRes, int width, int height) {
		// Drawing happens on a mutable ARGB_8888 copy, so the input bitmap is left unchanged.
		// Centring example: a 200x150 thumbnail with a 40x40 icon gives left 80 and top 55.
		Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), iconRes);
		// If the icon resource cannot be decoded, the copy is returned without an icon.
		if (icon != null) {
			int left = (result.getWidth() - width) / 2, top = (result.getHeight() - height) / 2;
			// The null source rect scales the whole icon into the destination rect.
			new Canvas(result).drawBitmap(icon, null, new Rect(left, top, left + width, top + height), null);
		}
		return result;
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded-rect mask must be drawn first. SRC_IN then keeps picture pixels only where
		// the mask is opaque, so the corners outside it stay transparent. Swapping these two draws
		// loses the rounding.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** Saves a chat thumbnail of srcPath as a PNG in the chat folder; its path, or null. */
	public static String bitmapSaveLocal(Bitmap bitmap, String srcPath) {
		// The PNG is named after the source file plus ".png", so a.mp4 becomes a.mp4.png.
		return save(bitmap, new File(AppFileDirManager.getInstance().getChatFileRootDir(), new File(srcPath).getName() + ".png"));
	}

	/** Saves a notice thumbnail of srcPath as a PNG in loginName's notice folder; its path, or null. */
	public static String bitmapSaveLocal4Notice(Bitmap bitmap, String srcPath, String loginName) {
		return save(bitmap, new File(AppFileDirManager.getInstance().noticeDir(loginName), new File(srcPath).getName() + ".png"));
	}

	private static String save(Bitmap bitmap, File file) {
		// The path always ends in ".png", so FileUtils compresses as PNG, at quality 100. A null
		// bitmap or a failed write gives null.
		return bitmap != null && FileUtils.bitmapSaveLocal(bitmap, file.getAbsolutePath(), 100) ? file.getAbsolutePath() : null;
	}

	/** Rotation of a photo from its EXIF orientation: 0, 90, 180 or 270. */
	public static int readPictureDegree(String path) {
		try {
			// Any orientation other than the three rotations, including mirrored ones, gives 0. So
			// does an EXIF read failure.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			LZL.e(e);
		}
		return 0;
	}

	/** Text of the QR code in the picture, or null. */
	public static String scanningImage(String path) {
		// Sampling towards 800x800 keeps the pixel array much smaller than the full resolution of
		// a large photo.
		Bitmap bitmap = getDecodeBitMap(path, 800, 800);
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		// TRY_HARDER spends more time searching for a code. CHARACTER_SET makes the reader decode
		// the payload bytes as UTF-8.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
		} catch (Exception e) {
			// Covers a picture with no QR code and decode errors alike; both give null.
			LZL.e(e);
			return null;
		}
	}
}
