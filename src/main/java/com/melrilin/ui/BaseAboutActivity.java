/*
 * Builds the About screen: app version, website, forum and email links, an optional device-id
 * button, and a license panel that shows the current license state and opens the purchase flow. On
 * create, when licensing is supported, billing is set up first and the license is checked only
 * once setup finishes. The purchase path runs from showPurchaseLicenseDialog (cached or queried
 * product list) to onUserBuy, to a buyProduct call or the onUserBuySimulation hook, and then to
 * onUserPurchased, which saves the license, re-checks it and refreshes the panel. The cached
 * product list and the blinking animation are the state shared between these steps.
 */
package com.melrilin.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melrilin.lib.R;
import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.applib.DeviceInfo;
import com.melrilin.lib.applib.NetworkUtils;
import com.melrilin.lib.billing.AppBilling;
import com.melrilin.lib.billing.Purchase;
import com.melrilin.lib.billing.SkuDetails;
import com.melrilin.lib.license.AppLicense;
import com.melrilin.lib.license.LicenseInfo;
import com.melrilin.ui.custom_ui.DeviceIdDialog;
import com.melrilin.ui.custom_ui.GUIUtils;
import com.melrilin.ui.custom_ui.LicenseProductDialog;
import com.melrilin.ui.custom_ui.TextViewBlinking;

import java.util.ArrayList;
import java.util.Date;

public class BaseAboutActivity extends Activity {
	protected BaseAppInfo mAppInfo;  
	/**
	 * Read only in onCreate, so a subclass must change it before super.onCreate runs; later
	 * changes do not affect the button.
	 */
	protected boolean mIsShowBtnDeviceId = true;
	
