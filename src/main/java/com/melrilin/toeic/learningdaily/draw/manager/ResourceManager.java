/*
 * Application-specific resource set built on BaseResourceManager. initResources preloads a fixed
 * group of images into fields and warms the font cache with the font styles used by the screens.
 * The matching getters return those fields, so they give null (or, for the stars, throw
 * NullPointerException) until initResources has run. Every other image getter loads a new texture
 * on each call, choosing the asset file from its arguments, and keeps no reference to it.
 */
package com.melrilin.toeic.learningdaily.draw.manager;

import android.graphics.Color;

import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.ui.activity.SimpleBaseGameActivity;

public class ResourceManager extends BaseResourceManager {
	protected TextureRegion mBackground01;
	protected TextureRegion mBackground02;
	protected TextureRegion mLockedIcon;
	protected TextureRegion mUnlockedIcon;
	protected TextureRegion mWaitingIcon;
	protected TextureRegion mPopupBoard;
	protected TextureRegion mFriendBoard01;
	protected TextureRegion mFriendBoard02;
	protected TextureRegion mBtnExit;
	protected TextureRegion mBtnEnVob;
	/**
	 * Index 0 is the filled star and index 1 its background, read by getStarTextureRegion and
	 * getStarBgTextureRegion.
	 */
	protected TextureRegion[] mStars;

	public ResourceManager(SimpleBaseGameActivity gameActivity, String path) {
		super(gameActivity, path);
	}

	public void initResources() {
		mStars = new TextureRegion[2];
		mStars[0] = loadTextureRegion("images/star.png");
		mStars[1] = loadTextureRegion("images/star_bg.png");
		mLockedIcon = loadTextureRegion("images/icon_lock.png");
		mUnlockedIcon = loadTextureRegion("images/icon_unlock.png");
		mWaitingIcon = loadTextureRegion("images/waiting.png");
		mBackground01 = loadTextureRegion("images/background_01.png");
		mBackground02 = loadTextureRegion("images/background_02.png");
		mPopupBoard = loadTextureRegion("images/popup_board.png");
		mFriendBoard01 = loadTextureRegion("images/friends_board_01.png");
		mFriendBoard02 = loadTextureRegion("images/friends_board_02.png");
		mBtnExit = loadTextureRegion("images/btn_exit_app.png");
		mBtnEnVob = loadTextureRegion("images/btn_english_vocabulary.png");

		// These calls only load the fonts into the mFonts cache, so later calls with the same
		// size, colour and weight return the Font that is already loaded.
		getTipPointFont();
		getLessonFont();
		getBoardTitleFont();
		getTextTitleFont();
		getTextDescriptionFont();
		getTextDescriptionFont(22);
	}

	public void destroy() {

	};

	public Font getBoardTitleFont() {
		return loadFont(32f, Color.rgb(0, 150, 255), true);
	}

	public Font getTextTitleFont() {
		return loadFont(24f, Color.rgb(128, 0, 128), true);
	}

	public Font getTextDescriptionFont() {
		return loadFont(24f, Color.rgb(128, 0, 128), false);
	}

	/**
	 * The int size widens to float, so getTextDescriptionFont(24) builds the same cache key as the
	 * no-argument version and returns the same Font; the 22 variant is the one preloaded by
	 * initResources.
	 */
	public Font getTextDescriptionFont(int fontsize) {
		return loadFont(fontsize, Color.rgb(128, 0, 128), false);
	}

	public Font getTipPointFont() {
		return loadFont(38f, Color.rgb(128, 0, 128), true);
	}

	public Font getLessonFont() {
		return loadFont(28f, Color.rgb(128, 0, 128), true);
	}


	/**
	 * Loaded fresh on each call: loading_02 for landscape, loading_01 for portrait.
	 */
	public TextureRegion getLoadingTextureRegion(boolean isLandScape) {
		TextureRegion bg;
		if (isLandScape) {
			bg = loadTextureRegion("images/loading_02.png");
		} else {
			bg = loadTextureRegion("images/loading_01.png");
		}

		return bg;
	}

	public TextureRegion getBackgroundTextureRegion(boolean isLandScape) {
		return isLandScape ? mBackground02 : mBackground01;
	}

	/**
	 * Builds a bitmap source rather than a region, for background_2.png in landscape or
	 * background_1.png in portrait, read through the asset manager without the mResourcePath
	 * prefix.
	 */
	public AssetBitmapTextureAtlasSource getBackgroundAtlasSource(boolean isLandScape) {
		int x = isLandScape ? 2 : 1;
		return AssetBitmapTextureAtlasSource.create(mAssetManager, "images/background_" + x + ".png");
	}

	public TextureRegion getLevelTextureRegion(int level) {
		// Levels are zero-based here, so level 0 loads bg_level_1.png.
		return loadTextureRegion("images/bg_level_" + (level + 1) + ".png");
	}

