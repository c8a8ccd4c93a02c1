package com.ixrovex.subscription.util;

import android.content.Context;
import android.content.Intent;

import com.ixrovex.authentication.R;

/**
 * Utility class containing the names of notification
 * that will be sent to the rest of the app
 * via an intent message.
 */
public class AnswersNotification {

    /**
     * Extra keys that receivers read back from the login and purchase broadcasts; senders and
     * receivers must use these same constants.
     */
    public static final String LOGIN_SUCCESS = "login_success";
    public static final String LOGIN_METHOD = "login_method";
    public static final String PURCHASE_PRICE = "purchase_price";
    public static final String PURCHASE_CURRENCY = "purchase_currency";
    public static final String PURCHASE_ITEM_TYPE = "purchase_item_type";
    public static final String PURCHASE_NAME = "purchase_name";
    public static final String PURCHASE_ITEM_ID = "purchase_item_id";
    public static final String PURCHASE_SUCCESS = "purchase_success";
    public static final String LOGIN_PROVIDER = "login_provider";

    /**
     * Sends an intent broadcast which can be used by other
     * components within the app
     * @param context The Context in which the receiver is running.
     * @param loginMethod The login method
     * @param loginSuccess If the login was successful or not
     * @param idpProvider The provider if the login method was SSO
     */
    public static void sendLoginNotifyIntent(Context context, String loginMethod,
                                             boolean loginSuccess, String idpProvider){
        // The action is built per package, so receivers must match it using getLoginIntent rather
        // than a fixed string.
        final Intent broadcast = new Intent(getLoginIntent(context));
        broadcast.putExtra(LOGIN_METHOD, loginMethod);
        broadcast.putExtra(LOGIN_SUCCESS, loginSuccess);

        // The provider extra is added only for SSO logins; receivers must allow for it being
        // absent.
        if(idpProvider != null) {
            broadcast.putExtra(LOGIN_PROVIDER, getProviderStringFromId(idpProvider));
        }

        context.sendBroadcast(broadcast);
    }

    /**
     * Sends an intent broadcast which can be used by other
     * components within the app
     * @param context The Context in which the receiver is running.
     * @param price price of the purchase
     * @param currency the currency in which the price was provided
     * @param itemType desc of the item type purchased
     * @param name human readable name of the purchase
     * @param itemId id of the purchase
     * @param success if the purchase was successful
     */
    public static void sendPurchaseNotifyIntent(Context context,
                                                String price,
                                                String currency,
                                                String itemType,
                                                String name,
                                                String itemId,
                                                boolean success
    ) {
        // Every purchase extra is put even when its value is null, so receivers should check each
        // one.
        final Intent broadcast = new Intent(getPurchaseIntent(context));
        broadcast.putExtra(PURCHASE_PRICE, price);
        broadcast.putExtra(PURCHASE_CURRENCY, currency);
        broadcast.putExtra(PURCHASE_ITEM_TYPE, itemType);
        broadcast.putExtra(PURCHASE_NAME, name);
        broadcast.putExtra(PURCHASE_ITEM_ID, itemId);
        broadcast.putExtra(PURCHASE_SUCCESS, success);

        context.sendBroadcast(broadcast);
    }

    /**
     * Returns the login intent
     * @param context can be application context.
     * @return the login intent
     */
    public static String getLoginIntent(Context context) {
        // The action is the package name followed by a resource suffix. This keeps it distinct
        // between apps that share this library.
        return context.getApplicationContext().getPackageName() + context.getResources().getString(R.string.login_intent);
    }

    /**
     * Returns the purchase intent
     * @param context can be application context.
     * @return the purchase intent
     */
    public static String getPurchaseIntent(Context context) {
        return context.getApplicationContext().getPackageName() + context.getResources().getString(R.string.purchase_intent);
    }

    private static String getProviderStringFromId(String IdpProvider){
        String provider;

        // Ids "5", "2" and "7" map to named providers. Any other non-null id is reported as
        // "Google".
        switch (IdpProvider){
            case "5":
                provider = "Facebook";
                break;
            case "2":
                provider = "Google";
                break;
            case "7":
                provider = "Twitter";
                break;
            default:
                provider = "Google";
                break;
        }

        return provider;
    }
}
