/*
 * Holds string-keyed messages, rules and offer details, and all three start empty.
 */
package com.ixrovex.authentication.subscription.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProductRules {

	Map<String, Message> messages = new HashMap<>();
	ArrayList<Rule> rules = new ArrayList<>();
	ArrayList<OfferDetail> offerDetails = new ArrayList<>();

	public Map<String, Message> getMessages() {
		return messages;
	}

	public ArrayList<Rule> getRules() {
		return rules;
	}

	public static boolean isValid(ProductRules productRules){
		// Null-safe check: true only for a non-null instance with at least one rule. Messages and
		// offer details are not checked.
		return productRules != null && productRules.getRules() != null && productRules.getRules().size() > 0;
	}
}
