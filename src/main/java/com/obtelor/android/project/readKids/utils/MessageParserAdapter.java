/*
 * Replaces bracketed emoji names in text with inline images. A name must match lowercase letters
 * and digits and appear in R.array.emoji_array. It is then drawn from the drawable of the same
 * name at 20 dp square. Any other bracketed text stays as plain text.
 */
package com.obtelor.android.project.readKids.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.obtelor.android.project.hajy.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 把文字里的 "[name]"（name 为 R.array.emoji_array 中的表情）显示成表情图片 */
public class MessageParserAdapter {
	private static final Pattern EMOJI = Pattern.compile("\\[([a-z0-9]+)\\]");

	private final Context context;
	private final Set<String> emojis;
	/**
	 * Computed once per adapter from the system display density.
	 */
	private final int size = ImageUtil.dip2px(20);

	public MessageParserAdapter(Context context) {
		this.context = context;
		emojis = new HashSet<String>(Arrays.asList(context.getResources().getStringArray(R.array.emoji_array)));
	}

	public CharSequence replace(CharSequence text) {
		// null gives an empty string, not a span builder.
		if (text == null) {
			return "";
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Resources res = context.getResources();
		Matcher matcher = EMOJI.matcher(text);
		while (matcher.find()) {
			// Only names listed in the array are looked up as drawables. A bracketed name that is
			// not in the array is left as text.
			if (emojis.contains(matcher.group(1))) {
				Drawable drawable = res.getDrawable(res.getIdentifier(matcher.group(1), "drawable", context.getPackageName()));
				drawable.setBounds(0, 0, size, size);
				// The span covers the brackets too, so the whole "[name]" is shown as the image.
				// EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at its edges.
				builder.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}

	public CharSequence handleText(String text) {
		return replace(text);
	}
}
