/*
 * A read-only record of one sign-on provider linked to a consumer. Its package-private fields are
 * filled from outside the class. The string fields start empty, so their getters return "" rather
 * than null when unset.
 */
package com.ixrovex.authentication.subscription.models;

public class ConsumerProvider {
	
	String dateCreated = "";
	String dateLastLoggedIn = "";
	String dateLastModified = "";
	String email = "";
	String id = "";
	String identifier = "";
	String providerName = "";
	String salt = "";
	String status = "";
	String xml = "";
	/**
	 * Has no default, so getConsumer() returns null until the field is assigned.
	 */
	SignOnConsumer consumer;
	
	public SignOnConsumer getConsumer(){
		return consumer;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public String getDateLastLoggedIn() {
		return dateLastLoggedIn;
	}

	public String getDateLastModified() {
		return dateLastModified;
	}

	public String getEmail() {
		return email;
	}

	public String getId() {
		return id;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getProviderName() {
		return providerName;
	}

	public String getSalt() {
		return salt;
	}

	public String getStatus() {
		return status;
	}

	public String getXml() {
		return xml;
	}
	

}
