/*
 * Mutable subscription state: an id, lists of subscription codes and levels, and an expiration
 * date. init() sets the defaults ("" id, new empty lists, expiration -1), and both the constructor
 * and clear() call it. Because of that, clear() installs new lists instead of emptying the old
 * ones, so lists a caller obtained earlier keep their contents.
 */
package com.ixrovex.authentication.subscription.models;

import java.util.ArrayList;

public class Subscription {
	private String ssorId;
	private ArrayList<String> subscriptionCodes;
	private ArrayList<String> subscriptionLevels;
	/**
	 * Boxed Long, so setExpirationDate(null) is accepted and the getter can then return null.
	 */
	private Long expirationDate;

	public Subscription() {
		init();
	}
	
	public void clear(){
		init();
	}
	
	public void init(){
		ssorId = "";
		subscriptionCodes = new ArrayList<String>();
		subscriptionLevels = new ArrayList<String>();
		// -1 is the value set by a reset, used when no date has been set.
		expirationDate = (long) -1;
	}

	public String getSsorId() {
		return ssorId;
	}

	public void setSsorId(String ssorId) {
		this.ssorId = ssorId;
	}

	public ArrayList<String> getSubscriptionCodes() {
		return subscriptionCodes;
	}

	public void setSubscriptionCodes(ArrayList<String> subscriptionCodes) {
		// The list is stored by reference, so the caller's later changes show through the getter.
		this.subscriptionCodes = subscriptionCodes;
	}

	public ArrayList<String> getSubscriptionLevels() {
		return subscriptionLevels;
	}

	public void setSubscriptionLevels(ArrayList<String> subscriptionLevels) {
		this.subscriptionLevels = subscriptionLevels;
	}

	public Long getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Long expirationDate) {
		this.expirationDate = expirationDate;
	}
}
