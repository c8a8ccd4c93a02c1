/*
 * A read-only offer description. It holds plan and promotion ids and subscription level as
 * strings, which all default to "", and a subscription flag that defaults to false. The string ids
 * match the parameters of the static Offer.generateSku(context, plan_id, promotion_id).
 */
package com.ixrovex.authentication.subscription.models;

public class OfferDetail {
	
	String plan_id = "";
	String promotion_id = "";
	String offer_name = "";
	String offer_desc = "";
	String subscription_level = "";
	String image = "";
	boolean is_subscription = false;
	
	public String getPlan_id() {
		return plan_id;
	}
	public String getPromotion_id() {
		return promotion_id;
	}
	public String getSubscription_level() {
		return subscription_level;
	}
	public String getImage() {
		return image;
	}
	public String getOffer_name() {
		return offer_name;
	}
	public String getOffer_description() {
		return offer_desc;
	}
	public boolean isSubscription(){
		return is_subscription;
	}

}
