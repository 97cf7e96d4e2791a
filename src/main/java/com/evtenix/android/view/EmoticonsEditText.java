/*
 * An EditText that, after each text change, puts emoticon images over the bracketed emoticon names
 * in its text, using the scan that EmoticonsTextView shares.
 */
package com.evtenix.android.view;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入表情的EditText：输入或设置的表情名（如 [zemoji1]）显示为表情图片
 */
public class EmoticonsEditText extends EditText {

	public EmoticonsEditText(Context context) {
		super(context);
	}

	public EmoticonsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmoticonsEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// EditText text is normally Editable, which is Spannable. The whole text is scanned again
		// on each change, and names that already have an ImageSpan are skipped, so no images stack
		// up.
		if (text instanceof Spannable) {
			EmoticonsTextView.addEmoticons(getContext(), (Spannable) text);
		}
	}
}
