/*
 * Queues callbacks that should run once the network is connected and runs them from a receiver for
 * connectivity changes. getInstance appends a callback, optionally clearing older ones. On the
 * first call after creation or after unregisterReceiver, it also registers the receiver through
 * the application context. All state is static, so every caller shares one queue and one receiver.
 * Callbacks run in queue order on the thread that delivers the broadcast and are removed as they
 * run.
 */
package com.ixrovex.universalnews.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ensighten.Ensighten;

import java.util.LinkedList;

public class ConnectivityChangeRetryManager {

     public interface ConnectivityChangeCallback {
         /**
          * The actual task we want to perform once network is back.
          */
         public void doCallback();
     }



    private static ChangeReceiver mChangeReceiver;
    private static LinkedList<ConnectivityChangeCallback> mCallbacks;
    private static ConnectivityChangeRetryManager mInstance = null;
    /**
     * Application context, assigned before setupChangeReciever runs because registration goes
     * through it; holding it rather than an Activity keeps no Activity alive.
     */
    private static Context mContext;


    private ConnectivityChangeRetryManager(Context context) {
        mCallbacks = new LinkedList<>();
    }

    public static ConnectivityChangeRetryManager getInstance(Context context,
                                                  ConnectivityChangeCallback callback, boolean clearTasks) {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.util.ConnectivityChangeRetryManager", "getInstance", new Object[]{context, callback, new Boolean(clearTasks)});

        // A null context is tolerated here only when an instance already exists, since creation
        // below dereferences it.
        if (context !=null && context.getApplicationContext() !=null) {
            mContext = context.getApplicationContext();
        }
        if (mInstance == null) {
            mInstance = new ConnectivityChangeRetryManager(context.getApplicationContext());
            setupChangeReciever();
        }

        //when no previous tasks are needed to run when network comes back on
        if (clearTasks) {
            mCallbacks.clear();
        }

        // Added at the tail and taken from the head, so callbacks run first in, first out.
        mCallbacks.addLast(callback);

        return mInstance;
    }

    private static void setupChangeReciever() {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.util.ConnectivityChangeRetryManager", "setupChangeReciever", null);

        mChangeReceiver = mInstance.new ChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mChangeReceiver, filter);
    }

    /**
     * Clearing mInstance makes the next getInstance build a new queue and register the receiver
     * again.
     */
    public void unregisterReceiver() {
        Ensighten.evaluateEvent(this, "unregisterReceiver", null);

        mContext.unregisterReceiver(mChangeReceiver);
        mInstance = null;
        mCallbacks.clear();
    }

    private void runCallbacks() {
        Ensighten.evaluateEvent(this, "runCallbacks", null);

        // Each callback is removed before it runs and its exceptions are only printed, so one
        // failing task neither stops the rest nor runs again.
        while (!mCallbacks.isEmpty()) {
            ConnectivityChangeCallback task = getNextTask();
            try {
                task.doCallback();
            } catch(Throwable t) { t.printStackTrace(); }
        }
    }

    private ConnectivityChangeCallback  getNextTask() {
        Ensighten.evaluateEvent(this, "getNextTask", null);

        // Removes the head while holding the list's lock; if the list is empty, it first waits on
        // that lock.
        synchronized (mCallbacks) {
            if (mCallbacks.isEmpty()) {
                try {
                    mCallbacks.wait();
                } catch (InterruptedException e) {}
            }
            return mCallbacks.removeFirst();
        }
    }

    class ChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Ensighten.evaluateEvent(this, "onReceive", new Object[]{context, intent});

            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // getNetworkInfo for the mobile type can be null on devices without mobile support,
            // hence the null check below.
            NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Only a connected network triggers a run. When both are connected, the second run
            // finds the queue already drained.
            if ( activeNetInfo != null && activeNetInfo.isConnected() ) {
                runCallbacks();
            }
            if(mobNetInfo != null && mobNetInfo.isConnected() ){
                runCallbacks();
            }
        }
    };
}
