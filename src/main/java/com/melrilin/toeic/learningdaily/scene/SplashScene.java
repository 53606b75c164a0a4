/*
 * Shows the orientation-specific loading image and uses a delay modifier to drive startup.
 * MainActivity.initApp runs when the modifier starts, and updateMainMenuScene runs once delayTime
 * seconds have passed.
 */
package com.melrilin.toeic.learningdaily.scene;

import com.melrilin.toeic.learningdaily.MainActivity;
import com.melrilin.toeic.learningdaily.draw.manager.ResourceManager;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.util.modifier.IModifier;

public class SplashScene extends BaseScene {

	// ===========================================================
	// Constructors
	// ===========================================================

	public SplashScene(MainActivity act, float delayTime) {
		super(act, SCENE_FLASH_ID);
		
		ResourceManager res = mMainActivity.getResourceManager();
		TextureRegion loadingTextureRegion = res.getLoadingTextureRegion(mMainActivity.isLandscape());
		
		// The sprite is drawn at the scene origin at the texture's own size.
		Sprite splash = new Sprite(0, 0, loadingTextureRegion.getWidth(), loadingTextureRegion.getHeight(), loadingTextureRegion, mMainActivity.getVertexBufferObjectManager());
		
		attachChild(splash);

		// The modifier changes nothing on the scene and only times the two callbacks; SceneManager
		// creates this scene with a one-second delay.
		DelayModifier modifyer = new DelayModifier(delayTime, new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> modifier, IEntity item) {
				mMainActivity.initApp();
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> modifier, IEntity item) {
				mMainActivity.updateMainMenuScene();
			}
		});

		registerEntityModifier(modifyer);
	}
}
