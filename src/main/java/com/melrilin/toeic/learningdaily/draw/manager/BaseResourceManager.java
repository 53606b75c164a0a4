/*
 * Base helper around an AndEngine game activity that loads images, tiled images, music, sound and
 * fonts from the app's assets and builds Text entities. The constructor captures the activity's
 * texture, asset, sound and music managers and the engine once, and the loaders then use those
 * references. The one-argument loaders prepend mResourcePath to the asset path, and fonts are
 * cached in mFonts so a repeated path, size and colour reuses one loaded Font. Plain image
 * failures are logged and yield null, while tiled image, music and sound failures are logged and
 * rethrown.
 */
package com.melrilin.toeic.learningdaily.draw.manager;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;

import com.melrilin.lib.applib.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.Engine;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.bitmap.AssetBitmapTexture;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.andengine.util.HorizontalAlign;

/**
 * Silences Android lint's DefaultLocale warning, raised by the toLowerCase call without a Locale
 * that builds the font cache key.
 */
@SuppressLint("DefaultLocale")
public class BaseResourceManager {

	public static final String DEFAULT_NORMAL_FONT = "fonts/default.ttf";
	public static final String DEFAULT_BOLD_FONT = "fonts/default_bold.ttf";

	/**
	 * Prefix joined to asset paths by plain concatenation with no separator added, so it must end
	 * with one when needed, e.g. "gfx/" plus "images/star.png".
	 */
	public String mResourcePath = "";

	protected SimpleBaseGameActivity mGameActivity;
	protected TextureManager mTextureManager;
	protected AssetManager mAssetManager;
	protected Engine mGameEngine;
	protected SoundManager mSoundManager;
	protected MusicManager mMusicManager;
	protected Map<String, Font> mFonts;

	protected BaseResourceManager(SimpleBaseGameActivity gameActivity, String path) {
		mGameActivity = gameActivity;
		mResourcePath = path;

		mTextureManager = mGameActivity.getTextureManager();
		mAssetManager = mGameActivity.getAssets();
		mGameEngine = mGameActivity.getEngine();

		// Loads the sound manager
		mSoundManager = mGameActivity.getSoundManager();
		mMusicManager = mGameActivity.getMusicManager();

		mFonts = new HashMap<String, Font>();
	}

	protected TextureRegion loadTextureRegion(String assetPath) {
		return loadTextureRegion(mResourcePath, assetPath);
	}

	protected TextureRegion loadTextureRegion(String path, String assetPath) {
		TextureRegion textureRegion = null;
		try {
			// A failure while creating, extracting or loading is caught below, so callers receive
			// null and must check for it.
			Texture tex = new AssetBitmapTexture(mTextureManager, mAssetManager, path + assetPath);
			textureRegion = TextureRegionFactory.extractFromTexture(tex);
			tex.load();
		} catch (Exception ex) {
			LogUtils.logError("Unable to load image '" + assetPath + "'", ex);
		}
		return textureRegion;
	}

	protected TiledTextureRegion loadTiledTextureRegion(String assetPath, int tileCols, int tileRows) throws Exception {
		try {
			// Fixed 1024 by 1024 atlas with the tiles read from its top-left corner, so the sheet
			// has to fit within that size; unlike loadTextureRegion, failures are rethrown after
			// logging.
			BitmapTextureAtlas textureAtlas = new BitmapTextureAtlas(mTextureManager, 1024, 1024, TextureOptions.DEFAULT);
			TiledTextureRegion textureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(textureAtlas,
				mGameActivity, mResourcePath + assetPath, 0, 0, tileCols, tileRows);
			mGameEngine.getTextureManager().loadTexture(textureAtlas);
			return textureRegion;
		} catch (Exception e) {
			LogUtils.logError("Unable to load image '" + assetPath + "'");
			throw e;
		}
	}

	protected Music loadMusic(String assetPath) throws Exception {
		return loadMusic(mResourcePath, assetPath);
	}

	protected Music loadMusic(String path, String assetPath) throws Exception {
		try {
			return MusicFactory.createMusicFromAsset(mMusicManager, mGameActivity, path + assetPath);
		} catch (Exception e) {
			LogUtils.logError("Unable to load music '" + assetPath + "'");
			throw e;
		}
	}

	protected Sound loadSound(String assetPath) throws Exception {
		return loadSound(mResourcePath, assetPath);
	}

	protected Sound loadSound(String path, String assetPath) throws Exception {
		try {
			return SoundFactory.createSoundFromAsset(mSoundManager, mGameActivity, path + assetPath);
		} catch (Exception e) {
			LogUtils.logError("Unable to load sound '" + assetPath + "'");
			throw e;
		}
	}

	public Font loadAssetFont(String assetPath, float sizePix, int color) {
		Font font;
		// The key combines path, size and colour and is lower-cased:
		// loadAssetFont("fonts/Default.ttf", 24f, c) gives "fonts/default.ttf-24.0-" followed by c
		// as a decimal int, so a difference only in path case does not create a second Font.
		String key = (assetPath + "-" + sizePix + "-" + color).toLowerCase();

		if (mFonts.get(key) != null) {
			font = mFonts.get(key);
		} else {
			// A cache miss builds a 256 by 256 bilinear atlas, creates an antialiased font read
			// from assetPath without the mResourcePath prefix, loads it and stores it; entries are
			// never removed.
			ITexture fontTexture = new BitmapTextureAtlas(mGameActivity.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
			font = FontFactory.createFromAsset(mGameActivity.getFontManager(), fontTexture, mGameActivity.getAssets(), assetPath, sizePix, true, color);
			font.load();
			mFonts.put(key, font);
		}

		return font;
	}

	public Font loadFont(float sizePix, int color, boolean isBold) {
		return isBold ? loadAssetFont(DEFAULT_BOLD_FONT, sizePix, color) : loadAssetFont(DEFAULT_NORMAL_FONT, sizePix, color);
	}

	public Text createText(Font font, String content, float x, float y) {
		return new Text(x, y, font, content, mGameActivity.getVertexBufferObjectManager());
	}

	public Text createMultiLineText(Font font, String content, float x, float y, float maxWidth) {
		// The character capacity is content.length(), and words wrap at maxWidth, left aligned
		// with no extra line spacing.
		Text textContent = new Text(x, y, font, content, content.length(), new TextOptions(AutoWrap.WORDS, maxWidth, HorizontalAlign.LEFT, 0),
			mGameActivity.getVertexBufferObjectManager());
		return textContent;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return mGameActivity.getVertexBufferObjectManager();
	}

	public SimpleBaseGameActivity getGameActivity() {
		return mGameActivity;
	}

	public TextureManager getTexureManager() {
		return mTextureManager;
	}

}
