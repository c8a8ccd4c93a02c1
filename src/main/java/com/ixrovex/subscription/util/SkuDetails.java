package com.ixrovex.subscription.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store lists it: its item type ("inapp" or "subs") and its price formatted by
 * the store, e.g. "$4.99".
 */
public class SkuDetails {
    private final String mItemType;
    private final String mSku;
    private final String mPrice;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mItemType;
    }

    public String getPrice() {
        return mPrice;
    }
}
