// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.engine;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Holds the scene, the camera and the managers; updates the scene on each step and hands it the
 * content view's touches in scene coordinates.
 */
public class Engine implements View.OnTouchListener {
	private final Camera mCamera;
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
	private final MusicManager mMusicManager = new MusicManager();
	private final SoundManager mSoundManager = new SoundManager();
	private Scene mScene;

	public Engine(EngineOptions options) {
		mCamera = options.getCamera();
	}

	public Camera getCamera() {
		return mCamera;
	}

	public Scene getScene() {
		return mScene;
	}

	public void setScene(Scene scene) {
		mScene = scene;
	}

	public TextureManager getTextureManager() {
		return mTextureManager;
	}

	public FontManager getFontManager() {
		return mFontManager;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return mVertexBufferObjectManager;
	}

	public MusicManager getMusicManager() {
		return mMusicManager;
	}

	public SoundManager getSoundManager() {
		return mSoundManager;
	}

	// No sensor is ever enabled in this engine, so there is nothing to disable.
	public void disableAccelerationSensor(Context context) {
	}

	public void disableLocationSensor(Context context) {
	}

	public void disableOrientationSensor(Context context) {
	}

	/** One step of the update loop. */
	public void onUpdate(float seconds) {
		if (mScene != null) {
			mScene.onUpdate(seconds);
		}
	}

	/**
	 * Hands a touch on the content view to the scene. The view is camera-sized, so its pixels are
	 * camera units; the camera's position makes them scene coordinates.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (mScene == null) {
			return false;
		}
		float x = event.getX() + mCamera.getCenterX() - mCamera.getWidth() / 2;
		float y = event.getY() + mCamera.getCenterY() - mCamera.getHeight() / 2;
		return mScene.onSceneTouchEvent(new TouchEvent(x, y, event.getActionMasked(), event));
	}
}
