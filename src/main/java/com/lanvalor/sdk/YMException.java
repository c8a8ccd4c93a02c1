/*
 * Unchecked exception for SDK errors. It can be built from a message, from a cause, or from an
 * ErrorCode that describeError turns into a fixed message.
 */
package com.lanvalor.sdk;

/**
 * Exception raised by the YM SDK. Display errors are reported through
 * {@link YMPlacementListener#adDisplayFailed(YMException)}.
 */
public class YMException extends RuntimeException {

    public enum ErrorCode {
        NETWORK_ERROR,
        INVALID_REQUEST,
        INTERNAL_ERROR
    }

    public YMException(ErrorCode errorCode) {
        // Delegates to the String constructor, so only the description is kept and the ErrorCode
        // itself is not stored.
        this(describeError(errorCode));
    }

    public YMException(String description) {
        super(description);
    }

    public YMException(Throwable e) {
        super(e);
    }

    private static String describeError(ErrorCode errorCode) {
        // The generic text survives only for an enum value without a case; a null errorCode throws
        // NullPointerException at the switch.
        String errorDescription = "An undefined error occurred";

        switch (errorCode) {
            case NETWORK_ERROR:
                errorDescription = "A network error occurred";
                break;
            case INVALID_REQUEST:
                errorDescription = "Ad request was invalid";
                break;
            case INTERNAL_ERROR:
                errorDescription = "An internal error occurred";
                break;

        }

        return errorDescription;
    }

}
