// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * A game activity: the engine is made from onCreateEngineOptions() in onCreate (its managers are
 * asked for right after); on the first resume the content view is set, and onCreateResources()
 * and onCreateScene() are called and the scene is set. While resumed the engine updates in fixed
 * steps on the main looper. The content view (nothing is drawn on it) is the camera's size, one
 * pixel per camera unit, and hands its touches to the engine.
 */
public abstract class SimpleBaseGameActivity extends Activity {
	private static final long STEP_MILLIS = 16;

	protected Engine mEngine;
	private boolean mGameCreated;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mStep = new Runnable() {
		@Override
		public void run() {
			mEngine.onUpdate(STEP_MILLIS / 1000f);
			mHandler.postDelayed(this, STEP_MILLIS);
		}
	};

	public abstract EngineOptions onCreateEngineOptions();

	protected abstract void onCreateResources();

	protected abstract Scene onCreateScene();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEngine = new Engine(onCreateEngineOptions());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!mGameCreated) {
			mGameCreated = true;
			setContentView(new View(this) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					setMeasuredDimension((int)mEngine.getCamera().getWidth(), (int)mEngine.getCamera().getHeight());
				}

				@Override
				public boolean onTouchEvent(MotionEvent event) {
					return mEngine.onTouch(this, event);
				}
			});
			onCreateResources();
			mEngine.setScene(onCreateScene());
		}
		mHandler.removeCallbacks(mStep);
		mHandler.postDelayed(mStep, STEP_MILLIS);
	}

	@Override
	protected void onPause() {
		mHandler.removeCallbacks(mStep);
		super.onPause();
	}

	public Engine getEngine() {
		return mEngine;
	}

	public TextureManager getTextureManager() {
		return mEngine.getTextureManager();
	}

	public FontManager getFontManager() {
		return mEngine.getFontManager();
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return mEngine.getVertexBufferObjectManager();
	}

	public MusicManager getMusicManager() {
		return mEngine.getMusicManager();
	}

	public SoundManager getSoundManager() {
		return mEngine.getSoundManager();
	}
}
