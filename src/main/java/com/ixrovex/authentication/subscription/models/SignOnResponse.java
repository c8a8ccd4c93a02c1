/*
 * Result of a sign-on: master ids, login token, return code, authed and verified flags, messages
 * and consumer. encryptedMasterId and consumer have no default and can be null. loginToken,
 * verified and errMsg have no getters in this class.
 */
package com.ixrovex.authentication.subscription.models;

public class SignOnResponse {
	
	String masterId = "";
	String encryptedMasterId;
	String loginToken = "";
	int returnCode = 0;
	boolean authed = false;
	String returnMsg = "";
	boolean verified = false;
	String errMsg = "";
	SignOnConsumer consumer;
	
	/**
	 * The constructor repeats the initializer values and leaves the defaults unchanged.
	 */
	public SignOnResponse() {
		masterId = "";
		loginToken = "";
		returnCode = 0;
		authed = false;
		returnMsg = "";
		verified = false;
		errMsg = "";
	}
	
	public String getMasterId(){
		return masterId;
	}
	
	public String getEncryptedMasterId() {
		return encryptedMasterId;
	}
	
	public int getReturnCode() {
		return returnCode;
	}
	
	public boolean isAuthed() {
		return authed;
	}
	
	public SignOnConsumer getConsumer() {
		return consumer;
	}
	
	public String getReturnMsg() {
		return returnMsg;
	}
	
}
