package com.cyvarix.next.re;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Await;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    @Test
    public void theStoresInstallReferrerReachesAnalytics() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=store&utm_medium=banner&utm_campaign=spring"));
        // The Adobe library keeps the campaign for the next lifecycle hit.
        Await.until(() -> app.getSharedPreferences("APP_MEASUREMENT_CACHE", Context.MODE_PRIVATE)
                .getString("ADMS_Referrer_ContextData_Json_String", "").contains("\"a.referrer.campaign.name\":\"spring\""));
    }
}
