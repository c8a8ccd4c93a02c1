/*
 * Shows one action as a title and a circular icon on a translucent black background. A tap runs
 * the callback from setAction at once and starts a 3D flip of the circle one second later. When
 * the flip ends, the circle switches to the active image on a white circle, unless
 * setPreventInvert(true) was called. updateImageAndName stores the title and images for
 * onCreateView and applies them to an existing view, waiting in 500 ms steps while a flip is still
 * running.
 */
package com.cyvarix.next.wear;

import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.view.CircledImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

public class ActionFragment extends Fragment {

    String TAG = ActionFragment.class.getSimpleName();

    /**
     * Static so that the static rotateView can read colour resources; set in onCreate, so
     * rotateView needs a fragment to have been created first.
     */
    private static Context mContext;
    private int mImageId;
    private int mImageIdActive;
    private String mActionName;
    private Handler mHandler;
    private View mRootView;
    private GenericCallback mActionCallback;
    /**
     * Static, so it holds the most recent flip started by any instance, and updateImageAndName in
     * every instance waits on that one animation.
     */
    private static Flip3dAnimation mFlipRotation;
    /**
     * When true, the circle keeps its normal image and colour after a flip instead of switching to
     * the active look.
     */
    private boolean mPreventInvert = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Stores the application context rather than the activity in the static field.
        mContext = getActivity().getApplicationContext();
        // Created in onCreate, which runs on the main thread, so delayed runnables posted here
        // also run on the main thread.
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        mRootView = inflater.inflate(R.layout.wear_action_fragment, container, false);

        ((TextView) mRootView.findViewById(R.id.title)).setText(mActionName);

        // Final so the delayed runnable below can reach the same circle view.
        final CircledImageView circleView = ((CircledImageView) mRootView.findViewById(R.id.circle));
        mRootView.findViewById(R.id.circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // mActionCallback must be set through setAction before the first tap; the flip
                // starts 1000 ms after the callback has run.
                mActionCallback.run();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rotateView(circleView).setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {

                                // The active image and white circle stay until updateImageAndName
                                // sets the normal image and blue circle again.
                                if (!mPreventInvert) {
                                    ((CircledImageView) mRootView.findViewById(R.id.circle)).setImageResource(mImageIdActive);
                                    ((CircledImageView) mRootView.findViewById(R.id.circle)).setCircleColor(Color.WHITE);
                                }
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                }, 1000);

            }
        });

        // The view starts with the normal image; the active image appears only after a flip.
        circleView.setImageResource(mImageId);

        Drawable colorDrawable = new ColorDrawable(Color.BLACK);
        // Alpha 100 of 255 makes the black background about 39% opaque.
        colorDrawable.setAlpha(100);
        mRootView.setBackground(colorDrawable);

        return mRootView;
    }

    /**
     * Flips the view through a full 360 degrees over 1000 ms and returns the animation so the
     * caller can attach an end listener; the animation is also kept in the static mFlipRotation.
     */
    public static Animation rotateView(CircledImageView v) {
        final float scale = v.getContext().getResources().getDisplayMetrics().scaledDensity;

        // Find the center of the container
        final float centerX = v.getWidth() / 2.0f;
        // The pivot comes from the current size, so the view must already be laid out; a 120 by
        // 120 view turns about (60, 60), and an unmeasured view turns about (0, 0).
        final float centerY = v.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        mFlipRotation =
                new Flip3dAnimation(0, 360, centerX, centerY);
        mFlipRotation.setDuration(1000);
        mFlipRotation.setRepeatCount(0);
        // Keeps the transformation from the end of the flip after the animation finishes.
        mFlipRotation.setFillAfter(true);
        // The overshoot interpolator carries the turn slightly past its end angle before it
        // settles back.
        mFlipRotation.setInterpolator(new OvershootInterpolator());
        v.startAnimation(mFlipRotation);

        ValueAnimator colorAnimation = ValueAnimator.ofInt(mContext.getResources().getColor(R.color.action_blue), Color.GREEN);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
            }

        });
        colorAnimation.start();

        return mFlipRotation;
    }

    /**
     * Fields are always stored first, so a call made before onCreateView still takes effect when
     * the view is inflated.
     */
    public void updateImageAndName(final String action, final int id, final int activeId) {
        mActionName = action;
        mImageId = id;
        mImageIdActive = activeId;
        if(mRootView!=null) {

            // With no flip yet or the last flip finished, applies the title and normal image and
            // resets the circle to blue, which also undoes the white active look.
            if (mFlipRotation == null || mFlipRotation.hasEnded()) {
                ((TextView) mRootView.findViewById(R.id.title)).setText(mActionName);

                ((CircledImageView) mRootView.findViewById(R.id.circle)).setImageResource(mImageId);
                ((CircledImageView) mRootView.findViewById(R.id.circle)).setCircleColor(mContext.getResources().getColor(R.color.action_blue));

            }
            else {
                // During a flip, retries every 500 ms with the same arguments; if two calls arrive
                // during one flip, their retries run in order, so the later values win.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateImageAndName(action, id, activeId);
                    }
                }, 500);
            }
        }
    }

    public void setAction(GenericCallback action) {
        mActionCallback = action;
    }

    public void setPreventInvert(boolean invert) {
        mPreventInvert = invert;
    }
}
