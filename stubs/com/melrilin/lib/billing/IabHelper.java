// Stand-in for the Google Play billing service: setup succeeds, product details come from the
// catalogue file stubs/billing/catalogue.json, there are no purchases and a purchase answers
// unpaid. Only a test may record a paid purchase, through testPurchases.
package com.melrilin.lib.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class IabHelper {
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	private static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	/** System property naming the catalogue file; else stubs/billing/catalogue.json in the working directory. */
	private static final String CATALOGUE_PROPERTY = "billing.catalogue";
	private static final String CATALOGUE_PATH = "stubs/billing/catalogue.json";

	/**
	 * TEST ONLY: the purchases the store holds as paid. Empty, and the app never fills it; a test
	 * adds a Purchase here to make the store report it and sell its sku.
	 */
	public static final List<Purchase> testPurchases = new ArrayList<Purchase>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	// the service answers later, on the main thread
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDisposed = false;

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
		queryInventoryAsync(querySkuDetails, null, listener);
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				Inventory inv = new Inventory();
				for (Purchase p : testPurchases) {
					inv.addPurchase(p);
				}
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				if (querySkuDetails && moreSkus != null) {
					try {
						for (SkuDetails d : readCatalogue()) {
							if (moreSkus.contains(d.getSku())) {
								inv.addSkuDetails(d);
							}
						}
					} catch (Exception e) {
						result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Bad product catalogue: " + e);
					}
				}
				listener.onQueryInventoryFinished(result, inv);
			}
		});
	}

	/**
	 * Answers unpaid (user canceled) unless a test recorded a paid purchase of the sku.
	 */
	public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		post(new Runnable() {
			@Override
			public void run() {
				for (Purchase p : testPurchases) {
					if (p.getSku().equals(sku)) {
						listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), p);
						return;
					}
				}
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Not paid: " + sku), null);
			}
		});
	}

	/** Operations here never stay pending, so there is no async flag to clear. */
	public void flagEndAsync() {
	}

	/** Answers still on their way are dropped. */
	public void dispose() {
		mDisposed = true;
		mHandler.removeCallbacksAndMessages(null);
	}

	private void post(final Runnable answer) {
		if (mDisposed) {
			return;
		}
		mHandler.post(answer);
	}

	// the catalogue: a JSON array of product details; no file means no products
	private static List<SkuDetails> readCatalogue() throws Exception {
		List<SkuDetails> ret = new ArrayList<SkuDetails>();
		File file = new File(System.getProperty(CATALOGUE_PROPERTY, CATALOGUE_PATH));
		if (file.isFile()) {
			JSONArray items = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			for (int i = 0; i < items.length(); i++) {
				ret.add(new SkuDetails(items.getJSONObject(i).toString()));
			}
		}
		return ret;
	}
}
