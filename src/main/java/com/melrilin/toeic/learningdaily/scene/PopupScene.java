/*
 * Builds a popup board centered over a full-screen background. The board has a close button at its
 * top-right, an optional title in the header band, description text below the title, and a row of
 * buttons centered in the footer band. The constructor creates the board and close button, then
 * calls setTitle and setDescription; both are public, so a cached popup can be refilled, and each
 * call replaces the text entities it attached before. Every addButton call repositions all
 * buttons, and every click, close included, is forwarded to MainActivity.onClick with the button's
 * id. showEffect slides the whole scene in from above.
 */
package com.melrilin.toeic.learningdaily.scene;

import com.melrilin.toeic.learningdaily.MainActivity;
import com.melrilin.toeic.learningdaily.draw.manager.ResourceManager;
import com.melrilin.toeic.learningdaily.draw.objects.BaseBtn;

import java.util.ArrayList;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.TextureRegion;

public class PopupScene extends BaseScene {

	// ===========================================================
	// Constants
	// ===========================================================

	protected static final float HEADER_HEGHT = 57;
	
	/**
	 * Height of the button band at the bottom of the board, used only by addButton to place the
	 * button row.
	 */
	protected static final float FOOTER_HEGHT = 70;
	
	/**
	 * Gap used as the left margin and top gap of the description and between adjacent buttons.
	 */
	protected static final float SPACING = 10;
	
	// ===========================================================
	// Fields
	// ===========================================================

	protected Integer mDescriptionFontsize = null;
		
	protected Sprite mBoard;
	
	protected BaseBtn mCloseBtn;
	
	protected Text mTitleText;
	
	protected Text[] mDescriptionLines;
	
	protected ArrayList<BaseBtn> mButtons = new ArrayList<BaseBtn>();

	// ===========================================================
	// Constructors
	// ===========================================================
	
