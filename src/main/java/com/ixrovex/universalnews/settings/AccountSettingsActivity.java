/*
 * Hosts AccountSettingsFragment and acts as the in-app billing callback target. An IabHelper
 * arrives through onIabHelperInitialized and is kept in a field. onActivityResult forwards results
 * for IAB_REQUEST_CODE to that helper, and onDestroy disposes of it. A purchase result is only
 * forwarded if the helper was delivered before the result comes back; otherwise the result is just
 * logged.
 */
package com.ixrovex.universalnews.settings;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import com.RedEye_CTA.R;
import com.adobe.mobile.Config;
import com.ensighten.Ensighten;
import com.ixrovex.authentication.inapppurchases.IabHelperCallbacks;
import com.ixrovex.subscription.util.IabHelper;
import com.ixrovex.universalnews.BaseActivity;

public class AccountSettingsActivity extends BaseActivity implements IabHelperCallbacks {

    String TAG = "TOMMO";
    /**
     * The request code onActivityResult matches before it hands a result to the billing helper.
     */
    public static final int IAB_REQUEST_CODE = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is replaced on every create, so a recreated activity gets a new settings
        // fragment.
        getFragmentManager().beginTransaction().replace(R.id.details_container, new AccountSettingsFragment()).commit();

    }

    @Override
    protected int getLayoutResource() {
        Ensighten.evaluateEvent(this, "getLayoutResource", null);
        return R.layout.account_settings;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Ensighten.evaluateEvent(this, "onCreateOptionsMenu", new Object[]{menu});
        // The logo is hidden and the back-arrow listener set whenever the options menu is built,
        // so both follow the toolbar state BaseActivity creates.
        hideToolbarLogo();
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Ensighten.evaluateEvent(this, "onClick", new Object[]{v});
                finish();
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        Config.collectLifecycleData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dispose can throw IabAsyncInProgressException while a billing operation is still
        // running. It is printed and the field is cleared anyway, so no later callback reaches a
        // disposed helper through this activity.
        if (iabHelper != null) {
            try {
                iabHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
            iabHelper = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Ensighten.evaluateEvent(this, "onConfigurationChanged", new Object[]{newConfig});
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Null until onIabHelperInitialized delivers a helper. onActivityResult and onDestroy both
     * read it and check it for null.
     */
    IabHelper iabHelper = null;

    @Override
    public void onIabHelperInitialized(IabHelper iabHelper) {
        Ensighten.evaluateEvent(this, "onIabHelperInitialized", new Object[]{iabHelper});
        this.iabHelper = iabHelper;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only IAB_REQUEST_CODE is acted on. Any other code has already gone to super and then
        // falls into the empty default.
        switch (requestCode) {
            case IAB_REQUEST_CODE:
                Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
                // IAB will handle the validation.
                if (iabHelper != null) {
                    // A true return means the helper consumed the purchase result, so it is only
                    // logged.
                    if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
                        super.onActivityResult(requestCode, resultCode, data);
                    } else
                        Log.d(TAG, "onActivityResult handled by IABUtil.");
                }
                break;
            default:

        }
    }

}
