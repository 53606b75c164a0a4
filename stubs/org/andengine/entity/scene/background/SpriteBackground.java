// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.entity.scene.background;

import org.andengine.entity.sprite.Sprite;

/** A background showing one sprite. */
public class SpriteBackground extends Background {
	private final Sprite mSprite;

	public SpriteBackground(Sprite sprite) {
		mSprite = sprite;
	}
}
