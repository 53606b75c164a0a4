/*
 * Builds a licence purchase dialog with one row per billing product and a close button.
 * Builder.create inflates the layout and fills a row for each product with its title, description,
 * labelled price and a buy button. It shows the empty-state view when no row was added, and
 * returns the dialog for the caller to show. A buy tap dismisses the dialog first and then passes
 * that row's SKU to the listener.
 */
package com.melrilin.ui.custom_ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrilin.lib.R;
import com.melrilin.lib.billing.SkuDetails;

import java.util.ArrayList;

/**
 * Lists the licence products from billing, each with its title, description, price and a buy
 * button; buying closes the dialog and hands the product id to the listener. Close shuts it.
 */
public class LicenseProductDialog extends Dialog {

	/**
	 * Called after the dialog has closed; productId is the getSku() value of the row whose buy
	 * button was tapped.
	 */
	public interface EventListener {
		public void onItemPurchased(String productId);
	}

	public LicenseProductDialog(Context context, int theme) {
		super(context, theme);
	}

	@SuppressLint("InflateParams")
	public static class Builder {
		Context context;

		public Builder(Context context) {
			super();
			this.context = context;
		}

		/**
		 * products may be null and is then treated like an empty list. listener may be null, in
		 * which case a buy tap only closes the dialog. The returned dialog is not yet showing.
		 */
		public LicenseProductDialog create(ArrayList<SkuDetails> products, final EventListener listener) {
			final LicenseProductDialog dialog = new LicenseProductDialog(context, R.style.CustomDialog);
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated with no parent; addContentView then gives the layout wrap-content size in
			// the dialog window.
			View layout = inflater.inflate(R.layout.licensedlg_products, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// one row per product, as on the purchase screen
			LinearLayout listView = (LinearLayout) layout.findViewById(R.id.idLicenseDlgProducts);
			// A null list adds no rows, so the child count below stays 0 and the empty view
			// becomes visible.
			if (products != null) {
				for (final SkuDetails item : products) {
					// Passing listView with attachToRoot false gives the row its list layout
					// params without adding it. addView below adds it once its texts and button
					// are set.
					View row = inflater.inflate(R.layout.listview_purchase_item, listView, false);
					((TextView) row.findViewById(R.id.sectionlist_item_title)).setText(item.getTitle());
					((TextView) row.findViewById(R.id.sectionlist_item_caption)).setText(item.getDescription());
					((TextView) row.findViewById(R.id.item_price)).setText(
							context.getString(R.string.app_license_price_title) + ": " + item.getPrice());
					// Each listener captures its own item, so a tap reports that row's product and
					// no other.
					row.findViewById(R.id.idBtnBuy).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Dismissing before the callback means the listener runs with this
							// dialog already gone.
							dialog.dismiss();
							if (listener != null) {
								listener.onItemPurchased(item.getSku());
							}
						}
					});
					listView.addView(row);
				}
			}
			// an empty list says so
			layout.findViewById(R.id.idLicenseDlgEmpty).setVisibility(
					(listView.getChildCount() == 0) ? View.VISIBLE : View.GONE);

			// Close only dismisses the dialog and never calls the listener.
			layout.findViewById(R.id.idLicenseDlgCloseBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			return dialog;
		}
	}
}
