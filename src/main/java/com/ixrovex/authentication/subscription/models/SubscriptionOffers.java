/*
 * Holds a success flag and the list of Offer entries that DSSCallHelper.fetchOffers fills from
 * JSON through Gson. containsOffer treats two offers as the same when their generated SKUs are
 * equal, and toString flattens everything into one log line.
 */
package com.ixrovex.authentication.subscription.models;

import android.content.Context;

import java.util.ArrayList;

public class SubscriptionOffers
{


    boolean success = false;

    public boolean isSuccess()
    {
        return success;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }


    ArrayList<Offer> offers = new ArrayList<Offer>();

    public ArrayList<Offer> getOffers()
    {
        return offers;
    }

    public void setOffers(ArrayList<Offer> offers)
    {
        // A null argument is ignored and the current list is kept.
        if (offers != null)
        {
            this.offers = offers;
        }
    }


    public boolean containsOffer(Context ctxt, Offer newOffer){
 
        // Both SKUs are generated with the same Context for each comparison; an empty list returns
        // false.
        for(Offer offer : offers){
            
            if( offer.generateSku(ctxt).equals(newOffer.generateSku(ctxt))){
                return true;
            }
            
        }

        return false;
    }

    @Override
    public String toString()
    {
        String ret = "";

        ret += "Success: " + success;
        ret += ", offerCnt: " + offers.size();
        for (Offer offer : offers)
        {
            ret += ", offerName: " + offer.getName();
            ret += ", offerText: " + offer.getText();
            ret += ", offerPrice: " + offer.getPrice();
        }

        return ret;
    }

}
