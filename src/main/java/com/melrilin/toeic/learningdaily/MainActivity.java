/*
 * Runs the app's game-engine screen and moves between its scenes. onCreateEngineOptions sizes the
 * camera, and onCreateResources and onCreateScene build a root scene with the splash as its child;
 * updateMainMenuScene later starts background checks and shows the menu. Forward changes go
 * through switchScene, which pushes the replaced child onto mSceneStacks, while backScene and
 * closePopupScene pop it back and destroy the scene being left. Button taps arrive in onClick and
 * are routed by id to scene changes, popups, sharing or other activities. Lesson results, pending
 * updates on resume and two AsyncTasks refresh the scenes through mSceneManager.
 */
package com.melrilin.toeic.learningdaily;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.melrilin.lib.ads.interstitial.BaseInterstitialAds;
import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.applib.CheckAppInfoTask;
import com.melrilin.lib.applib.NetworkUtils;
import com.melrilin.lib.billing.AppBilling;
import com.melrilin.lib.fb.FBCore;
import com.melrilin.lib.webservice.SimpleService;
import com.melrilin.toeic.learningdaily.base.AppSetting;
import com.melrilin.toeic.learningdaily.data.LessonInfo;
import com.melrilin.toeic.learningdaily.draw.manager.ResourceManager;
import com.melrilin.toeic.learningdaily.draw.objects.BaseBtn;
import com.melrilin.toeic.learningdaily.draw.objects.Constant;
import com.melrilin.toeic.learningdaily.draw.objects.LessonBtn;
import com.melrilin.toeic.learningdaily.fb.FBManager;
import com.melrilin.toeic.learningdaily.scene.BaseScene;
import com.melrilin.toeic.learningdaily.scene.HelpPopupScene;
import com.melrilin.toeic.learningdaily.scene.LessonPopupScene;
import com.melrilin.toeic.learningdaily.scene.LevelScene;
import com.melrilin.toeic.learningdaily.scene.MenuScene;
import com.melrilin.toeic.learningdaily.scene.PopupScene;
import com.melrilin.toeic.learningdaily.scene.SceneManager;
import com.melrilin.ui.BaseAppInfo;
import com.melrilin.ui.custom_ui.GUIUtils;

import java.util.ArrayList;
import java.util.Stack;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.ui.activity.SimpleBaseGameActivity;

public class MainActivity extends SimpleBaseGameActivity {

    /**
     * Lets onActivityResult tell a finished LessonActivity apart from the Facebook login or share
     * results that arrive through the same callback.
     */
    private static final int LESSON_ACTIVITY_REQUEST_CODE = 1983;

    /**
     * Set in onCreateEngineOptions from the configuration at that moment, and it picks both the
     * camera size and the screen orientation.
     */
    private boolean mIsLandscape = false;

    /**
     * Root scene that stays in place; what the user sees is its child scene, which switchScene,
     * backScene and closePopupScene swap.
     */
    protected Scene mMainScene;

    protected Camera mCamera;

    /**
     * Back stack of child scenes replaced by switchScene; the top one is what backScene or
     * closePopupScene puts back.
     */
    protected Stack<BaseScene> mSceneStacks;

    private ResourceManager mResourceManager;

    private SceneManager mSceneManager;

