// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.entity.text;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Text in a font, sized by Android's Paint: the widest line by the line count times the line
 * height. Lines break at '\n' and, with AutoWrap.WORDS, between words at the wrap width.
 */
public class Text extends Entity {
	private final Font mFont;
	private final TextOptions mOptions;
	private final int mCharactersMaximum;
	private CharSequence mText;

	public Text(float x, float y, Font font, CharSequence text, VertexBufferObjectManager vbom) {
		this(x, y, font, text, text.length(), null, vbom);
	}

	public Text(float x, float y, Font font, CharSequence text, int charactersMaximum, TextOptions options,
			VertexBufferObjectManager vbom) {
		super(x, y, 0, 0);
		mFont = font;
		mOptions = options;
		mCharactersMaximum = charactersMaximum;
		setText(text);
	}

	public CharSequence getText() {
		return mText;
	}

	/** Throws when the text is longer than the capacity given at construction. */
	public void setText(CharSequence text) {
		if (text.length() > mCharactersMaximum) {
			throw new IllegalArgumentException("Text longer than " + mCharactersMaximum + " characters");
		}
		mText = text;
		Paint paint = mFont.getPaint();
		List<String> lines = new ArrayList<String>();
		for (String paragraph : text.toString().split("\n", -1)) {
			if (mOptions == null || mOptions.mAutoWrap != AutoWrap.WORDS) {
				lines.add(paragraph);
				continue;
			}
			String line = "";
			for (String word : paragraph.split(" ")) {
				String longer = line.isEmpty() ? word : line + " " + word;
				if (!line.isEmpty() && paint.measureText(longer) > mOptions.mAutoWrapWidth) {
					lines.add(line);
					line = word;
				} else {
					line = longer;
				}
			}
			lines.add(line);
		}
		float width = 0;
		for (String line : lines) {
			width = Math.max(width, paint.measureText(line));
		}
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// a Paint without font metrics (Robolectric's legacy graphics) takes the text size as the line height
		float lineHeight = metrics.descent > metrics.ascent ? metrics.descent - metrics.ascent : paint.getTextSize();
		float leading = mOptions != null ? mOptions.mLeading : 0;
		mWidth = width;
		mHeight = lines.size() * lineHeight + (lines.size() - 1) * leading;
	}
}
