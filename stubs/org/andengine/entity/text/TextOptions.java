// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.entity.text;

import org.andengine.util.HorizontalAlign;

/**
 * Text reads these fields; it ignores the alignment.
 */
public class TextOptions {
	final AutoWrap mAutoWrap;
	final float mAutoWrapWidth, mLeading;
	final HorizontalAlign mHorizontalAlign;

	public TextOptions(AutoWrap autoWrap, float autoWrapWidth, HorizontalAlign horizontalAlign, float leading) {
		mAutoWrap = autoWrap;
		mAutoWrapWidth = autoWrapWidth;
		mHorizontalAlign = horizontalAlign;
		mLeading = leading;
	}
}
