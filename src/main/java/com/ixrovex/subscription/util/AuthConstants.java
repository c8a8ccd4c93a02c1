package com.ixrovex.subscription.util;

/**
 * Holds string refs for authentication
 */
public class AuthConstants {
    /**
     * Name of the preferences file that holds the keys below.
     */
    public final static String PREFERENCES_FILE = "secure_preferences";
    public final static String PREFERENCES_LAST_SSO_PROVIDER = "last_sso_provider";
}
