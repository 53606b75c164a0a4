/*
 * Base for the app's screens: it takes the data manager from the application on create and
 * rechecks the license on every resume. Activity results go to the settings hook, to a pending
 * Facebook share, or to the superclass, in that order. Sharing creates the Facebook helper lazily,
 * logs in if needed, and drops the helper when sharing completes. Static helpers start the about,
 * tip point purchase and HTML score detail screens.
 */
package com.melrilin.toeic.learningdaily;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melrilin.lib.fb.FBCore;
import com.melrilin.toeic.learningdaily.base.LessonUtils;
import com.melrilin.toeic.learningdaily.data.DataManager;
import com.melrilin.toeic.learningdaily.data.LessonInfo;
import com.melrilin.toeic.learningdaily.data.LessonResult;
import com.melrilin.ui.BaseAdsActivity;
import com.melrilin.ui.popupmenu.QuickAction;

public abstract class BaseActivity extends BaseAdsActivity {

  public static final String COM_ACT_TITLE = "activity_title";
  public static final String COM_ACT_CONTENT = "activity_content";

  public static final String COM_LESSON_UNIT = "lesson_unit";
  public static final String COM_LESSON_LEVEL = "lesson_level";
  public static final String COM_LESSON_HIGHSCORE_CHANGED = "lesson_highscore_changed";

  /**
   * Results carrying this request code go to onSettingChanged rather than to the Facebook helper.
   */
  private static final int ACTIVITY_SETTING_CODE = 1;

  protected QuickAction mQuickAction = null;
  protected ToeicLearningApp appInfo;
  protected DataManager dataManager;

  /**
   * Non-null only from shareFB until the share callback resets it, so onActivityResult forwards
   * results to it only during that time.
   */
  protected FBCore mFbShare;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The cast requires the application class to be ToeicLearningApp.
    appInfo = (ToeicLearningApp) getApplication();
    dataManager = appInfo.getDataManager();

  }

  @Override
  protected void onResume() {
    super.onResume();
    initAndCheckLicense();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == ACTIVITY_SETTING_CODE) {
      onSettingChanged();
    } else if (mFbShare != null) {
      mFbShare.onActivityResult(requestCode, resultCode, data);
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  protected void onMenuDrawerItemClicked(long id) {
  };

  protected abstract void onSettingChanged();

  protected void shareFB(final String description) {
    if (mFbShare == null) {
      mFbShare = new FBCore(this);
    }

    // Without a login, sharing happens only after login reports OK; on any other status nothing is
    // shared and the helper is kept.
    if (!mFbShare.isLogin()) {
      mFbShare.loginForShare(new FBCore.FBLoginCallback() {

        @Override
        public void onCompleted(int statusCode) {
          // 0 means the login succeeded
          if (statusCode == FBCore.FBLoginCallback.OK) {
            appInfo.shareFBApp(mFbShare, description, null, new FBCore.FBShareCallback() {

              @Override
              public void onCompleted(int statusCode) {
                // Dropped on any completion status, so the next share builds a fresh helper.
                mFbShare = null;
              }
            });
          }
        }
      });

    } else {
      appInfo.shareFBApp(mFbShare, description, null, new FBCore.FBShareCallback() {

        @Override
        public void onCompleted(int statusCode) {
          mFbShare = null;
        }
      });
    }
  }

  public static void startAboutActivity(Context context, boolean showPurchasedItem) {
    Intent intent = new Intent(context, AboutActivity.class);
    intent.putExtra(AboutActivity.KEY_SHOW_PURCHASED_ITEM, showPurchasedItem);
    context.startActivity(intent);
  }

  public static void startTipPointPurchaseActivity(Context context) {
    Intent intent = new Intent(context, TipPointPurchaseActivity.class);
    context.startActivity(intent);
  }

  public static void startScoreDetailActivity(Context context, LessonInfo lesson,
      LessonResult lessonResult) {

    String[] levelNames = context.getResources().getStringArray(R.array.level_names);
    // The lesson level indexes level_names directly, so it must lie within the array; level 0 with
    // title "Unit 1" gives the first name followed by ": Unit 1".
    String lessonDescription = levelNames[lesson.getLevel()] + ": " + lesson.getTitle();
    String actTitle =
        String.format(context.getString(R.string.activity_score_detail_title), lessonDescription);
    String htmlScoreDetail = LessonUtils.getScoreDetail(context, lessonResult);
    
    // HTMLInfoActivity reads these two extras to fill its header and web view.
    Intent intent = new Intent(context, HTMLInfoActivity.class);
    intent.putExtra(BaseActivity.COM_ACT_TITLE, actTitle);
    intent.putExtra(BaseActivity.COM_ACT_CONTENT, htmlScoreDetail);
    context.startActivity(intent);
  }
}
