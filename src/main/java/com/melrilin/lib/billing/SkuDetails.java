package com.melrilin.lib.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the billing service lists them, parsed from its JSON (productId, type,
 * price, title, description).
 */
public class SkuDetails {
	private String mSku;
	private String mPrice;
	private String mTitle;
	private String mDescription;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		mSku = o.getString("productId");
		mPrice = o.optString("price");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}
}
