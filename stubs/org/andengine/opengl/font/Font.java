// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.opengl.font;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.andengine.opengl.texture.ITexture;

/** A typeface at a size and colour; Text measures with its Paint. */
public class Font {
	private final ITexture mTexture;
	private final Paint mPaint = new Paint();

	Font(ITexture texture, Typeface typeface, float size, boolean antiAlias, int color) {
		mTexture = texture;
		mPaint.setTypeface(typeface);
		mPaint.setTextSize(size);
		mPaint.setAntiAlias(antiAlias);
		mPaint.setColor(color);
	}

	public void load() {
		mTexture.load();
	}

	/** A copy of the paint that the text is measured with (its size set again: Robolectric's legacy Paint copies none). */
	public Paint getPaint() {
		Paint paint = new Paint(mPaint);
		paint.setTextSize(mPaint.getTextSize());
		return paint;
	}
}
