/*
 * Sells tip point packs through the shared purchase screen, which offers three product ids. After
 * a successful purchase the pack's point count is read from its title, added to the stored tip
 * points and shown in a toast, and an update is marked on the app so the main screen can refresh.
 */
package com.melrilin.toeic.learningdaily;

import com.melrilin.lib.billing.Purchase;
import com.melrilin.lib.billing.SkuDetails;
import com.melrilin.toeic.learningdaily.base.AppSetting;
import com.melrilin.ui.BasePurchaseItemActivity;
import com.melrilin.ui.custom_ui.GUIUtils;

import java.util.ArrayList;

public class TipPointPurchaseActivity extends BasePurchaseItemActivity {

    @Override
    protected void initItemIds() {
        mItemIds = new ArrayList<String>();
        mItemIds.add("toeic_learning_daily_bonus_30");
        mItemIds.add("toeic_learning_daily_bonus_60");
        mItemIds.add("toeic_learning_daily_bonus_120");
    }

    @Override
    protected void onUserPurchased(boolean success, Purchase info) {
        if (success) {
            SkuDetails item = getItem(info.getSku());
            int tipPoint = getTipPoint(item);
            AppSetting.addTipPoints(this, tipPoint);
            String message = getString(R.string.tip_point_purchase_message);
            GUIUtils.showToast(this, String.format(message, tipPoint));
            ToeicLearningApp app = (ToeicLearningApp)getApplication();
            // Marks an update on the app object so the scenes can be refreshed when the main
            // screen resumes.
            app.requestUpdateLevel();
        } else {
            // A failed purchase falls back to the base class handling.
            super.onUserPurchased(success, info);
        }
    }

    // the tip point count is the leading number of the item title
    protected int getTipPoint(SkuDetails item) {
        String title = item.getTitle();
        // Takes the text before the first space, or the whole title when there is no space or the
        // title starts with one; a title beginning "60 " gives 60, and a non-numeric prefix leaves
        // 0.
        int idx = title.indexOf(" ");
        if (idx <= 0) idx = title.length();
        int tipPoint = 0;
        try {
            tipPoint = Integer.parseInt(title.substring(0, idx));
        } catch (Exception e) {
        }
        return tipPoint;
    }
}
