/*
 * Manages a row of exactly three sprites showing a 0 to 3 star score: the first n use the star
 * texture and the rest the empty-star background. The row is not an entity itself; an owner places
 * it with setXY and attach, and calls detach and dispose when done. Width sums the sprites and
 * height takes the tallest, both multiplied by the current scale.
 */
package com.melrilin.toeic.learningdaily.draw.objects;

import com.melrilin.toeic.learningdaily.draw.manager.ResourceManager;

import org.andengine.entity.sprite.Sprite;

public class StarObj {

	protected Sprite[] stars;
	protected float scale = 1.0f;

	public StarObj(ResourceManager res, int star) {
		updateStar(res, star);
	}

	public void updateStar(ResourceManager res, int star) {
		// Out-of-range scores are clamped, so 5 draws three full stars and -1 three empty ones.
		if (star < 0) {
			star = 0;
		} else if (star > 3) {
			star = 3;
		}

		// An earlier row is taken down first; the owner attaches the new one.
		detach();
		dispose();
		stars = new Sprite[3];
		int i = 0;
		for (i = 0; i < star; i++) {
			stars[i] = new Sprite(0, 0, res.getStarTextureRegion(),
					res.getVertexBufferObjectManager());
		}
		for (i = star; i < 3; i++) {
			stars[i] = new Sprite(0, 0, res.getStarBgTextureRegion(),
					res.getVertexBufferObjectManager());
		}
	}

	public float getWidth() {
		float width = 0;
		if (stars != null) {
			for (int i = 0; i < stars.length; i++) {
				width += scale * stars[i].getWidth();
			}
		}
		return width;
	}

	public float getHeight() {
		float height = 0;
		if (stars != null) {
			for (int i = 0; i < stars.length; i++) {
				if (height < (scale * stars[i].getHeight())) {
					height = (scale * stars[i].getHeight());
				}
			}
		}
		return height;
	}

	public void setXY(float x, float y) {
		float xx = x;
		if (stars != null) {
			for (int i = 0; i < stars.length; i++) {
				stars[i].setX(xx);
				stars[i].setY(y);
				// Each sprite starts where the previous one ends, so three 30-wide stars at scale
				// 1 from x=10 land at 10, 40 and 70.
				xx += (scale * stars[i].getWidth());
			}
		}
	}

	public void setScale(float scale) {
		if (stars != null) {
			// Scale is only stored while sprites exist, so a call after dispose leaves it
			// unchanged.
			this.scale = scale;
			for (int i = 0; i < stars.length; i++) {
				stars[i].setScale(this.scale);
			}
		}
	}

	public void attach(Sprite parent) {
		if (stars != null) {
			for (int i = 0; i < stars.length; i++) {
				parent.attachChild(stars[i]);
			}
		}
	}
	
	public void detach() {
		if (stars != null) {
			for (int i = 0; i < stars.length; i++) {
				Sprite parent = (Sprite)stars[i].getParent();
				if(parent != null) {
					parent.detachChild(stars[i]);
				}
			}
		}
	}
	
	public void dispose() {
		if (stars != null) {
			for (int i = 0; i < stars.length; i++) {
				stars[i].dispose();
			}
		}
		stars = null;
	}
}
