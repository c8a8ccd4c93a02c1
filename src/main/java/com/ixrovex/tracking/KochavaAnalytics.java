package com.ixrovex.tracking;

import android.content.Context;

import com.kochava.android.tracker.Feature;

import java.util.HashMap;
import java.util.Map;

/**
 * This class manages and operates Kochava tracking calls.
 */
public class KochavaAnalytics {

    /**
     * Holder idiom: INSTANCE is created on first call to getSingleInstance, with class loading
     * making it happen once.
     */
    private static class SingletonHolder{
        private static final KochavaAnalytics INSTANCE = new KochavaAnalytics();
    }

    public static KochavaAnalytics getSingleInstance(){
        return SingletonHolder.INSTANCE;
    }

    //Private constructor
    private KochavaAnalytics(){}

    private Feature kTracker;

    /**
     * This method initializes Kochava
     * @param context ApplicationContext
     */
    public void init(Context context){

        // Put any application configurable values in the data map.
        HashMap<String, Object> datamap = new HashMap<>();

        // Required to identify the application to our server.
        datamap.put("kochava_app_id", context.getResources().getString(R.string.kochava_app_id));

        // This determines if we should ask this device for attribution information.
        datamap.put("request_attribution", true);

        // Each call to init replaces any earlier tracker. Debug output is switched off right after
        // creation.
        kTracker = new Feature(context, datamap);
        Feature.enableDebug(false);
    }

    /**
     * This method associate the device GUID with your customer identifier.
     * @param map Map
     */
    public void linkIdentity(Map<String,String> map){
        // Calling any tracking method before init throws NullPointerException rather than silently
        // dropping the call.
        if(kTracker == null) {
            throw new NullPointerException(":: kTracker is null inside 'linkIdentity()' - you must init Kochava prior tracking.");
        }else {
            kTracker.linkIdentity(map);
        }
    }

    public void trackRegistrationEvent(Context context, String email){
        if(kTracker == null){
            throw new NullPointerException(":: kTracker is null inside 'trackRegistration()' - you must init Kochava prior tracking.");
        }
        // The event name comes from resources. The email is sent as the event data.
        kTracker.event(context.getResources().getString(R.string.kochava_event_registration),email);
    }

    public void trackInAppPurchaseEvent(Context context, String purchaseInfo){
        if(kTracker == null){
            throw new NullPointerException(":: kTracker is null inside 'trackInAppPurchaseEvent()' - you must init Kochava prior tracking.");
        }
        kTracker.event(context.getResources().getString(R.string.kochava_event_in_app_purchase),purchaseInfo);
    }
}
