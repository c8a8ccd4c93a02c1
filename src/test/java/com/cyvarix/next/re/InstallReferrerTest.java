package com.cyvarix.next.re;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import standin.Await;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    @Test
    public void theStoresInstallReferrerReachesAnalytics() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric keeps the library's static fields from test to test: its preferences are
        // taken afresh from this test's application, as in a new process.
        Field prefs = Class.forName("com.adobe.mobile.StaticMethods").getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=store&utm_medium=banner&utm_campaign=spring"));
        // The Adobe library keeps the campaign for the next lifecycle hit.
        Await.until(() -> app.getSharedPreferences("APP_MEASUREMENT_CACHE", Context.MODE_PRIVATE)
                .getString("ADMS_Referrer_ContextData_Json_String", "").contains("\"a.referrer.campaign.name\":\"spring\""));
    }
}
