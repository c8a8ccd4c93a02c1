package com.syrodex.sdk;

/**
 * @exclude This is a public class and cannot be hidden from publisher
 * This is not exposed under package documentation
 * need {@link RFMException} class for public api {@link RFMAdView#showCachedAd()} 
 * 
 * The RFMException class will be used when controller tries to access Rep Methods
 * whose functionality cannot be exposed for the requested ad 
 *
 */
public class RFMException extends Exception{

	//Error code and message for APIs not applicable to the requested ad
	protected static int NOT_APPLICABLE_CODE = 101;
	/**
	 * showCachedAd throws with this message and code 101 for ads not requested as cacheable.
	 */
	protected static String NOT_APPLICABLE_MESSAGE = "Api Not Applicable for requested Ad";

	//Variable  to hold combined error message
	private String errorMessage=null;
	/**
	 * -1 remains when the no-argument constructor is used. errorMessage then also stays null, so
	 * toString and getMessage return null.
	 */
	private int exceptionCode=-1;

	protected RFMException() {
		super();
	}

	protected RFMException(String message, int errorcode) {
		super(message);
		this.errorMessage = message;
		this.exceptionCode = errorcode;
	}

	@Override
	public String toString() {
		return (this.errorMessage);
	}

	@Override
	public String getMessage() {
		return (this.errorMessage);
	}

	public int getExceptionCode() {
		return (this.exceptionCode);
	}

}
