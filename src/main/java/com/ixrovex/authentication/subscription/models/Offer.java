/*
 * A purchasable offer with plan, product and promotion ids, name, text, price, image, recurring
 * flag and a Type. setType and getStringType convert between the strings "subs", "inapp" and
 * "viewAd" and the enum. isValid() requires a known type plus non-empty name, price and text. Both
 * generateSku methods build a store SKU by joining the plan id, the promotion id and the
 * offer_suffix string resource.
 */
package com.ixrovex.authentication.subscription.models;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixrovex.authentication.R;

public class Offer {

	public static enum Type{
		None,
		Subscription,
		InApp,
		ViewAd,
	}
	
	int plan_id = 0;
	int product_id = 0;
    int promotion_id = 0;
	int subscription_level = 0;
	String offer_name;
	String offer_price;
	String offer_text;
	/**
	 * Gson fills this field from the JSON key is_ez_pay_offer.
	 */
	@SerializedName("is_ez_pay_offer")
	boolean isRecurringPayment;
	String image = "";
	/**
	 * Stays None until setType() is called, and isValid() returns false while it is None.
	 */
	Type type = Type.None;
	
	public int getPlan_id() {
		return plan_id;
	}

    public void setPlan_id(int planId) {
        this.plan_id = planId;
    }

    public int getProduct_id() {
		return product_id;
	}

    public int getPromotion_id() {
        return promotion_id;
    }

    public void setPromotion_id(int promotionId) {
        this.promotion_id = promotionId;
    }

	public String getName() {
		return offer_name;
	}

    public void setName(String offerName) {
        this.offer_name = offerName;
    }

	public String getText() {
		return offer_text;
	}

    public void setText(String offerText) {
        this.offer_text = offerText;
    }

    public void setPrice(String offerPrice) {
        this.offer_price = offerPrice;
    }

	public String getPrice() {
		return offer_price;
	}

	public int getSubscription_level() {
		return subscription_level;
	}

	public Type getType() {
		return type;
	}

	public void setType(String strType) {
		// Matching ignores case, so "SUBS" gives Subscription, and an unknown string such as
		// "promo" gives None. strType must be non-null.
		if(strType.equalsIgnoreCase("subs"))
			type = Type.Subscription;
		else if (strType.equalsIgnoreCase("inapp"))
			type = Type.InApp;
		else if (strType.equalsIgnoreCase("viewAd"))
			type = Type.ViewAd;
		else
			type = Type.None;
	}
    
    public String getStringType() {
        String stype = "";
		// None maps to "subs", so setType("promo") followed by getStringType() returns "subs" and
		// not the original string.
		switch (type) {
			case Subscription:
				stype = "subs";
				break;
			case InApp:
				stype = "inapp";
				break;
			case ViewAd:
				stype = "viewAd";
				break;
			default:
				stype = "subs";
				break;
		}
		return stype;
	}

	public boolean isRecurringPayment() {
		return isRecurringPayment;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
	
	/**
	 * @return true if offer is valid, false if offer has invalid values
	 */
	public boolean isValid(){
		// All four checks run; any one of them failing makes the result false.
		boolean isValid = true;
		if(type == Type.None){
			isValid = false;
		}
		if(TextUtils.isEmpty(offer_name)){
			isValid = false;
		}
		if(TextUtils.isEmpty(offer_price)){
			isValid = false;
		}
		if(TextUtils.isEmpty(offer_text)){
			isValid = false;
		}
		return isValid;
	}

    public String generateSku(Context context) {
        String offerSuffix = context.getResources().getString(R.string.offer_suffix);
        // The parts are joined with no separator: plan 12, promotion 3 and a suffix "_s" give
        // "123_s". Unset ids contribute "0" each.
        return String.valueOf(plan_id) + String.valueOf(promotion_id) + offerSuffix;
    }

    /**
     * Generates and returns the SKU of an offer given the plan_id (String) and promotion_id (String)
     */
	public static String generateSku(Context context, String plan_id, String promotion_id) {
        String sku = "";
        // Returns "" if either id is null or empty, instead of building a partial SKU.
        if(!TextUtils.isEmpty(plan_id) && !TextUtils.isEmpty(promotion_id)){
            String offerSuffix = context.getResources().getString(R.string.offer_suffix);
            sku = plan_id + promotion_id + offerSuffix;
        }
        
        return sku;
    }
}
