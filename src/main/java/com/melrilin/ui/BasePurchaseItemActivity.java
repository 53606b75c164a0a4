/*
 * Shows a list of in-app products the user can buy and runs the purchase. On creation the subclass
 * fills mItemIds, and an AppBilling is built from the application's billing key and those ids.
 * When billing setup succeeds, the products are queried and shown in a list where each row has a
 * Buy button. A Buy tap goes through onUserBuy, which checks the network and billing status before
 * calling buyProduct, and the result arrives in onUserPurchased. If setup or the query fails, a
 * toast is shown and the activity finishes after a delay.
 */
package com.melrilin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melrilin.lib.R;
import com.melrilin.lib.applib.DeviceInfo;
import com.melrilin.lib.applib.NetworkUtils;
import com.melrilin.lib.billing.AppBilling;
import com.melrilin.lib.billing.Purchase;
import com.melrilin.lib.billing.SkuDetails;
import com.melrilin.ui.custom_ui.GUIUtils;

import java.util.ArrayList;
import java.util.Date;

public abstract class BasePurchaseItemActivity extends Activity {

	protected BaseAppInfo mAppInfo;
	protected ArrayList<String> mItemIds;

	protected AppBilling mAppBilling;
	protected ArrayList<SkuDetails> mPurchaseItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_activity_purchase_item);

		// The cast requires the application class to be a BaseAppInfo; any other application class
		// throws ClassCastException here.
		mAppInfo = (BaseAppInfo)getApplication();
		// Must run before AppBilling is constructed, because mItemIds is passed to it; if the
		// subclass leaves mItemIds null, initPurchaseItems later shows a toast and closes the
		// screen.
		initItemIds();
		mAppBilling = new AppBilling(this, mAppInfo.getBillingKey(), mItemIds);
		mAppBilling.init(new AppBilling.SetupListener() {

			@Override
			public void onSetupFinished(boolean success) {
				if (success) {
					initPurchaseItems();
				} else {
					GUIUtils.showToast(BasePurchaseItemActivity.this, R.string.billing_google_init_failed);
					autoClose();
				}
			}
		});
	}

	/**
	 * Waits 2000 ms and then finishes on the UI thread, so a toast shown just before still appears
	 * while this screen is open.
	 */
	protected void autoClose() {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				});
			}
		};
		// A Handler created with no argument binds to the calling thread's Looper, so autoClose
		// must be called from a thread that has one.
		new Handler().postDelayed(runnable, 2000); // 2 seconds delay
	}

	protected abstract void initItemIds();

	/**
	 * Guards the purchase: with no network it tells AppBilling the connection is lost and stops;
	 * otherwise it acts on the billing status.
	 */
	protected void onUserBuy(String productId) {
		if (mAppBilling == null) { return; }	// System error

		// Check for network
		if (!NetworkUtils.hasNetworkConnection(this)) {
			mAppBilling.onLostConnection();
			GUIUtils.showToast(this, R.string.billing_google_connect_error);
			return;
		}
		// We have network, check for AppBilling status
		int statusAppBiller = mAppBilling.getStatus();
		if (statusAppBiller == 0) {
			// All well, do purchase
			if (!onUserBuySimulation(productId)) {
				mAppBilling.buyProduct(productId, new AppBilling.BuyProductListener() {

					@Override
					public void onBuyProductFinished(boolean success,
							Purchase purchase) {
						onUserPurchased(success, purchase);
					}
				});
			}
		} else if (statusAppBiller == -1) {
			// Still waiting, re-init first
			GUIUtils.showToast(this, R.string.billing_google_connect_waiting);
			if (NetworkUtils.hasNetworkConnection(this)) {
				// Setup is retried with no listener, so success here does not reload the product
				// list; the user has to tap Buy again.
				mAppBilling.init(null);
			}
		} else {
			// There may be something wrong, inform user about error
			GUIUtils.showToast(this, R.string.billing_google_connect_error);
		}
	}

	/**
	 * Hook for subclasses: return true to handle the purchase here and skip the real buyProduct
	 * call.
	 */
	protected boolean onUserBuySimulation(String productId) {
		return false;
	}

	protected void onUserPurchased(boolean success, Purchase purchase) {
		if (success) {
			GUIUtils.showToast(this, R.string.billing_google_purchase_sucess);
		} else {
			GUIUtils.showToast(this, R.string.billing_google_purchase_error);
		}
	}

	/**
	 * Closes the screen if there are no ids or no biller; otherwise shows a waiting dialog and
	 * queries product details.
	 */
	protected void initPurchaseItems() {
		if (mItemIds == null) {
			GUIUtils.showToast(this, R.string.app_purchase_no_item_to_buy);
			this.autoClose();
		} else {
			if (mAppBilling == null) {
				autoClose();
				return;
			}
			final ProgressDialog waitingDialog = GUIUtils.showWaitingDialog(BasePurchaseItemActivity.this, getString(R.string.billing_google_connect_waiting));
			mAppBilling.queryProducts(new AppBilling.QueryProductsListener() {

				@Override
				public void onQueryFinished(boolean success, ArrayList<SkuDetails> products) {
					// The dialog is dismissed before branching, so it closes whether the query
					// succeeds or fails.
					waitingDialog.dismiss();
					if (success) {
						mPurchaseItems = products;
						// The list update touches views, so it is posted to the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updateListView();
							}
						});
					} else {
						if (NetworkUtils.hasNetworkConnection(BasePurchaseItemActivity.this)) {
							GUIUtils.showToast(BasePurchaseItemActivity.this, R.string.app_license_get_list_product_error);
							autoClose();
						} else {
							GUIUtils.showToast(BasePurchaseItemActivity.this, R.string.app_license_get_list_product_error_nonetwork);
							autoClose();
						}
					}
				}
			});
		}
	}

	/**
	 * Builds a new adapter on every call and does nothing until the product query has filled
	 * mPurchaseItems.
	 */
	protected void updateListView() {
		if (mPurchaseItems != null) {
			ListView listView = (ListView)this.findViewById(R.id.idListViewPurchaseItems);
			ListViewPurchaseItemAdapter listviewAdapter = new ListViewPurchaseItemAdapter(this);
			listviewAdapter.setItems(mPurchaseItems);
			listView.setAdapter(listviewAdapter);
		}
	}

	protected class ListViewPurchaseItemAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<SkuDetails> mListItems;
		private int mOddRowColor = Color.WHITE;
		private int mEvenRowColor = Color.WHITE;

		public ListViewPurchaseItemAdapter(Context context) {
			super();
			mInflater = LayoutInflater.from(context);
			mOddRowColor = context.getResources().getColor(R.color.license_listview_row_odd);
			mEvenRowColor = context.getResources().getColor(R.color.license_listview_row_even);
		}

		public void setItems(ArrayList<SkuDetails> listItems) {
			mListItems = listItems;
		}

		@Override
		public int getCount() {
			// Needs setItems to have been called with a non-null list; updateListView always does
			// this before attaching the adapter.
			return mListItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mListItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final SkuDetails item = (SkuDetails)getItem(position);
			// A new row is inflated on every call and convertView is not reused, which is why the
			// ViewHolder lint warning is suppressed.
			View view = mInflater.inflate(R.layout.listview_purchase_item, null);

			// Rows are counted from one: index 0 is row 1, so it gets mOddRowColor, and index 1
			// gets mEvenRowColor.
			if (position % 2 == 1) {
				view.setBackgroundColor(mEvenRowColor);
			} else {
				view.setBackgroundColor(mOddRowColor);
			}
			TextView titleView = (TextView)view.findViewById(R.id.sectionlist_item_title);
			titleView.setText(item.getTitle());

			TextView captionView = (TextView)view.findViewById(R.id.sectionlist_item_caption);
			captionView.setText(item.getDescription());

			TextView priceView = (TextView)view.findViewById(R.id.item_price);
			// For example, a title string "Price" and an item price "$0.99" give "Price: $0.99".
			String price = getString(R.string.app_license_price_title) + ": " + item.getPrice();
			priceView.setText(price);

			Button btnBuy = (Button)view.findViewById(R.id.idBtnBuy);
			btnBuy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onUserBuy(item.getSku());
				}
			});

			return view;
		}

	}

	/**
	 * Linear search by SKU. It returns null when products are not loaded yet or nothing matches,
	 * and sku must be non-null.
	 */
	protected SkuDetails getItem(String sku) {
		SkuDetails ret = null;
		if (mPurchaseItems != null) {
			for (SkuDetails item : mPurchaseItems) {
				if (sku.equals(item.getSku())) {
					ret = item;
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * Builds a Purchase locally from a JSON string holding the package name, productId, the
	 * current time in ms, purchaseState 0 and the device id as developerPayload, with fixed
	 * orderId and token values. Returns null if the Purchase constructor throws.
	 */
	protected Purchase createTestPurchase(String productId) {
		String ITEM_TYPE_INAPP = "ITEM_TYPE_INAPP";
		String purchaseInfo = "{\"orderId\":\"12999763169054705758.1371079406387615\",\"packageName\":\"" + getPackageName() + "\",\"productId\":\"" + productId + "\",\"purchaseTime\":" + (new Date()).getTime() + ",\"purchaseState\":0,\"developerPayload\":\"" + DeviceInfo.getDeviceId(this) + "\",\"purchaseToken\":\"acmeapps0123456789043453435325234\"}";
		Purchase ret = null;
		try {
			ret = new Purchase(ITEM_TYPE_INAPP, purchaseInfo, "AcmeApps-Test");
		} catch (Exception e) {
		}
		return ret;
	}

}
