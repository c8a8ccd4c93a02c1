/*
 * Shows a meterwall for one content item: a message with how many premium items were used out of
 * the allowance, plus buttons to subscribe or read now. While online, the subscribe buttons open
 * OffersActivity, and the fragment then waits for local broadcasts addressed to its random uuid or
 * to all targets. A subscription, or a successful result or cart-abandon outcome, dismisses the
 * wall. dismissMeterwall tells the enclosing AuthListener, updates the meter counters, approves
 * the content id and unregisters the receiver, which onCreate registers and which is removed at
 * most once.
 */
package com.ixrovex.authentication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyvarix.next.util.NetworkUtilities;
import com.ixrovex.authentication.inapppurchases.OffersActivity;
import com.ixrovex.authentication.management.AuthListener;
import com.ixrovex.authentication.management.AuthManager;

import java.util.UUID;

public class SubscriptionFragment extends Fragment {

    private View view = null;
    private String content_id = null;
    /**
     * Identifies this instance as a broadcast target and is sent as TARGET_ID_CART_ABANDON so that
     * cart-abandon events can address this fragment alone. A new value is generated each time the
     * fragment object is created, since it is not kept in the arguments.
     */
    private String uuid = UUID.randomUUID().toString();

    /**
     * onCreate reads CONTENT_ID from the arguments set here, so the fragment needs to be created
     * through this method.
     */
    public static SubscriptionFragment newInstance(String contentId) {
        SubscriptionFragment fragment = new SubscriptionFragment();
        Bundle args = new Bundle();
        args.putString(SubscriptionGlobals.CONTENT_ID, contentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        content_id = getArguments().getString(SubscriptionGlobals.CONTENT_ID);

        // Registered before any view exists; updateMessage returns early on a null view, so a
        // meter change that arrives before onCreateView changes nothing on screen.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMeterChangedReceiver,
                new IntentFilter(SubscriptionGlobals.METER_CHANGE_EVENT));
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy. After dismissMeterwall the receiver field is already
        // null, so this call does nothing.
        unregisterBroadcastReceiver();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_subscription, container, false);

        // add listener for subscribe button
        Button vButton = (Button)view.findViewById(R.id.subscription_meter_button);
        // Both subscribe buttons share one listener.
        vButton.setOnClickListener(buttonSubscribeListener);

        vButton = (Button)view.findViewById(R.id.subscribe_button);
        vButton.setOnClickListener(buttonSubscribeListener);

        vButton = (Button)view.findViewById(R.id.read_now_button);
        vButton.setOnClickListener(buttonReadNowListener);

        // populate message
        updateMessage(inflater.getContext());

