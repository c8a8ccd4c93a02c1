/*
 * An access rule: name, type string, enum ruleType, limit, message number, subscription levels,
 * URL pattern, a flag for showing subscription links, and a continue flag. The no-arg constructor
 * sets defaults (FREE, empty strings and list, zeros and false), so a freshly built rule has no
 * null fields.
 */
package com.ixrovex.authentication.subscription.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Rule {

	public static enum Type{
		FREE,
		REGISTER,
		PREMIUM;
	}
	
	ArrayList<String> subscriptionLevels;
	String name;
	/**
	 * The raw type string and ruleType are independent; setting one does not update the other.
	 */
	String type;
	Type ruleType;
	int limit;
	int message;
    boolean show_subscription_links;
    String urlPattern;
    /**
     * "continue" is a Java keyword, so the JSON key is mapped to doContinue.
     */
    @SerializedName("continue")
    Boolean doContinue;

    public Rule(){
        subscriptionLevels = new ArrayList<String>();
        name = "";
        type = "";
        ruleType = Type.FREE;
        limit = 0;
        message = 0;
        show_subscription_links = false;
        urlPattern = "";
        doContinue = false;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public Type getRuleType() {
        return ruleType;
    }
    public void setRuleType(Type ruleType){
        this.ruleType = ruleType;
    }
    public int getLimit() {
        return limit;
    }
    public void setLimit(int limit){
        this.limit = limit;
    }
    public int getMessage() {
        return message;
    }
    public void setMessage(int message) {
        this.message = message;
    }
    public ArrayList<String> getSubscriptionLevels() {
        return subscriptionLevels;
    }
    public void setSubscriptionLevels(ArrayList<String> subscriptionLevels) {
        // The list is stored by reference, so later changes the caller makes to it show through
        // getSubscriptionLevels().
        this.subscriptionLevels = subscriptionLevels;
    }

    public boolean isShow_subscription_links() {
        return show_subscription_links;
    }

    public void setShow_subscription_links(boolean show_subscription_links){
        this.show_subscription_links = show_subscription_links;
    }

    public String getUrlPattern() {
        return urlPattern;
    }

    public void setUrlPattern(String urlPattern) {
        this.urlPattern = urlPattern;
    }

    public Boolean getContinue() {
        return doContinue;
    }

    public void setContinue(Boolean doContinue) {
        this.doContinue = doContinue;
    }
}
