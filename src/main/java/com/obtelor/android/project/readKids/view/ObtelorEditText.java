/*
 * Reports clipboard actions from the text context menu to one registered listener before EditText
 * carries them out. Any menu id other than paste, cut or copy is reported as NONE.
 */
package com.obtelor.android.project.readKids.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入框：把粘贴、剪切、复制等快捷操作告诉监听者。
 */
public class ObtelorEditText extends EditText {

	public enum ShortCutType {
		NONE, PASTE, CUT, COPY
	}

	public interface ObtelorEditTextListener {
		void getType(ShortCutType type);
	}

	private ObtelorEditTextListener mListener;

	public ObtelorEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void registListener(ObtelorEditTextListener l) {
		mListener = l;
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		if (mListener != null) {
			mListener.getType(id == android.R.id.paste ? ShortCutType.PASTE : id == android.R.id.cut ? ShortCutType.CUT
					: id == android.R.id.copy ? ShortCutType.COPY : ShortCutType.NONE);
		}
		// The listener runs before super, so on PASTE it is called before the pasted text is in
		// the field.
		return super.onTextContextMenuItem(id);
	}
}