	public TextureRegion getLessonTextureRegion() {
		return loadTextureRegion("images/btn_lesson.png");
	}

	public TextureRegion getLogoTextTextureRegion(boolean isLandScape) {
		int x = isLandScape ? 2 : 1;
		return loadTextureRegion("images/logo_text_" + x + ".png");
	}

	public TextureRegion getLogoLevelTextTextureRegion(int level, boolean isLandScape) {
		// Each level owns two consecutive images, portrait then landscape: level 0 gives 1 and 2,
		// level 1 gives 3 and 4.
		int x = (level * 2) + (isLandScape ? 1 : 0) + 1;
		return loadTextureRegion("images/text_level_" + x + ".png");
	}

	public TextureRegion getTipPointTextureRegion() {
		return loadTextureRegion("images/btn_tippoint.png");
	}

	public TextureRegion getSettingBtnTextureRegion() {
		return loadTextureRegion("images/btn_setting.png");
	}

	public TextureRegion getRateBtnTextureRegion() {
		return loadTextureRegion("images/btn_rate.png");
	}

	public TextureRegion getHelpBtnTextureRegion() {
		return loadTextureRegion("images/btn_help.png");
	}

	public TextureRegion getAboutBtnTextureRegion(boolean hasLicensed) {
		// A licensed build gets the pro image, otherwise the free one.
		return hasLicensed ? loadTextureRegion("images/btn_about_pro.png") : loadTextureRegion("images/btn_about_free.png");
	}

	public TextureRegion getFacebookBtnTextureRegion() {
		return loadTextureRegion("images/btn_facebook.png");
	}

	public TextureRegion getExitBtnTextureRegion() {
		return loadTextureRegion("images/btn_exit.png");
	}

	public TextureRegion getBackBtnTextureRegion() {
		return loadTextureRegion("images/btn_back.png");
	}

	public TextureRegion getNextBtnTextureRegion() {
		return loadTextureRegion("images/btn_next.png");
	}

	public TextureRegion getFinishBtnTextureRegion() {
		return loadTextureRegion("images/btn_finish.png");
	}

	public TextureRegion getExitAppBtnTextureRegion() {
		return mBtnExit;
	}
	
	public TextureRegion getEnglishVocabularyBtnTextureRegion() {
		return mBtnEnVob;
	}

	public TextureRegion getLockTextureRegion() {
		return mLockedIcon;
	}

	public TextureRegion getUnlockTextureRegion() {
		return mUnlockedIcon;
	}

	public TextureRegion getWaitingTextureRegion() {
		return mWaitingIcon;
	}

	/**
	 * Any lessonType outside 1 to 4 leaves res null, and the caller gets null.
	 */
	public TextureRegion getLessonTypeTexureRegion(int lessonType) {
		TextureRegion res = null;

		// 1: grammar, 2: skills, 3: mini test, 4: full test
		if (lessonType == 1) {
			res = loadTextureRegion("images/type_grammar.png");
		} else if (lessonType == 2) {
			res = loadTextureRegion("images/type_skill.png");
		} else if (lessonType == 3) {
			res = loadTextureRegion("images/type_minitest.png");
		} else if (lessonType == 4) {
			res = loadTextureRegion("images/type_fulltest.png");
		}

		return res;
	}

	public TextureRegion getPopupBoardTexureRegion() {
		return mPopupBoard;
	}

	public TextureRegion getCloseBtnTexureRegion() {
		return loadTextureRegion("images/btn_close.png");
	}

	public TextureRegion getPurchaseBtnTexureRegion() {
		return loadTextureRegion("images/btn_purchase.png");
	}

	public TextureRegion getShareAppBtnTexureRegion() {
		return loadTextureRegion("images/btn_share_app.png");
	}

	public TextureRegion getPopupCloseBtnTexureRegion() {
		return loadTextureRegion("images/btn_popup_close.png");
	}

	/**
	 * Needs initResources first; before that mStars is null and this throws.
	 */
	public TextureRegion getStarTextureRegion() {
		return mStars[0];
	}

	public TextureRegion getStarBgTextureRegion() {
		return mStars[1];
	}

	public TextureRegion getLearnBtnTexureRegion() {
		return loadTextureRegion("images/btn_learn.png");
	}

	public TextureRegion getTestBtnTexureRegion() {
		return loadTextureRegion("images/btn_test.png");
	}

	public TextureRegion getFbConnectBtnTexureRegion() {
		return loadTextureRegion("images/btn_fb_connect.png");
	}

	/**
	 * Returns a preloaded board: friends_board_02 for landscape, friends_board_01 for portrait.
	 */
	public TextureRegion getFbFriendBoardTexureRegion(boolean isLandscape) {
		return isLandscape ? mFriendBoard02 : mFriendBoard01;
	}
}
