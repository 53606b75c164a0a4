/*
 * About screen that can open the license purchase dialog once, when its launching intent asks for
 * it, and rewards a successful purchase with tip points and an unlocked level.
 */
package com.melrilin.toeic.learningdaily;

import com.melrilin.lib.billing.Purchase;
import com.melrilin.toeic.learningdaily.base.AppSetting;
import com.melrilin.ui.BaseAboutActivity;

public class AboutActivity extends BaseAboutActivity {
  public static final String KEY_SHOW_PURCHASED_ITEM = "showPurchasedItem";

  /**
   * Null means the intent flag has not been read yet; once read it stays non-null, so repeated
   * license checks open the dialog at most once.
   */
  protected Boolean showPurchasedItem = null;

  @Override
  protected void checkLicense() {
    super.checkLicense();
    if (showPurchasedItem == null) {
      showPurchasedItem = getIntent().getBooleanExtra(KEY_SHOW_PURCHASED_ITEM, false);
      if (showPurchasedItem) {
        showPurchasedItem = false;
        onShowPurchaseLicenseDialog();
      }
    }
  }

  @Override
  protected void onShowPurchaseLicenseDialog() {
    showPurchaseLicenseDialog(false);
  }

  @Override
  protected void onUserPurchased(boolean successful, Purchase purchase) {
    super.onUserPurchased(successful, purchase);
    if (successful) {
      // A successful purchase adds 100 tip points and unlocks level 4.
      AppSetting.addTipPoints(this, 100);
      AppSetting.unlockLevel(this, 4);
    }
  }

}
