package com.ixrovex.subscription.util;

import android.content.Context;

import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.authentication.subscription.models.OfferDetail;
import com.ixrovex.authentication.subscription.models.Subscription;
import com.ixrovex.tracking.SubscriptionStateGeneratorInterface;

/**
 * Generates our custom string for subscription state.
 * ss_status|ss_type|  + <start_date>
 * | <expiry_date>| <trial|promo>
 */
public class SubscriptionStateGenerator implements SubscriptionStateGeneratorInterface {

    /**
     * Creates the current subscription state string using the AuthManager's info
     * @param context can be application context.
     * @return the subscription state.
     */
    @Override
    public String getSubscriptionState(Context context) {

        // Output always has five pipe-separated fields. With no matching offer it reads
        // "Non-subscriber||||".
        final String subStatus;
        if (AuthManager.Instance.isSubscribed()) {
            subStatus = "Subscriber";
        } else {
            subStatus = "Non-subscriber";
        }
        final String subType = getSubscriptionType();

        // Start and end dates are left empty.
        final String startDate = "";
        // These stay empty, so the last three fields are always blank.
        final String endDate = "";

        // Free trial or promo info is left empty.
        final String freeTrialOrPromo = "";

        return String.format("%s|%s|%s|%s|%s", subStatus, subType, startDate, endDate, freeTrialOrPromo);

    }

    private String getSubscriptionType() {
        String offerName = "";

        // The break leaves only the inner loop. If several levels match offers, the offer for the
        // last matching level wins.
        Subscription userSubs = AuthManager.Instance.getSubscription();
        OfferDetail activeOffer = null;
        for (String level : userSubs.getSubscriptionLevels()) {
            for (OfferDetail offerDetail : AuthManager.Instance.getOfferDetails()) {
                if (offerDetail.getSubscription_level().equals(level)) {
                    activeOffer = offerDetail;
                    break;
                }
            }
        }

        if (activeOffer != null) {
            offerName = activeOffer.getOffer_name();
        }
        // Returns "" when no subscription level matches any offer.
        return offerName;
    }
}