    /**
     * Facebook helper created for a share and set back to null in the share callback; while it is
     * non-null it receives the activity results that are not lesson results.
     */
    private FBCore mFbShare = null;

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);

        // mSceneManager has to exist before onCreateResources calls its init.
        mSceneManager = new SceneManager();
        mResourceManager = new ResourceManager(this, "");
        mSceneStacks = new Stack<BaseScene>();

        // An interstitial ad is shown at start-up unless the app has a license.
        showInterstitialAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything adds no items to the options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The back key walks the scene back stack, and with an empty stack it shows the exit popup
        // instead of closing the activity.
        backScene();
    }

    @Override
    protected synchronized void onResume() {
        super.onResume();

        // A popup left open while another activity was in front is dismissed on return, except a
        // lesson popup.
        closePopupScene();

        ToeicLearningApp app = getAppInfo();
        // When the app reports a pending update, tip points, levels and lessons are refreshed once
        // and the flag is cleared, so the next resume does not redo it.
        if (app.isUpdateLevel()) {
            mSceneManager.updateTipPoint();
            mSceneManager.updateLevel();
            mSceneManager.updateLesson();

            app.resetUpdateLevel();
        }
    }

    @Override
    public EngineOptions onCreateEngineOptions() {
        // The orientation at launch picks the layout: portrait uses a 480x800 camera and landscape
        // swaps it to 800x480, and the sensor orientations let the device flip within that mode.
        mIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        int cameraWidth = 480;
        int cameraHeight = 800;
        ScreenOrientation orientation = ScreenOrientation.PORTRAIT_SENSOR;
        if (mIsLandscape) {
            // switch orientation
            cameraWidth = 800;
            cameraHeight = 480;
            orientation = ScreenOrientation.LANDSCAPE_SENSOR;
        }

        mCamera = new Camera(0, 0, cameraWidth, cameraHeight);

        // The first argument asks for fullscreen, and FillResolutionPolicy stretches the camera
        // area over the whole screen without keeping the aspect ratio.
        final EngineOptions engineOptions = new EngineOptions(true, orientation,
                new FillResolutionPolicy(), mCamera);

        engineOptions.getAudioOptions().setNeedsSound(true);
        engineOptions.getAudioOptions().setNeedsMusic(true);
        return engineOptions;
    }

    @Override
    protected void onCreateResources() {
        // Scene resources load here, before the engine calls onCreateScene, which asks the manager
        // for the splash scene.
        mSceneManager.init(this);
    }

    @Override
    protected Scene onCreateScene() {
        mMainScene = new Scene();
        mMainScene.setBackground(new Background(Constant.Color.BACKGROUND));
        // The splash becomes the first child of the root scene.
        updateSplashScene();
        return mMainScene;
    }

    public void initApp() {
        // Loads the drawing resources first and then initialises the application object.
        mResourceManager.initResources();

        ToeicLearningApp app = getAppInfo();
        app.init();
    }

    public void updateSplashScene() {
        mMainScene.setChildScene(mSceneManager.getSplashScene());

        mEngine.disableAccelerationSensor(this);
        mEngine.disableLocationSensor(this);
        mEngine.disableOrientationSensor(this);
        mEngine.disableAccelerationSensor(this);
    }

    public void switchScene(BaseScene scene) {
        // The current child is read before it is replaced, so that afterwards it can be stacked or
        // destroyed.
        BaseScene oldChildScene = (BaseScene)mMainScene.getChildScene();
        // Popups are attached with setChildSceneModal and other scenes with setChildScene; either
        // way the previous child is replaced, not layered.
        if (scene.isPopup()) {
            mMainScene.setChildSceneModal(scene);
        } else {
            mMainScene.setChildScene(scene);
        }
        if (oldChildScene != null) {
            // scene id 0 is not kept on the back stack
            if (oldChildScene.getSceneId() == BaseScene.SCENE_FLASH_ID) {
                // Because the splash is destroyed rather than stacked, pressing back on the first
                // menu finds an empty stack and shows the exit popup.
                mSceneManager.destroyScene(oldChildScene);
            } else {
                // Guards against a null stack, although onCreate normally creates it.
                if (mSceneStacks == null) {
                    mSceneStacks = new Stack<BaseScene>();
                }
                mSceneStacks.push(oldChildScene);
            }
        }
    }

    public void backScene() {
        // Puts the top of the back stack back as the child scene, reusing that object rather than
        // rebuilding it, and destroys the scene being left.
        if (mSceneStacks == null || mSceneStacks.isEmpty()) {
            showExitAppPopup();
        } else {
            BaseScene oldChildScene = (BaseScene)mMainScene.getChildScene();
            BaseScene childScene = mSceneStacks.pop();
            if (childScene != null) {
                if (childScene.isPopup()) {
                    mMainScene.setChildSceneModal(childScene);
                } else {
                    mMainScene.setChildScene(childScene);
                }
            }
            // Going back from a level scene to the menu recomputes that level's totals from its
            // lessons and may unlock the next level on the menu.
            if (oldChildScene instanceof LevelScene) {
                if (childScene instanceof MenuScene) {
                    updateMenuScene((LevelScene)oldChildScene, (MenuScene)childScene);
                }
            }
            // The scene being left is never pushed again, so it is handed to the manager to
            // destroy.
            mSceneManager.destroyScene(oldChildScene);
        }
    }

    private void showExitAppPopup() {
        // The exit popup has two buttons whose taps come back through onClick: one opens another
        // app through AppUtils.viewApp and the other exits.
        PopupScene popupScene = mSceneManager.getPopupScene();
        popupScene.setTitle(getString(R.string.exit_app_title));
        popupScene.setDescription(getString(R.string.exit_app_message));
        popupScene.addButton(BaseScene.BTN_ENGLISH_VOCABULARY_DAILY_ID, mResourceManager.getEnglishVocabularyBtnTextureRegion());
        popupScene.addButton(BaseScene.BTN_EXIT_APP_ID, mResourceManager.getExitAppBtnTextureRegion());
        switchScene(popupScene);
    }

    private void updateMenuScene(LevelScene levelScene, MenuScene menuScene) {
        // The level number comes from the first lesson and defaults to 1 when there are no
        // lessons.
        ArrayList<LessonInfo> lessonInfos = levelScene.getLessonInfos();
        int level = 1;
        if (lessonInfos != null && !lessonInfos.isEmpty()) {
            level = lessonInfos.get(0).getLevel();
        }
        float highScore = 0.0f;
        float fstar = 0.0f;
        int count = lessonInfos != null ? lessonInfos.size() : 0;
        boolean isCompleted = true;
        if (lessonInfos != null) {
            for (LessonInfo lessonInfo : lessonInfos) {
                int star = lessonInfo.getBestStar();
                // One lesson without a star ends the loop and marks the level incomplete, so
                // nothing is saved for it.
                if (star < 1) {
                    isCompleted = false;
                    break;
                }
                highScore += lessonInfo.getHighScore();
                fstar += star;
            }
        }
        if(isCompleted && count > 0){
            highScore /= count;
            fstar /= count;
            int star = 0;
            // Example: best stars of 3, 3 and 2 average about 2.67, which is below 2.7, so the
            // level earns 2 stars; averages from 1.7 up give 2, from 2.7 up give 3, and lower ones
            // give 1.
            if(fstar >= 2.7){
                star = 3;
            } else if(fstar >= 1.7){
                star = 2;
            }else{
                star = 1;
            }
            // Saves only on improvement, when either the unrounded average star or the average
            // score beats the value stored for the level.
            if(fstar > AppSetting.getLevelStar(this, level) || highScore > AppSetting.getLevelScore(this, level)){
                AppSetting.saveLevelInfo(this, level, highScore, 0, star);

                menuScene.updateLevelState(level, mResourceManager);
                // Unlocks the next level only when the user's level is not already past this one;
                // for example, finishing level 2 with user level 2 sets it to 3 and redraws level
                // 3 on the menu.
                if(AppSetting.getUserLevel(this) <= level){
                    AppSetting.setUserLevel(this, level + 1);
                    menuScene.updateLevelState(level + 1, mResourceManager);
                }
            }
        }
    }

    public void closePopupScene() {
        // Dismisses a popup child by putting the stacked scene back and destroying the popup. A
        // lesson popup stays open, and nothing happens when the stack is empty.
        if (mSceneStacks != null && !mSceneStacks.isEmpty()) {
            BaseScene oldChildScene = (BaseScene)mMainScene.getChildScene();
            if(oldChildScene.isPopup() && !(oldChildScene instanceof LessonPopupScene)){
                BaseScene childScene = mSceneStacks.pop();
                if (childScene != null) {
                    if (childScene.isPopup()) {
                        mMainScene.setChildSceneModal(childScene);
                    } else {
                        mMainScene.setChildScene(childScene);
                    }
                }
                mSceneManager.destroyScene(oldChildScene);
            }
        }
    }

    /**
     * The license check, the tip point task, the level unlock task and the Facebook login again
     * (after an earlier login) all finish after the menu is shown. Their results refresh the scenes
     * through mSceneManager later.
     */
    public void updateMainMenuScene() {
        // The checks start before the menu is shown; switchScene runs last, so the scene it
        // replaces and destroys is the splash.
        initAndCheckLicense();
        verifyTipPoint();
        verifyUnlockLevel();
        FBManager.getInstance(this);
        // checkAppInfo is posted to the UI thread, while the other checks start from whichever
        // thread calls this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkAppInfo();
            }
        });

        switchScene(mSceneManager.getMenuScene());
    }

    public ResourceManager getResourceManager() {
        return mResourceManager;
    }

    public Camera getCamera() {
        return mCamera;
    }

    public boolean isLandscape() {
        return mIsLandscape;
    }

    public void onClick(BaseBtn btn, int id) {
        // Lesson buttons use ids from BTN_LESSON_ID upward and level buttons from BTN_LEVEL_ID
        // upward, so the lesson range is tested first and the level index is the id minus
        // BTN_LEVEL_ID; all other ids are matched exactly.
        if (id >= BaseScene.BTN_LESSON_ID) {
            // lesson buttons
            LessonInfo lessonInfo = (LessonInfo)btn.getObject(LessonBtn.KEY_LESSON_INFO);
            // A lesson button without lesson info does nothing.
            if (lessonInfo != null) {
                LessonPopupScene lessonPopupScene = new LessonPopupScene(this, lessonInfo);
                switchScene(lessonPopupScene);
            }
        } else if (id >= BaseScene.BTN_LEVEL_ID) {
            // level buttons
            switchScene(mSceneManager.getLevelScene(id - BaseScene.BTN_LEVEL_ID));
        } else if (id == BaseScene.BTN_BACK_ID || id == BaseScene.BTN_CLOSE_ID) {
            backScene();
        } else if (id == BaseScene.BTN_EXIT_APP_ID) {
            exitApp(true);
        } else if (id == BaseScene.BTN_ENGLISH_VOCABULARY_DAILY_ID) {
            AppUtils.viewApp(this, "com.usoftvn.toeicdaily");
        } else if (id == BaseScene.BTN_HELP_ID) {
            HelpPopupScene helpPopupScene = new HelpPopupScene(this);
            switchScene(helpPopupScene);
        } else if (id == BaseScene.BTN_EXIT_ID) {
            showExitAppPopup();
        } else if (id == BaseScene.BTN_TIP_POINT_ID) {
            PopupScene popupScene = mSceneManager.getPopupScene();
            popupScene.setTitle(getString(R.string.popup_tippoint_title));
            popupScene.setDescription(getString(R.string.popup_tippoint_description));
            popupScene.addButton(BaseScene.BTN_SHARE_APP_ID, mResourceManager.getShareAppBtnTexureRegion());
            popupScene.addButton(BaseScene.BTN_PURCHASE_ID, mResourceManager.getPurchaseBtnTexureRegion());
            switchScene(popupScene);
        } else if (id == BaseScene.BTN_PURCHASE_ID) {
            BaseActivity.startTipPointPurchaseActivity(this);
        } else if (id == BaseScene.BTN_ABOUT_ID) {
            // The About screen gets a flag that is true when the app has no license.
            BaseActivity.startAboutActivity(this, !getAppInfo().hasLicense());
        } else if (id == BaseScene.BTN_SHARE_APP_ID) {
            shareApp(true);
        } else if (id == BaseScene.BTN_NEXT_ID) {
            backScene();
        } else if (id == BaseScene.BTN_FACEBOOK_ID) {
            shareApp(true);
        } else if (id == BaseScene.BTN_RATE_ID) {
            AppUtils.rateMyApp(this);
        } else if (id == BaseScene.BTN_LEARN_ID || id == BaseScene.BTN_TEST_ID) {
            // The lesson popup is closed first, so the level scene is the child again when the
            // lesson returns and onActivityResult can update it.
            backScene();
            LessonInfo lessonInfo = (LessonInfo)btn.getObject(LessonBtn.KEY_LESSON_INFO);
            if (lessonInfo != null) {
                // The chosen lesson reaches LessonActivity through the application object rather
                // than through the intent.
                getAppInfo().setCurrentLessonInfo(lessonInfo);
                Intent lessonIntent = new Intent(this, LessonActivity.class);
                startActivityForResult(lessonIntent, LESSON_ACTIVITY_REQUEST_CODE);
            }
        }
    }

    public ToeicLearningApp getAppInfo() {
        return (ToeicLearningApp)getApplication();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LESSON_ACTIVITY_REQUEST_CODE) {
            // A lesson result carries the level, unit and whether the high score changed; missing
            // extras default the level to 0 and the unit to 1.
            int level = data.getIntExtra(BaseActivity.COM_LESSON_LEVEL, 0);
            int unit = data.getIntExtra(BaseActivity.COM_LESSON_UNIT, 1);
            boolean highscoreChanged = data.getBooleanExtra(BaseActivity.COM_LESSON_HIGHSCORE_CHANGED, false);
            BaseScene childScene = (BaseScene)mMainScene.getChildScene();
            // The lesson state is updated only when a level scene is showing, but the tip point
            // display is refreshed in every case.
            if (childScene instanceof LevelScene) {
                LevelScene levelScene = (LevelScene)childScene;
                levelScene.updateLessonState(this, mResourceManager, level, unit, highscoreChanged);
            }
            if (mSceneManager != null) {
                mSceneManager.updateTipPoint();
            }
        } else if (mFbShare != null ) {
            mFbShare.onActivityResult(requestCode, resultCode, data);
        } else {
            FBManager fb = FBManager.getInstance(this);
            if (fb != null) {
                fb.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void exitApp(boolean isThread) {
        // Called with true, it re-posts itself to the UI thread. The false branch stops scene
        // updates, destroys and clears both managers, and then calls the default back action.
        if (isThread) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    exitApp(false);
                }
            });
        } else {
            mMainScene.clearUpdateHandlers();
            if (mSceneManager != null) {
                mSceneManager.destroy();
                mSceneManager = null;
            }
            if (mResourceManager != null) {
                mResourceManager.destroy();
                mResourceManager = null;
            }
            // super.onBackPressed is called directly because this class's own onBackPressed only
            // walks the scene stack.
            super.onBackPressed();
        }
    }

    protected void initAndCheckLicense() {
        final ToeicLearningApp appInfo = getAppInfo();
        AppBilling billing = appInfo.getAppBilling(this);

        // Billing is set up only once. The license is checked after setup finishes whether or not
        // setup succeeded, or at once if billing was already set up.
        if (!billing.isInitial()) {
            billing.init(new AppBilling.SetupListener() {
                @Override
                public void onSetupFinished(boolean isSuccess) {
                    checkLicense();
                }
            });
        } else {
            checkLicense();
        }
    }

    protected void checkLicense() {
        final ToeicLearningApp appInfo = getAppInfo();
        // Runs only when the app supports licensing, and the check itself runs on the UI thread
        // with a null third argument.
        if (appInfo.isLicenseSupported()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    appInfo.getAppLicense().checkLicense(MainActivity.this, appInfo.getAppBilling(MainActivity.this), null);
                }
            });
        }
    }

    protected void checkAppInfo() {
        // Skipped without a network connection; the link is looked up by resource name, and 1000L
        // is passed on to CheckAppInfoTask.
        if (NetworkUtils.hasNetworkConnection(this)) {
            int resourceId = AppUtils.getStringResourceID(this, "app_info_link");
            CheckAppInfoTask.checkAppInfo(this, getString(resourceId), 1000L);
        }
    }

    protected void shareApp(boolean isInUIThread) {
        // Called with true, it re-posts itself to the UI thread. The share helper is created on
        // demand and is dropped when a share finishes, so the next share builds a new one.
        if (isInUIThread) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareApp(false);
                }
            });
        } else {
            if(mFbShare == null){
                mFbShare = new FBCore(this);
            }

            // Without a login it logs in first and shares only on an OK status, showing an error
            // toast for any other status.
            if(!mFbShare.isLogin()){
                mFbShare.loginForShare(new FBCore.FBLoginCallback() {
                    @Override
                    public void onCompleted(int status) {
                        if (status == FBCore.FBLoginCallback.OK) {
                            getAppInfo().shareFBApp(mFbShare, null, mSceneManager, new FBCore.FBShareCallback() {
                                @Override
                                public void onCompleted(int status) {
                                    mFbShare = null;
                                    // After a share that needed a login, the tip point display is
                                    // refreshed too.
                                    mSceneManager.updateTipPoint();
                                }
                            });
                        } else {
                            GUIUtils.showToast(getApplicationContext(), R.string.facebook_share_error);
                        }
                    }
                });
            }else{
                getAppInfo().shareFBApp(mFbShare, null, mSceneManager, new FBCore.FBShareCallback() {
                    @Override
                    public void onCompleted(int status) {
                        mFbShare = null;
                    }
                });
            }
        }
    }

    protected void verifyTipPoint() {
        TipPointTask task = new TipPointTask();
        task.execute();
    }

    protected void verifyUnlockLevel() {
        UnlockLevelTask task = new UnlockLevelTask();
        task.execute();
    }

    /**
     * Fetches a tip point bonus from the web service in the background. A positive bonus is added
     * to the stored points and reported back to the service, and onPostExecute then refreshes the
     * display; zero or less changes nothing.
     */
    protected class TipPointTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = false;
            int tipPoint = SimpleService.getTipPointBonus(MainActivity.this);
            if (tipPoint > 0) {
                AppSetting.addTipPoints(MainActivity.this, tipPoint);
                SimpleService.updateTipPointStatus(MainActivity.this);
                result = true;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSceneManager.updateTipPoint();
                    }
                });
            }
        }
    }

    /**
     * Fetches a level to unlock from the web service in the background. A positive level number is
     * unlocked locally and reported back to the service, and then the level and lesson scenes
     * refresh; zero or less changes nothing.
     */
    protected class UnlockLevelTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = false;
            int levelUnlock = SimpleService.getLevelUnlock(MainActivity.this);
            if (levelUnlock > 0) {
                AppSetting.unlockLevel(MainActivity.this, levelUnlock);
                SimpleService.updateLevelUnlock(MainActivity.this);
                result = true;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSceneManager.updateLevel();
                        mSceneManager.updateLesson();
                    }
                });
            }
        }
    }

    public BaseAppInfo getBaseAppInfo() {
        return (BaseAppInfo) getApplication();
    }

    protected void showInterstitialAds() {
        BaseAppInfo appInfo = getBaseAppInfo();
        // Only users without a license see the ad, and a null ad object is skipped.
        if (!appInfo.hasLicense()) {
            BaseInterstitialAds ads = appInfo.getInterstitialAds(this);
            if (ads != null) {
                ads.showAds();
            }
        }
    }

    protected void showInterstitialAdsInThread() {
        BaseAppInfo appInfo = getBaseAppInfo();
        // Same check as showInterstitialAds, but the ad is fetched and shown inside a runnable
        // posted to the UI thread.
        if (!appInfo.hasLicense()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseAppInfo appInfo = getBaseAppInfo();
                    BaseInterstitialAds ads = appInfo.getInterstitialAds(MainActivity.this);
                    if (ads != null) {
                        ads.showAds();
                    }
                }
            });
        }
    }
}