	public PopupScene(MainActivity act, String title, String description) {
		super(act, SCENE_POPUP_ID);
		
		Camera camera = mMainActivity.getCamera();
		float cameraWidth = camera.getWidth();
		float cameraHeight = camera.getHeight();
		
		ResourceManager res = mMainActivity.getResourceManager();
		
		mBoard = new Sprite(0, 0, res.getPopupBoardTexureRegion(), res.getVertexBufferObjectManager());
		mBoard.setX((cameraWidth / 2.0f) - (mBoard.getWidth() / 2.0f));
		mBoard.setY((cameraHeight / 2.0f) - (mBoard.getHeight() / 2.0f));
		 
		// ------- close button ----------
		mCloseBtn = new BaseBtn(BTN_CLOSE_ID, 0, 0, res.getPopupCloseBtnTexureRegion(), res.getVertexBufferObjectManager());
		// Coordinates are relative to the board because the button is attached to it, so the
		// button overhangs the board's top-right corner by 5 pixels on each side.
		mCloseBtn.setXY(mBoard.getWidth() - mCloseBtn.getWidth() + 5, -5);
		mCloseBtn.enableClick(this, new BaseBtn.OnClickListener() {
			@Override
			public void onClick(BaseBtn btn, final int id) {
				mMainActivity.onClick(btn, id);
			}
		});
		mBoard.attachChild(mCloseBtn);
		
		if (title != null) {
			setTitle(title);
		}
		
		if (description != null) {
			setDescription(description);
		}
		
		setBackgroundEnabled(true);
		
		// The background texture is chosen for the current orientation and drawn at the scene
		// origin at the texture's own size.
		TextureRegion bg = res.getBackgroundTextureRegion(mMainActivity.isLandscape());		
		Sprite bgObj = new Sprite(0, 0, bg.getWidth(), bg.getHeight(), bg, mMainActivity.getVertexBufferObjectManager());
		bgObj.setX(0);
		bgObj.setY(0);
		setBackground(new SpriteBackground(bgObj));
		
		attachChild(mBoard);
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public void setTitle(String title) {
		if (title != null) {
			// An earlier title is detached and disposed first, so repeated calls leave only one
			// title on the board.
			if (mTitleText != null) {
				mBoard.detachChild(mTitleText);
				mTitleText.dispose();
				mTitleText = null;
			}
			
			mTitleText = mMainActivity.getResourceManager().createText(mMainActivity.getResourceManager().getBoardTitleFont(), title, 0, 0);
			mTitleText.setX((mBoard.getWidth() - mTitleText.getWidth()) / 2);
			// Centers the title in the header band; a 30-pixel-high text gets Y = (57 - 30) / 2 =
			// 13.5.
			mTitleText.setY((HEADER_HEGHT - mTitleText.getHeight()) / 2);
			
			mBoard.attachChild(mTitleText);
		}
	}
	
	public void setDescription(String description) {
		if (description != null) {
			// remove current description text
			int i = 0;
			if (mDescriptionLines != null) {
				for (i = 0; i < mDescriptionLines.length; i++) {
					if (mDescriptionLines[i] != null) {
						mBoard.detachChild(mDescriptionLines[i]);
						mDescriptionLines[i].dispose();
					}
				}
				mDescriptionLines = null;
			}
			
			// split drops trailing empty strings, so "a\nb\n" gives two lines, while an empty
			// description still yields one empty line.
			String[] lines = description.split("\n");
			if (lines != null && lines.length > 0) {
				float offsetx = SPACING;
				float offsety = HEADER_HEGHT + SPACING;
				mDescriptionLines = new Text[lines.length];
				for (i = 0; i < lines.length; i++) {
					Text objText = null;
					if (mDescriptionFontsize != null) {
						// Each line wraps to the board width minus both margins, so one line may
						// take several rows; offsety then advances by the text's full height,
						// which stacks the wrapped blocks without overlap.
						objText = mMainActivity.getResourceManager().createMultiLineText(
								mMainActivity.getResourceManager().getTextDescriptionFont(mDescriptionFontsize),
								lines[i], 0, 0, (mBoard.getWidth() - SPACING*2));
					} 
					else {
						objText = mMainActivity.getResourceManager().createMultiLineText(
								mMainActivity.getResourceManager().getTextDescriptionFont(),
								lines[i], 0, 0, (mBoard.getWidth() - SPACING*2));
					}
					objText.setX(offsetx);
					objText.setY(offsety);
					mBoard.attachChild(objText);
					mDescriptionLines[i] = objText;
					offsety += objText.getHeight();
				}
			}
		}
	}
	
	public BaseBtn addButton(BaseBtn btn) {
		float width;
		float height;
		if (mButtons == null) {
			mButtons = new ArrayList<BaseBtn>();
		}
		
		mBoard.attachChild(btn);
		mButtons.add(btn);
		
		// -- reorder buttons -- 
		
		width = 0;
		height = 0;
		
		// The total width of all buttons and the height of the tallest one drive the layout below.
		for (BaseBtn b : mButtons) {
			width += b.getWidth();
			if (height < b.getHeight()) {
				height = b.getHeight();
			}
		}
		
		// Centers the row horizontally. A 400-wide board with two 100-wide buttons gives offsetx =
		// (400 - 200 - 10) / 2 = 95, so the buttons sit at x = 95 and x = 205.
		float offsetx = (mBoard.getWidth() - width - (mButtons.size() - 1) * SPACING) / 2;
		// Centers the tallest button vertically in the footer band; a board 300 high and a button
		// 50 high give 300 - 70 + (70 - 50) / 2 = 240.
		float offsety = mBoard.getHeight() - FOOTER_HEGHT + (FOOTER_HEGHT - height) / 2;
		for (BaseBtn b : mButtons) {
			b.setXY(offsetx, offsety);
			offsetx += (b.getWidth() + SPACING);
		}
		
		return btn;
	}
	
	public BaseBtn addButton(int id, TextureRegion texureRegion) {
		BaseBtn btn = new BaseBtn(id, 0, 0, texureRegion, mMainActivity.getVertexBufferObjectManager());
		// The click reaches MainActivity.onClick with the id passed to this method.
		btn.enableClick(this, new BaseBtn.OnClickListener() {
			@Override
			public void onClick(BaseBtn btn, final int id) {
				mMainActivity.onClick(btn, id);
			}
		});

		return addButton(btn);
	}
	
	/**
	 * Returns the button only if it was in the list. The remaining buttons keep their positions,
	 * because layout is recomputed only in addButton.
	 */
	public BaseBtn removeButton(BaseBtn btn) {
		if (mButtons == null || btn == null) {
			return null;
		}
		
		BaseBtn ret = null;
		if (mButtons.remove(btn)) {
			ret = btn;
			unregisterTouchArea(ret);
			mBoard.detachChild(ret);
		}
		
		return ret;
	}
	
	/**
	 * Removes only the first button whose id matches; the loop stops right after removing it, so
	 * iteration does not continue over the changed list.
	 */
	public BaseBtn removeButton(int id) {
		if (mButtons == null) {
			return null;
		}
		
		BaseBtn ret = null;
			for (BaseBtn btn : mButtons) {
			if (btn.getId() == id) {
				ret = btn;
				mButtons.remove(btn);
				break;
			}
		}
			
		if (ret != null) {
			unregisterTouchArea(ret);
			mBoard.detachChild(ret);
		}
		
		return ret;
	}
	
	// apply effect when showing popup
	public void showEffect() {
		// A board 300 high at Y = 90 gives from = -390, which puts the board's top at -300 and its
		// bottom at the screen's top edge.
		float from = -mBoard.getHeight() - mBoard.getY();
		float to = 0;
		// Registered on the scene itself, so the whole scene slides in over 0.3 s: the board from
		// just above the screen down to its own Y.
		MoveYModifier modifier = new MoveYModifier(0.3f, from, to);
		registerEntityModifier(modifier);
	}
}