        return view;
    }

    /**
     * Null or empty targets never match; otherwise the target must equal this fragment's uuid or
     * the all-targets token.
     */
    private boolean isIntendedTarget(String target) {
        return (!TextUtils.isEmpty(target) && (target.equals(uuid) || target.equals(SubscriptionGlobals.EVENT_ALL_TARGETS)));
    }

    /**
     * Nothing is updated while the view is null. NeedSubscribe shows only
     * subscription_meter_button; any other action shows the subscription_meter_buttons group
     * instead.
     */
    private void updateMessage(Context context) {
        // populate message
        if (view != null) {
            Attrs attrs = generateAttributes(context);

            TextView vMessage = (TextView)view.findViewById(R.id.subscription_meter_message);
            vMessage.setText(attrs.msg);

            // update visibility of layouts based on attrs perform action
            if (attrs.action == AuthManager.AuthType.NeedSubscribe) {
                view.findViewById(R.id.subscription_meter_buttons).setVisibility(View.GONE);
                view.findViewById(R.id.subscription_meter_button).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.subscription_meter_button).setVisibility(View.GONE);
                view.findViewById(R.id.subscription_meter_buttons).setVisibility(View.VISIBLE);
            }
        }
    }

    private View.OnClickListener buttonReadNowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissMeterwall(v.getContext());
        }
    };

    private View.OnClickListener buttonSubscribeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Offline, the offline toast is shown and nothing is registered. Online, the offers
            // screen targets all listeners. When cart abandon is enabled it also gets this uuid,
            // and the same receiver is registered again for CART_ABANDON_EVENT, so one receiver
            // handles both actions.
            if (NetworkUtilities.isOnline(getActivity())){
                Intent subIntent = new Intent(v.getContext(), OffersActivity.class);
                subIntent.putExtra(SubscriptionGlobals.TARGET_ID, SubscriptionGlobals.EVENT_ALL_TARGETS);
                subIntent.putExtra(SubscriptionGlobals.SOURCE, "PaywallClick");
                if (getActivity().getResources().getBoolean(R.bool.is_cart_abandon_enabled)) {
                    subIntent.putExtra("ShowCartAbandonOffer", true);
                    subIntent.putExtra(SubscriptionGlobals.TARGET_ID_CART_ABANDON, uuid);

                    // register for cart abandon event to close out meterwall and not show paywall
                    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMeterChangedReceiver,
                            new IntentFilter(SubscriptionGlobals.CART_ABANDON_EVENT));
                }
                startActivityForResult(subIntent, 101);
            } else {
                AuthManager.Instance.getOfflineToast().show();
            }
        }
    };

    // listens for local meter change and cart abandon events
    private BroadcastReceiver mMeterChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on broadcasts whose TARGET_ID or TARGET_ID_CART_ABANDON matches this
            // fragment; a missing EVENT_TYPE reads as -1 and matches no case.
            if (context == null)
                return;

            // check if intent is for this target
            if (isIntendedTarget(intent.getStringExtra(SubscriptionGlobals.TARGET_ID)) ||
                    isIntendedTarget(intent.getStringExtra(SubscriptionGlobals.TARGET_ID_CART_ABANDON))) {
                int eventType = intent.getIntExtra(SubscriptionGlobals.EVENT_TYPE, -1);
                switch (eventType) {
                    case SubscriptionGlobals.EVENT_TYPE_METER_CHANGED:
                        // check subscription status; If user has subscribed, finish meterwall & clear closed counter
                        if (AuthManager.Instance.isSubscribed()) {
                            dismissMeterwall(context);
                            break;
                        }
                        // For any other meter change, update the meterwall message
                        updateMessage(context);
                        break;
                    case SubscriptionGlobals.EVENT_TYPE_CART_ABANDON:
                        // A missing EVENT_VALUE reads as 0, the failure code, so only an explicit
                        // success dismisses the wall.
                        int res = intent.getIntExtra(SubscriptionGlobals.EVENT_VALUE, 0);
                        if (res == SubscriptionGlobals.RESULT_CODE_SUCCESS) {
                            dismissMeterwall(context);
                        }
                        break;
                    case SubscriptionGlobals.EVENT_TYPE_RESULT:
                        // A result event dismisses when the user is now subscribed, or else when
                        // its value is the success code; any other result leaves the wall up
                        // without refreshing the message.
                        if (AuthManager.Instance.isSubscribed()) {
                            dismissMeterwall(context);
                            break;
                        }
                        int result = intent.getIntExtra(SubscriptionGlobals.EVENT_VALUE, 0);
                        if (result == SubscriptionGlobals.RESULT_CODE_SUCCESS)
                        {
                            dismissMeterwall(context);
                        }
                        break;
                }
            }
        }
    };

    /**
     * Looks for the AuthListener first in the parent fragment and, if that cast fails, in the host
     * activity; a failed second cast throws a ClassCastException with its own message. After
     * notifying it, the method updates the meter counters, approves this content id and removes
     * the receiver, so later broadcasts are ignored.
     */
    public void dismissMeterwall(Context context) {
        // notify AuthListener to close activity if one exists.
        AuthListener listener = null;

        try {
            listener = (AuthListener) getParentFragment();
            listener.onAuthDismiss();

        } catch (ClassCastException e) { // get parent fragment failed
            try {
                listener = (AuthListener) getActivity();
                listener.onAuthDismiss();
            } catch (ClassCastException e2) {
                throw new ClassCastException("Parent must implement AuthListener");
            }
        }

        // notify meter changed that paywall is dismissed to increment counters
        AuthManager.Instance.onMeterChanged(context);
        AuthManager.Instance.addApprovedContent(content_id);
        unregisterBroadcastReceiver();
    }

    private void unregisterBroadcastReceiver() {
        Context context = getActivity();

        // remove listener
        if (mMeterChangedReceiver != null && context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mMeterChangedReceiver);
            // Clearing the field makes later calls, such as the one in onDestroy after a
            // dismissal, do nothing.
            mMeterChangedReceiver = null;
        }
    }

    /**
     * Pairs the meter message with the action that decides which button layout is shown.
     */
    private class Attrs {
        AuthManager.AuthType action;
        String msg;
    }

    /**
     * Example: premCnt 2 and premMax 5 give the message with 2 and 5 and action Success, so the
     * button group shows. premCnt 5 or 7 with premMax 5 gives the message with 5 and 5 and
     * NeedSubscribe, so only the subscribe button shows; the count in the text never exceeds the
     * maximum.
     */
    private Attrs generateAttributes(Context context) {
        Attrs attrs = new Attrs();
        attrs.action = AuthManager.AuthType.Success;

        int premCnt = AuthManager.Instance.getPremCnt();
        int premMax = AuthManager.Instance.getPremMax();
        attrs.msg = context.getString(R.string.paywall_msg, premCnt, premMax);

        if (premCnt >= premMax) {
            attrs.msg = context.getString(R.string.paywall_msg, premMax, premMax);

            attrs.action = AuthManager.AuthType.NeedSubscribe;
        }
        return attrs;
    }
}
