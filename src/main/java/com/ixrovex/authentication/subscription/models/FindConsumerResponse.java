/*
 * Read-only result of a consumer lookup: master id, return code, message, consumer and providers.
 * returnCode is -1 until filled in. The provider list starts empty rather than null.
 */
package com.ixrovex.authentication.subscription.models;

import java.util.ArrayList;

public class FindConsumerResponse {
	
	String masterId = "";
	int returnCode = -1;
	SignOnConsumer consumer;
	String returnMsg = "";
	ArrayList<ConsumerProvider> providers;
	
	public FindConsumerResponse(){
		providers = new ArrayList<ConsumerProvider>();
	}
	
	public String getMasterId(){
		return masterId;
	}
	
	public int getReturnCode(){
		return returnCode;
	}
	
	public SignOnConsumer getConsumer(){
		return consumer;
	}
	
	public String getReturnMsg(){
		return returnMsg;
	}
	
	public ArrayList<ConsumerProvider> getProviders(){
		return providers;
	}
	
}
