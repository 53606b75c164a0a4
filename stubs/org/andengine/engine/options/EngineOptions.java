// Stand-in for AndEngine: a plain engine with no rendering.
package org.andengine.engine.options;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;

/**
 * Keeps only the camera, ignoring fullscreen, orientation and policy, which AndEngine's class
 * stores.
 */
public class EngineOptions {
	private final Camera mCamera;
	private final AudioOptions mAudioOptions = new AudioOptions();

	public EngineOptions(boolean fullscreen, ScreenOrientation orientation, FillResolutionPolicy policy, Camera camera) {
		mCamera = camera;
	}

	public Camera getCamera() {
		return mCamera;
	}

	public AudioOptions getAudioOptions() {
		return mAudioOptions;
	}

	public static class AudioOptions {
		private boolean mNeedsSound, mNeedsMusic;

		public void setNeedsSound(boolean needsSound) {
			mNeedsSound = needsSound;
		}

		public void setNeedsMusic(boolean needsMusic) {
			mNeedsMusic = needsMusic;
		}
	}
}
