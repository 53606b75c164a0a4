// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.entity.scene.background;

import org.andengine.util.color.Color;

/** What a scene shows behind its entities: here a plain colour. */
public class Background {
	private Color mColor;

	protected Background() {
	}

	public Background(Color color) {
		mColor = color;
	}
}
