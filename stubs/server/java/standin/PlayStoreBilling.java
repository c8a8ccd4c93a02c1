// Stand-in for the Play Store's in-app billing service (IInAppBillingService, API version 3). It
// answers unpaid: billing is available, the store lists no products for this app, the user owns
// nothing, and asking to buy ends at once with "item unavailable" (response 4), so no purchase is
// ever made. install() makes it the service that the app's IabHelper finds and binds under
// Robolectric (the action com.android.vending.billing.InAppBillingService.BIND in package
// com.android.vending); tests and the start runner call it after the application is created.
package standin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.ixrovex.subscription.util.IInAppBillingService;
import com.ixrovex.subscription.util.IabHelper;

import org.robolectric.Shadows;

import java.util.ArrayList;

public class PlayStoreBilling extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;

    /** Registers the stand-in store as the billing service of the running application. */
    public static void install(Context context) {
        Intent bind = new Intent(IabHelper.BIND_ACTION).setPackage(IabHelper.VENDING_PACKAGE);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = IabHelper.VENDING_PACKAGE;
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        Shadows.shadowOf(context.getPackageManager()).addResolveInfoForIntent(bind, info);
        Shadows.shadowOf((Application) context.getApplicationContext()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), new PlayStoreBilling());
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        boolean known = IabHelper.ITEM_TYPE_INAPP.equals(type) || IabHelper.ITEM_TYPE_SUBS.equals(type);
        return apiVersion >= 3 && known ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = response(RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return response(RESULT_ITEM_UNAVAILABLE);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = response(RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return answer;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
