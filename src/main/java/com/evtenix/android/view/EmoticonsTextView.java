/*
 * A TextView that copies any non-empty text into a SpannableStringBuilder and puts emoticon images
 * over bracketed names before showing it. The package-level addEmoticons does the matching for
 * both this view and EmoticonsEditText. It looks each name up in ApplicationProxy.mEmoticonsId,
 * and that map must already be filled.
 */
package com.evtenix.android.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evtenix.android.activity.ApplicationProxy;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 显示表情的TextView：文字中的表情名（如 [zemoji1]，见 ApplicationProxy.mEmoticonsId）显示为表情图片
 */
public class EmoticonsTextView extends TextView {

	/**
	 * Matches square brackets around lower-case letters, digits or underscores, such as
	 * "[zemoji1]", while "[Smile]" or "[]" stay plain text.
	 */
	private static final Pattern EMOTICON = Pattern.compile("\\[[a-z_0-9]+\\]");

	public EmoticonsTextView(Context context) {
		super(context);
	}

	public EmoticonsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmoticonsTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (!TextUtils.isEmpty(text)) {
			// Copying into a builder lets spans be added whatever kind of CharSequence came in.
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			addEmoticons(getContext(), builder);
			text = builder;
		}
		super.setText(text, type);
	}

	/**
	 * 给每个还没有图片的表情名加上表情图片
	 */
	static void addEmoticons(Context context, Spannable text) {
		Matcher m = EMOTICON.matcher(text);
		while (m.find()) {
			// The map key is the whole match, brackets included.
			Integer resId = ApplicationProxy.mEmoticonsId.get(m.group());
			// Names missing from the map, or mapped to 0, stay as text. The span check keeps an
			// image from being added twice when the same text is scanned again.
			if (resId != null && resId != 0
					&& text.getSpans(m.start(), m.end(), ImageSpan.class).length == 0) {
				// EXCLUSIVE_EXCLUSIVE keeps characters typed right before or after the name
				// outside the image span.
				text.setSpan(new ImageSpan(context, resId), m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
}
