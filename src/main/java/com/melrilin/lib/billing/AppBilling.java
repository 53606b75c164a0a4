/*
 * Wraps IabHelper for in-app billing. An activity, a billing key and a list of product ids are
 * given once; init starts the setup and records the outcome in mStatus. The query and purchase
 * methods pass the work to the helper and report through the listener interfaces declared here,
 * always with a success flag and null data on failure. init must run before queryProducts,
 * buyProduct or queryPurchasedItems, which use mHelper without a null check, and dispose releases
 * the helper and clears all state. isDebuggable is a separate static check of the app's signing
 * certificate.
 */
package com.melrilin.lib.billing;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.melrilin.lib.applib.DeviceInfo;
import com.melrilin.lib.applib.LogUtils;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

public class AppBilling {

	public static interface SetupListener {
		public abstract void onSetupFinished(boolean isSuccess);
	}

	public static interface QueryProductsListener {
		public abstract void onQueryFinished(boolean isSuccess, ArrayList<SkuDetails> products);
	}

	public static interface BuyProductListener {
		public abstract void onBuyProductFinished(boolean isSuccess, Purchase productInfo);
	}

	public static interface PurchasedProductsListener {
		public abstract void onPurchasedProductFinished(boolean isSuccess, List<Purchase> purchases);
	}

	/**
	 * mStatus holds one of these three values, and only STATUS_SUCCESS makes isInitial return
	 * true.
	 */
	public static final int STATUS_ERROR = 1;
	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_NOT_INIT = -1;

	protected IabHelper mHelper;

	protected Activity mActivity;

	protected String mKeyBilling;

	protected ArrayList<String> mProductIds;
	protected int mStatus;

	public AppBilling(Activity activity, String key, ArrayList<String> productIds) {
		mActivity = activity;
		mKeyBilling = key;
		mProductIds = productIds;

		mStatus = STATUS_NOT_INIT;
	}

	/*
	 * Xem thiet bi hien tai co the ket noi voi server dinh gia hay khong
	 */
	public boolean isInitial() {
		return mStatus == STATUS_SUCCESS;
	}

	public int getStatus() {
		return mStatus;
	}

	/**
	 * Resets the status so isInitial reports false until init runs again; mHelper is left in
	 * place.
	 */
	public void onLostConnection() {
		mStatus = STATUS_NOT_INIT;
	}

	public void init(final SetupListener listener) {
		if (mStatus == STATUS_SUCCESS && mHelper != null) {
			if (listener != null) {
				listener.onSetupFinished(true);
			}
		}

		// The status is reset before a new helper is created, so isInitial stays false until the
		// asynchronous setup callback sets SUCCESS or ERROR.
		mStatus = STATUS_NOT_INIT;
		mHelper = new IabHelper(mActivity, mKeyBilling);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					mStatus = STATUS_ERROR;
					if (listener != null) {
						listener.onSetupFinished(false);
					}

					// Oh noes, there was a problem.
					LogUtils.logError("Problem setting up In-app Billing: " + result);
				}
				else {
					mStatus = STATUS_SUCCESS;
					if (listener != null) {
						listener.onSetupFinished(true);
					}
				}
			}
		});
	}

	public void dispose() {
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
		mActivity = null;
		mKeyBilling = null;
		mProductIds = null;
		mStatus = STATUS_NOT_INIT;
	}

	public void queryProducts(final QueryProductsListener listener) {
		IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				if (result.isFailure()) {
					LogUtils.logError("Error when query product: " + result);
					if (listener != null) {
						listener.onQueryFinished(false, null);
					}
				} else {
					ArrayList<SkuDetails> listProducts = new ArrayList<SkuDetails>();

					// Results follow the order of mProductIds and skip ids that have no details in
					// the inventory, so the list can be shorter than mProductIds or empty.
					for (String item : mProductIds) {
						SkuDetails productInfo = inventory.getSkuDetails(item);
						if (productInfo != null) {
							listProducts.add(productInfo);
						}
					}

					if (listener != null) {
						listener.onQueryFinished(true, listProducts);
					}
				}
			}
		};

		// Passes true here because the listener reads SkuDetails from the inventory, while
		// queryPurchasedItems passes false and reads only purchases.
		mHelper.queryInventoryAsync(true, mProductIds, mGotInventoryListener);
	}

	public void buyProduct(String productItem, final BuyProductListener listener) {
		IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase info) {
				if (mHelper != null) {
					// Runs on every result, guarded because dispose may have cleared mHelper
					// before the purchase finished.
					mHelper.flagEndAsync();
				}

				if (result.isFailure()) {
					LogUtils.logError("Error purchasing: " + result);
					if (listener != null) {
						listener.onBuyProductFinished(false, null);
					}
					return;
				}
				if (listener != null) {
					listener.onBuyProductFinished(true, info);
				}
			}
		};

		// The request code is the current time in seconds cast to int: 1,600,000,000,000 ms gives
		// 1,600,000,000, which is below Integer.MAX_VALUE (2,147,483,647).
		int RC_REQUEST = (int) (new Date().getTime() / 1000);
		// The device id from DeviceInfo is sent as the developer payload of the purchase.
		String developerPayload = DeviceInfo.getDeviceId(mActivity);

		mHelper.flagEndAsync();
		mHelper.launchPurchaseFlow(mActivity, productItem, RC_REQUEST, mPurchaseFinishedListener, developerPayload);
	}

	public void queryPurchasedItems(final PurchasedProductsListener listener) {
		mHelper.queryInventoryAsync(false, new IabHelper.QueryInventoryFinishedListener() {

			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				if (result.isFailure()) {
					// handle error
					LogUtils.logError("Error query purchased products: " + result);
					if (listener != null) {
						listener.onPurchasedProductFinished(false, null);
					}
					return;
				}

				if (listener != null) {
					// The purchase list is passed on as the inventory returns it and is not
					// filtered by mProductIds.
					listener.onPurchasedProductFinished(true, inventory.getAllPurchases());
				}
			}
		});
	}

	/********************************************/
	/**************** Util method ***************/
	/********************************************/

	private static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");

	/**
	 * Returns true if any signing certificate of this package has DEBUG_DN as its subject, and
	 * stops at the first match. A missing package or a certificate that cannot be parsed leaves
	 * the result false.
	 */
	public static boolean isDebuggable(Context ctx) {
		boolean debuggable = false;

		try {
			PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature signatures[] = pinfo.signatures;

			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			for (int i = 0; i < signatures.length; i++) {
				ByteArrayInputStream stream = new ByteArrayInputStream(signatures[i].toByteArray());
				X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);
				debuggable = cert.getSubjectX500Principal().equals(DEBUG_DN);
				if (debuggable)
					break;
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (CertificateException e) {
		}
		return debuggable;
	}
}
