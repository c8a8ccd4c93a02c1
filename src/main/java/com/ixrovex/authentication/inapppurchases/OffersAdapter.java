/*
 * Binds each Offer into a grid card with its name, description and a price button, and handles the
 * button's click. An ad offer hands the stored cart-abandon activity and target id to
 * CartAbandonActivity and closes the offers screen. Any other offer starts a Play purchase through
 * Flows, and the purchase listener maps the response to success or failure, may run
 * Flows.performSubscription first, sends a purchase notification and reports back through
 * OffersActivity.offerFlowComplete. The isPurchasing flag, shared by all cards, blocks a second
 * purchase until the flow ends.
 */
package com.ixrovex.authentication.inapppurchases;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixrovex.authentication.CartAbandonActivity;
import com.ixrovex.authentication.R;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.authentication.subscription.models.Offer;
import com.ixrovex.subscription.apiutils.Flows;
import com.ixrovex.subscription.util.AnswersNotification;

import java.util.ArrayList;

public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.ViewHolder> {

    private ArrayList<Offer> mOffers;
    private OffersActivity mActivity;
    /**
     * Set when a purchase starts and cleared only by offerFlowComplete or by an ItemAlreadyOwned
     * response, so purchase taps on any card are ignored in between.
     */
    private boolean isPurchasing = false;
    /**
     * Created on first use and reused for later subscription steps.
     */
    private ProgressDialog dialogProgress;

    /**
     * Matches the single type that getItemViewType returns.
     */
    final int ViewTypeNormal = 0;

    public OffersAdapter(OffersActivity activity, int resource, ArrayList<Offer> objects) {
        mActivity = activity;
        mOffers = objects;
    }

    @Override
    public int getItemViewType(int position) {
        // All cards share one layout, so every position reports type 0.
        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.offer_grid_element, parent, false);
        return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder convertView, int position) {
        final Offer offer = mOffers.get(position);

        // Initialize the views in the layout
        convertView.vTitle.setText(offer.getName());
        convertView.vDesciption.setText(offer.getText());


        // Suffix by type. Example: a subscription priced "$4.99" reads "$4.99 / Month", a one-time
        // offer reads "$4.99 one time payment", and an ad offer shows its price text unchanged.
        String priceText = offer.getPrice() + ((offer.getType() == Offer.Type.Subscription) ? " / Month" : ((offer.getType() == Offer.Type.ViewAd) ? "" : " one time payment"));
        convertView.vSubscribe.setText(priceText);

        convertView.vSubscribe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An ad offer needs no purchase, so isPurchasing is neither checked nor set on
                // this path.
                if (offer.getType() == Offer.Type.ViewAd) {
                    Intent cartAbandonInfo = new Intent(mActivity, CartAbandonActivity.class);
                    cartAbandonInfo.putExtra(mActivity.getResources().getString(R.string.cart_abandon_ad_intent_key), mActivity.getCartAbandonActivity());
                    cartAbandonInfo.putExtra("k_target_id_cart_abandon", mActivity.getCartAbandonTargetFragmentID());
                    mActivity.startActivityForResult(cartAbandonInfo, 102);
                    // The offers screen finishes right away instead of waiting for the result of
                    // request code 102.
                    mActivity.finish();
                } else if (!isPurchasing) {
                    isPurchasing = true;
                    // The listener is called once the Play purchase ends; results arrive through
                    // OffersActivity.onActivityResult, which hands them to the helper.
                    Flows.performGooglePlayPurchase(mActivity, offer, OffersActivity.IAB_REQUEST_CODE, new AuthManager.CompletionListener() {

                        @Override
                        public void onCompletion(AuthManager.AuthResponse responseCode, String msg) {
                            // With no activity held, the flow is reported as failed.
                            if (mActivity == null) {
                                offerFlowComplete(false);
                            } else {
                                switch (responseCode) {
                                    case Success:
                                        // Refreshes subscription state before deciding the next
                                        // step.
                                        AuthManager.Instance.checkActiveSubscriptions(mActivity);

                                        if (offer.getType() == Offer.Type.Subscription) {
                                            // A logged-in subscriber goes through
                                            // performSubscription behind a progress dialog, and
                                            // its outcome becomes the flow's result. A logged-out
                                            // subscriber, or any one-time purchase, completes at
                                            // once.
                                            if (AuthManager.Instance.isLoggedIn()) {

                                                showProgressDialog(mActivity.getResources().getString(R.string.configuring_subscription));
                                                Flows.performSubscription(mActivity, new AuthManager.CompletionListener() {
                                                    @Override
                                                    public void onCompletion(AuthManager.AuthResponse responseCode, String msg) {
                                                        dismissProgressDialog();
                                                        offerFlowComplete(responseCode == AuthManager.AuthResponse.Success);
                                                    }
                                                });
                                            } else {
                                                offerFlowComplete(true);
                                            }
                                        } else {
                                            offerFlowComplete(true);
                                        }
                                        // Sent as soon as the purchase succeeds, before any
                                        // pending performSubscription finishes; the currency is
                                        // fixed to USD and the last argument marks success.
                                        AnswersNotification.sendPurchaseNotifyIntent(mActivity,
                                                offer.getPrice(),
                                                "USD",
                                                offer.getStringType(),
                                                offer.getName(),
                                                offer.generateSku(mActivity),
                                                true);
                                        break;

                                    case ItemAlreadyOwned: {
                                        // Clears the flag directly and does not notify the
                                        // activity, so the user can pick another offer after the
                                        // error dialog.
                                        isPurchasing = false;
                                        showErrorDialog("Item already owned", "Please try restoring your purchases through your account settings");
                                        AnswersNotification.sendPurchaseNotifyIntent(mActivity,
                                                offer.getPrice(),
                                                "USD",
                                                offer.getStringType(),
                                                offer.getName(),
                                                offer.generateSku(mActivity),
                                                false);
                                    }
                                    break;

                                    default:
                                        // offerFlowComplete(false) clears isPurchasing, and
                                        // OffersActivity does nothing on failure, so the list
                                        // stays available for another try.
                                        offerFlowComplete(false);
                                        AnswersNotification.sendPurchaseNotifyIntent(mActivity,
                                                offer.getPrice(),
                                                "USD",
                                                offer.getStringType(),
                                                offer.getName(),
                                                offer.generateSku(mActivity),
                                                false);
                                        break;
                                }
                            }
                        }

                    });
                }
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id.
        return position;
    }

    @Override
    public int getItemCount() {
        return mOffers.size();
    }

    /**
     * Clears isPurchasing before notifying the activity, so a failure leaves the cards usable
     * again.
     */
    private void offerFlowComplete(boolean success) {
        isPurchasing = false;
        if (mActivity != null) {
            mActivity.offerFlowComplete(success);
        }
    }

    private void showErrorDialog(String title, String msg) {
        new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Reuses one dialog and leaves an already showing one untouched, message included; it is
     * cancelable, so the user can close it while performSubscription runs.
     */
    private void showProgressDialog(String content) {
        if (mActivity != null) {
            if (dialogProgress == null) {
                dialogProgress = new ProgressDialog(mActivity);
            }
            if (!dialogProgress.isShowing()) {
                dialogProgress.setMessage(content);
                dialogProgress.setCancelable(true);
                dialogProgress.show();
            }
        }
    }

    /**
     * Safe to call when no dialog was ever created.
     */
    private void dismissProgressDialog() {
        if (dialogProgress != null && dialogProgress.isShowing()) {
            dialogProgress.dismiss();
        }
    }

    /**
     * Looks up the card's views once so that binding does not search for them again; viewType is
     * stored, but every card uses the same layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        int viewType;
        TextView vTitle;
        TextView vDesciption;
        Button vSubscribe;

        public ViewHolder(View v, int i) {
            super(v);
            viewType = i;

            vTitle = (TextView) v.findViewById(R.id.tvOfferText);
            vDesciption = (TextView) v.findViewById(R.id.tvOfferDescription);
            vSubscribe = (Button) v.findViewById(R.id.bvSubscribe);
        }
    }
}