	/**
	 * Products from the first successful query, reused by later dialogs so the store is not
	 * queried again; null until then.
	 */
	protected ArrayList<SkuDetails> mProductInfos = null;
    /**
     * The one running blink animation on the license text, or null; startViewBlinking and
     * stopViewBlinking keep at most one alive.
     */
    protected TextViewBlinking mTextViewBlinking; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.base_activity_about);

		// The application class must extend BaseAppInfo, otherwise this cast throws
		// ClassCastException.
		this.mAppInfo = (BaseAppInfo) getApplication();
		
		/* set app version*/
		TextView appVersion = (TextView) findViewById(R.id.idAppVersion);
		String versionFormat = getString(R.string.app_version_format);
		appVersion.setText(String.format(versionFormat, mAppInfo.getVersion()));

		/* set website app*/
		View appSite = findViewById(R.id.idAppWebsite);
		appSite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.viewLink(BaseAboutActivity.this,getString(R.string.site_home));
			}
		});
		
		/* set forum app*/
		View appForum = this.findViewById(R.id.idAppForum);
		appForum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.viewLink(BaseAboutActivity.this,getString(R.string.site_forum_en));
			}
		});
		
		/* contact developer*/
		View appContact = this.findViewById(R.id.idAppContact);
		appContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// A mailto: URI, so the link is handed to an email client rather than a browser.
				AppUtils.viewLink(BaseAboutActivity.this, "mailto:" + getString(R.string.site_email));
			}
		});

		/* update or buy license*/
		View appLicense = this.findViewById(R.id.idLicenseInfo);
		appLicense.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowPurchaseLicenseDialog();
			}
		});
		
		/* show device id dialog*/
		Button btnDeviceId = (Button) findViewById(R.id.idButtonDeviceId);
		// The null check lets layouts that leave out the device-id button still work.
		if (btnDeviceId != null) {
			if (mIsShowBtnDeviceId) {
				btnDeviceId.setVisibility(View.VISIBLE);
		    	btnDeviceId.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDeviceIdDialog();
					}
				});
			} else {
				btnDeviceId.setVisibility(View.INVISIBLE);
			}
		}

		/* init billing and check license*/
		if (mAppInfo.isLicenseSupported()) {
			// The license row is only made visible here; without license support it keeps the
			// visibility set in the layout.
			appLicense.setVisibility(View.VISIBLE);

			AppBilling appBilling = mAppInfo.getAppBilling(this);
			
			// The billing object is shared through the application, so it may already be set up;
			// the license is then checked at once instead of waiting for setup.
			if (appBilling.isInitial() == false) {   
				appBilling.init(new AppBilling.SetupListener() {
						@Override
						public void onSetupFinished(boolean success) {
							// Runs whether setup succeeded or not; checkLicense does not look at
							// the success flag.
							checkLicense();
						}
					});
			} else {
				checkLicense();
			}
		}
	}

	@Override
	protected void onResume() {
		// Refreshed on every resume so a license gained or lost elsewhere shows when the screen
		// returns.
		updateLicenseInfoView();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the application-wide billing object; the next getAppBilling call builds a new,
		// not yet set up instance.
		mAppInfo.disposeAppBilling();
		super.onDestroy();
	}

	protected void onShowPurchaseLicenseDialog() {
		showPurchaseLicenseDialog(true);
	}

	/**
	 * With checkLicense false the already-licensed early return is skipped, so the product list is
	 * shown even to a licensed user.
	 */
	protected void showPurchaseLicenseDialog(boolean checkLicense) {
		if (mAppInfo.isLicenseSupported() == false) {
			GUIUtils.showToast(this, R.string.app_license_not_support);
			
			return;
		}
		
		if (checkLicense && mAppInfo.hasLicense()) {
			return;
		}
		
		// Cached case: the dialog opens at once with no waiting dialog and no network call.
		if (mProductInfos != null) {
			GUIUtils.showLicenseProductDialog(this, mProductInfos, new LicenseProductDialog.EventListener() {
					@Override
					public void onItemPurchased(String productId) {
						onUserBuy(productId);
					}
				});
		} else {
			final AppBilling appBilling = mAppInfo.getAppBilling(this);
			
			final ProgressDialog waitingDialog = 
				GUIUtils.showWaitingDialog(this, getString(R.string.billing_google_connect_waiting));
			
			appBilling.queryProducts(new AppBilling.QueryProductsListener() {
					@Override
					public void onQueryFinished(boolean success, ArrayList<SkuDetails> inventory) {
						// Dismissed before the outcome is checked, so the waiting dialog closes on
						// both success and failure.
						waitingDialog.dismiss();
						
						if (success) {
							// Only a successful result is cached; after a failure the next call
							// queries again.
							mProductInfos = inventory;
							
							// The product dialog is posted to the UI thread because this
							// callback's thread is not guaranteed.
							BaseAboutActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										GUIUtils.showLicenseProductDialog(BaseAboutActivity.this, 
										mProductInfos, new LicenseProductDialog.EventListener() {
											@Override
											public void onItemPurchased(String productId) {
												onUserBuy(productId);
											}
										});
									}
								});
						} else {
							// Picks the error message by connectivity: a "no network" text when
							// offline, a general query error otherwise.
							if (NetworkUtils.hasNetworkConnection(BaseAboutActivity.this)) {
								GUIUtils.showToast(BaseAboutActivity.this, 
									R.string.app_license_get_list_product_error);
							} else {
								GUIUtils.showToast(BaseAboutActivity.this, 
									R.string.app_license_get_list_product_error_nonetwork);
							}
						}
					}
				});
		}
	}

	protected void onUserBuy(String productId) {
		AppBilling appBilling = mAppInfo.getAppBilling(this);

		// Offline: billing is told the connection is lost and no purchase is started.
		if (NetworkUtils.hasNetworkConnection(this) == false) {
			appBilling.onLostConnection();

			GUIUtils.showToast(this, R.string.billing_google_connect_error);
		} else {
			int status = appBilling.getStatus();

			// 0: billing ready, -1: billing not initialized yet
			if (status == 0) {
				// A subclass that returns true from onUserBuySimulation takes over the purchase,
				// and buyProduct is never called.
				if (onUserBuySimulation(productId) == false) {
					appBilling.buyProduct(productId, new AppBilling.BuyProductListener() {
							@Override
							public void onBuyProductFinished(boolean success, Purchase purchase) {
								onUserPurchased(success, purchase);
							}
						});
				}
			} else if (status == -1) {
				// Billing not ready: it is set up again with no listener, so the purchase does not
				// resume by itself and the user has to tap again.
				GUIUtils.showToast(this, R.string.billing_google_connect_waiting);

				if (NetworkUtils.hasNetworkConnection(this)) {
					appBilling.init(null);
				}
			} else {
				// Any status other than 0 or -1 counts as a connection error.
				GUIUtils.showToast(this, R.string.billing_google_connect_error);
			}
		}
	}

	protected void onUserPurchased(boolean success, Purchase purchase) {
		if (success) {
			GUIUtils.showToast(this, R.string.billing_google_purchase_sucess);
			AppLicense appLicense = mAppInfo.getAppLicense();
			
			// The purchase is saved before checkLicense so the check can see the new license.
			appLicense.saveLicense(this, purchase);
			
			appLicense.checkLicense(this, mAppInfo.getAppBilling(this), new AppLicense.CheckLicenseListener() {
					@Override
					public void onFinished(int status, LicenseInfo newLicenseInfo) {
						BaseAboutActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Posted to the UI thread because the check result may arrive
									// on another thread.
									updateLicenseInfoView();
								}
							});
					}
				});
		} else {
			GUIUtils.showToast(this, R.string.billing_google_purchase_error);
		}
	}

	protected void checkLicense() {
		AppLicense appLicense = mAppInfo.getAppLicense();
		
		// getAppLicense returns null when the subclass gave no license periods; then nothing is
		// checked.
		if (appLicense != null) {
			appLicense.checkLicense(this, mAppInfo.getAppBilling(this), 
					new AppLicense.CheckLicenseListener() {
						@Override
						public void onFinished(int status, LicenseInfo licenseInfo) {
							updateLicenseInfoView();
						}
					});
		}
	}

	protected void updateLicenseInfoView() {
		AppLicense appLicense = mAppInfo.getAppLicense();

		if (appLicense != null) {
			// Status 2 is shown as pro, 1 as expired, and any other value as free.
			int status = appLicense.getStatus(this);
			View licenseDess = findViewById(R.id.idLicenseDescription);
			licenseDess.setVisibility(View.VISIBLE);
			
			if (status == 2) {
				// pro version
				LicenseInfo licenseInfo = appLicense.getLicenseInfo();
				TextView licenseInfoView = (TextView) findViewById(R.id.idLicenseInfo);
				String strLicense = getString(R.string.app_license_pro);

				// A license with no end shows the "full" text; otherwise the start and end times
				// are appended, giving for example "Pro\n(start -> end)".
				if (appLicense.hasAllTime()) {
					strLicense += "\n(" + getString(R.string.app_license_full) + ")";
				} else {
					strLicense += "\n(" + licenseInfo.getStartTimeStr(null);
					strLicense += " -> " + licenseInfo.getEndTimeStr(null);
					strLicense += ")";
				}

				licenseInfoView.setText(strLicense);
				licenseInfoView.setTextColor(this.getResources().
						getColor(R.color.license_pro_text_color));
				
				TextView licenseInfoDess = (TextView) findViewById(R.id.idLicenseDescription);
				licenseInfoDess.setText(this.getString(R.string.app_license_pro_description));
				licenseInfoDess.setTextColor(this.getResources().
						getColor(R.color.license_pro_text_color));
				
				// A pro license stops the blinking that a free or expired state may have started.
				stopViewBlinking();
			} else {
				// free version
				TextView licenseInfoView = (TextView) findViewById(R.id.idLicenseInfo);
				String strLicense;
				
				// Expired and free differ only in the first line; both get the free description
				// and colour and both blink.
				if (status == 1) {
					strLicense = this.getString(R.string.app_license_expired);
				} else {
					strLicense = this.getString(R.string.app_license_free);
				}
				
				licenseInfoView.setText(strLicense);
				licenseInfoView.setTextColor(this.getResources()
						.getColor(R.color.license_free_text_color));
				
				TextView licenseInfoDess = (TextView) findViewById(R.id.idLicenseDescription);
				licenseInfoDess.setText(this.getString(R.string.app_license_free_description));
				licenseInfoDess.setTextColor(this.getResources().getColor(R.color.license_free_text_color));
				
				// Blinking draws attention to the license row for users without a pro license.
				startViewBlinking(licenseInfoView);
			}
		} else {
			// No AppLicense object at all: default texts are shown, colours and blinking are left
			// unchanged.
			TextView licenseInfoView = (TextView) findViewById(R.id.idLicenseInfo);
			licenseInfoView.setText(this.getString(R.string.app_license_default));
			
			TextView licenseInfoDess = (TextView) findViewById(R.id.idLicenseDescription);
			licenseInfoDess.setText(this.getString(R.string.app_license_default_description));
		}
	}

	protected void startViewBlinking(TextView textView) {
		// Stopping first ensures a second call replaces the running animation instead of adding
		// another.
		stopViewBlinking();

		// The animation is given white and the free-license text colour.
		mTextViewBlinking = new TextViewBlinking(textView, Color.WHITE, 
				getResources().getColor(R.color.license_free_text_color));
		
		mTextViewBlinking.start();
	}

	protected void stopViewBlinking() {
		if (mTextViewBlinking != null) {
			mTextViewBlinking.stop();
		}
		
		// Cleared even when already null, so the field never points to a stopped animation.
		mTextViewBlinking = null;
	}

	/**
	 * Hook for subclasses: returning true handles the purchase itself and skips the real billing
	 * call; the default always uses real billing.
	 */
	protected boolean onUserBuySimulation(String productId) {
		return false;
	}

	protected Purchase createTestPurchase(String productId) {
		String itemType = "ITEM_TYPE_INAPP";
		// The JSON holds this app's package name, the requested product id, the current time in
		// milliseconds, purchase state 0 and the device id as developer payload.
		String jsonPurchaseInfo = 
			"{\"orderId\":\"12999763169054705758.1371079406387615\"," +
			"\"packageName\":\"" + this.getPackageName() + "\"," +
			"\"productId\":\"" + productId + "\"," +
			"\"purchaseTime\":" + new Date().getTime() + "," +
			"\"purchaseState\":0," +
			"\"developerPayload\":\"" + DeviceInfo.getDeviceId(this) + "\"," +
			"\"purchaseToken\":\"examplesoft0123456789043453435325234\"}";	
		
		Purchase purchase = null;
		
		// Any exception from the Purchase constructor is swallowed, so the method returns null
		// instead of throwing.
		try {
			purchase = new Purchase(itemType, jsonPurchaseInfo, "ExampleSoft-Test");
		} catch (Exception e) {
			// no-op
		}
		
		return purchase;
	}

	protected void showDeviceIdDialog() {
		DeviceIdDialog.Builder builder = new DeviceIdDialog.Builder(this);
  		DeviceIdDialog dlg = builder.create();
  		dlg.show();
	}
}
