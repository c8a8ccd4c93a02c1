/*
 * Profile data for a signed-on consumer: dates, names, contact details, flags, ids, a string-keyed
 * message map, a return code and a provider name. Most fields default to "", false or -1.
 * providerName has no default and stays null until setProviderName() is called. encryptedMasterId
 * and providerName are the only fields with setters; the others are read-only here.
 */
package com.ixrovex.authentication.subscription.models;

import java.util.HashMap;
import java.util.Map;

public class SignOnConsumer {
	
	String dateCreated = "";
	String dateLastLoggedIn = "";
	String dateLastModified = "";
	String dateOfBirth = "";
	boolean dbRecordCreatedByAuthHandler = false;
	String displayName = "";
	String fullName = "";
	String gender = "";
	/**
	 * hasTos and tos are separate fields with separate getters, and both default to false.
	 */
	boolean hasTos = false;
	/**
	 * id and returnCode both start at -1 until filled in.
	 */
	int id = -1;
	boolean isImported = false;
	boolean isOptedOut = false;
	String masterId = "";
	String encryptedMasterId = "";
	/**
	 * Starts as an empty map, so getMessages() never returns null unless the field is replaced.
	 */
	Map<String, Message> messages = new HashMap<String, Message>();
	String originalProductCode = "";
	String preferredEmail = "";
	String preferredUserName = "";
	String providerName;
	String status = "";
	
	int returnCode = -1;
	String consumerId = "";
	String country = "";

	
	String email = "";
	String firstName = "";
	String lastName = "";
	/**
	 * optout defaults to true while isOptedOut defaults to false; the two fields are independent
	 * and read through different getters.
	 */
	boolean optout = true;
	String productCode = "";
	boolean tos = false;
	String userName = "";
	String zipCode = "";
	
	/**
	 * The constructor assigns the same values the field initializers already set, so it changes
	 * none of the defaults.
	 */
	public SignOnConsumer() {
		this.status = "";
		this.tos = false;
		this.userName = "";
		this.zipCode = "";
	}
	
    public void setEncryptedMasterId(String encryptedMasterId) {
        this.encryptedMasterId = encryptedMasterId;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

	public String getEncryptedMasterId() {
		return encryptedMasterId;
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

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public boolean isDbRecordCreatedByAuthHandler() {
		return dbRecordCreatedByAuthHandler;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getFullName() {
		return fullName;
	}

	public String getGender() {
		return gender;
	}

	public boolean isHasTos() {
		return hasTos;
	}

	public int getId() {
		return id;
	}

	public boolean isImported() {
		return isImported;
	}

	public boolean isOptedOut() {
		return isOptedOut;
	}

	public String getMasterId() {
		return masterId;
	}

	public Map<String, Message> getMessages() {
		return messages;
	}

	public String getOriginalProductCode() {
		return originalProductCode;
	}

	public String getPreferredEmail() {
		return preferredEmail;
	}

	public String getPreferredUserName() {
		return preferredUserName;
	}

	public String getStatus() {
		return status;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public String getConsumerId() {
		return consumerId;
	}

	public String getCountry() {
		return country;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public boolean isOptout() {
		return optout;
	}

	public String getProductCode() {
		return productCode;
	}

	public boolean isTos() {
		return tos;
	}

	public String getUserName() {
		return userName;
	}

	public String getZipCode() {
		return zipCode;
	}

	public String getProviderName() {
		return providerName;
	}
	
}
