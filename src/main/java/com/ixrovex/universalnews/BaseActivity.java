/*
 * Abstract base activity that inflates a layout chosen by the subclass, installs the toolbar as
 * the support action bar when the layout has one, and can slide that toolbar out of view or back
 * in. Hiding and showing work as a pair. The toolbar's translationY moves between 0 and minus its
 * height, while the top margin of a container inside a RelativeLayout moves between the toolbar
 * height and 0, so content moves into the freed space. isToolbarHidden gates both directions, so a
 * repeated call does nothing. Lifecycle callbacks and public methods report to the Ensighten
 * library, and onResume and onPause tell comScore the app entered or left the foreground.
 */
package com.ixrovex.universalnews;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.RedEye_CTA.R;
import com.comscore.analytics.comScore;
import com.ensighten.Ensighten;
import com.ensighten.model.EnsightenGestureRecognizerFactory;
import com.ensighten.model.activity.EnsightenActivityHandler;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Log tag, used only for the fallback error messages in hideToolbar and showToolbar.
     */
    private String TAG = "BaseActivity";
    /**
     * Null when the layout has no R.id.toolbar; isToolbarHidden, setNavigationOnClickListener and
     * the margin animators require a toolbar to be present.
     */
    private Toolbar mToolbar;
    /**
     * Looked up together with the toolbar; the three logo methods require the layout to contain
     * R.id.toolbar_logo.
     */
    private ImageView mToolbarLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each lifecycle override reports to EnsightenActivityHandler before calling super, and
        // some also call Ensighten.processView after super.
        EnsightenActivityHandler.onLifecycleMethod(this, "onCreate", new Object[]{savedInstanceState});

        super.onCreate(savedInstanceState);
        // The content view must be set before the findViewById lookups below, or they return null.
        setContentView(getLayoutResource());

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbarLogo = (ImageView) findViewById(R.id.toolbar_logo);

        if (mToolbar != null) {
            // setSupportActionBar must run before getSupportActionBar, which then wraps this
            // toolbar; the title is hidden and the home/up arrow is shown.
            setSupportActionBar(mToolbar);

            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        }

        Ensighten.processView(this, "onCreate");
    }

    @Override
    protected  void onResume(){
        EnsightenActivityHandler.onLifecycleMethod(this, "onResume", null);

        super.onResume();
        // Paired with onExitForeground in onPause, so each resume is matched by a pause.
        comScore.onEnterForeground();
        Ensighten.processView(this, "onResume");
    }

    @Override
    protected void onPause(){
        EnsightenActivityHandler.onLifecycleMethod(this, "onPause", null);

        super.onPause();
        comScore.onExitForeground();
        Ensighten.processView(this, "onPause");
    }

    public Toolbar getToolbar(){
        Ensighten.evaluateEvent(this, "getToolbar", null);

        return mToolbar;
    }

    /**
     * Only a FrameLayout container gets the animated path: after delay ms the top margin shrinks
     * from the toolbar height to 0 in 150 ms while the toolbar slides up in 200 ms. Any other
     * container type, or an id that finds nothing (instanceof is false for null), falls back to
     * GONE at once, ignoring delay and leaving margins unchanged.
     */
    public void hideToolbar(final int containerId, long delay){
        Ensighten.evaluateEvent(this, "hideToolbar", new Object[]{new Integer(containerId), new Long(delay)});

        if(!isToolbarHidden()) {
            final ViewGroup container = (ViewGroup) findViewById(containerId);
            boolean animate = (container instanceof FrameLayout);
            if (animate) {
                // new Handler() binds to the calling thread's looper, so hideToolbar must be
                // called from a thread that has one, normally the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Ensighten.evaluateEvent(this, "run", null);

                        // Look the container up again, the layout may have changed during the delay
                        decreaseMargin((ViewGroup) findViewById(containerId), 150);
                        // Margin and slide start in the same run; for a 56 px toolbar, the margin
                        // goes 56 to 0 in 150 ms while translationY goes 0 to -56 in 200 ms.
                        hideToolbarWithAnimation();
                    }
                }, delay);

            } else {
                Log.e(TAG, ":: Unable to apply animation, Container id: " + containerId
                        + " is invalid or found container cannot be casted to FrameLayout");
                hideToolbarWithoutAnimation();
            }
        }
    }

    /**
     * Mirrors hideToolbar without a delay: for a FrameLayout container the toolbar slides to
     * translationY 0 and the margin grows from 0 to the toolbar height, both over 200 ms, so they
     * move in step; otherwise the toolbar is simply made VISIBLE.
     */
    public void showToolbar(int containerId){
        Ensighten.evaluateEvent(this, "showToolbar", new Object[]{new Integer(containerId)});

        if(isToolbarHidden()) {
            ViewGroup container = (ViewGroup) findViewById(containerId);
            boolean animate = (container instanceof FrameLayout);
            if (animate) {
                showToolbarWithAnimation();
                increaseMargin(container, 200);
            } else {
                Log.e(TAG, ":: Unable to apply animation, Container id: " + containerId
                        + " is invalid or found container cannot be casted to FrameLayout");
                showToolbarWithoutAnimation();
            }
        }
    }

    /**
     * Counts the toolbar as hidden when it is GONE (the non-animated path) or when its
     * translationY, truncated to int, equals minus its height: for a 56 px toolbar, -56.0 becomes
     * -56, which matches. A toolbar caught mid-slide matches neither, so hide or show will run
     * again.
     */
    private boolean isToolbarHidden(){
        Ensighten.evaluateEvent(this, "isToolbarHidden", null);

        return (mToolbar.getVisibility() == View.GONE || (int)mToolbar.getTranslationY() == -mToolbar.getHeight());
    }



    public void hideToolbarLogo() {
        Ensighten.evaluateEvent(this, "hideToolbarLogo", null);

        mToolbarLogo.setVisibility(View.INVISIBLE);
    }

    public void showToolbarLogo() {
        Ensighten.evaluateEvent(this, "showToolbarLogo", null);

        mToolbarLogo.setVisibility(View.VISIBLE);
    }

    /**
     * Alpha ranges from 0 (fully transparent) to 1 (opaque).
     */
    public void setToolbarLogoTransparency(float alpha){
        Ensighten.evaluateEvent(this, "setToolbarLogoTransparency", new Object[]{new Float(alpha)});

        mToolbarLogo.setAlpha(alpha);
    }

    /**
     * GONE removes the toolbar from layout, so siblings reflow without any margin change.
     */
    private void hideToolbarWithoutAnimation(){
        Ensighten.evaluateEvent(this, "hideToolbarWithoutAnimation", null);

        if(mToolbar != null) {
            mToolbar.setVisibility(View.GONE);
        }
    }

    public void setNavigationOnClickListener(View.OnClickListener listener) {
        Ensighten.evaluateEvent(this, "setNavigationOnClickListener", new Object[]{listener});

        mToolbar.setNavigationOnClickListener(listener);
    }

    private void hideToolbarWithAnimation(){
        Ensighten.evaluateEvent(this, "hideToolbarWithAnimation", null);

        if(mToolbar != null) {

            // animate() returns the view's single ViewPropertyAnimator, so this listener replaces
            // whichever one the previous show or hide set.
            mToolbar.animate().translationY(-mToolbar.getHeight()).setDuration(200).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    Ensighten.evaluateEvent(this, "onAnimationStart", new Object[]{animation});
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Ensighten.evaluateEvent(this, "onAnimationEnd", new Object[]{animation});
                    mToolbar.animate().cancel();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    Ensighten.evaluateEvent(this, "onAnimationCancel", new Object[]{animation});
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    Ensighten.evaluateEvent(this, "onAnimationRepeat", new Object[]{animation});
                }
            }).start();
        }
    }

    /**
     * Only restores visibility; translationY is left as it was.
     */
    private void showToolbarWithoutAnimation(){
        Ensighten.evaluateEvent(this, "showToolbarWithoutAnimation", null);

        if (mToolbar != null) {
            mToolbar.setVisibility(View.VISIBLE);
        }
    }

    private void showToolbarWithAnimation(){
        Ensighten.evaluateEvent(this, "showToolbarWithAnimation", null);

        if (mToolbar != null) {

            // Target 0 returns the toolbar to its laid-out position, however far an earlier hide
            // got.
            mToolbar.animate().translationY(0).setDuration(200).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    Ensighten.evaluateEvent(this, "onAnimationStart", new Object[]{animation});
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Ensighten.evaluateEvent(this, "onAnimationEnd", new Object[]{animation});
                    mToolbar.animate().cancel();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    Ensighten.evaluateEvent(this, "onAnimationCancel", new Object[]{animation});
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    Ensighten.evaluateEvent(this, "onAnimationRepeat", new Object[]{animation});
                }
            }).start();
        }
    }

    /**
     * Animates the container's top margin from the toolbar height down to 0. The container's
     * layout params must be RelativeLayout.LayoutParams, meaning its parent is a RelativeLayout,
     * or the cast throws ClassCastException. The toolbar height is read once, when the animator is
     * built.
     */
    private void decreaseMargin(final ViewGroup container, int duration) {
        Ensighten.evaluateEvent(this, "decreaseMargin", new Object[]{container, new Integer(duration)});

        final ViewGroup.LayoutParams params = container.getLayoutParams();
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) params;
        ValueAnimator animation = ValueAnimator.ofInt(mToolbar.getHeight(), 0);
        animation.setDuration(duration);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Ensighten.evaluateEvent(this, "onAnimationUpdate", new Object[]{valueAnimator});

                // ofInt yields Integer values, so parsing the string gives back the same int;
                // setting the params again each frame requests a relayout with the new margin.
                lp.setMargins(0, Integer.parseInt(valueAnimator.getAnimatedValue().toString()), 0, 0);
                container.setLayoutParams(lp);
            }
        });
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                Ensighten.evaluateEvent(this, "onAnimationStart", new Object[]{animator});
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Ensighten.evaluateEvent(this, "onAnimationEnd", new Object[]{animator});
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                Ensighten.evaluateEvent(this, "onAnimationCancel", new Object[]{animator});
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                Ensighten.evaluateEvent(this, "onAnimationRepeat", new Object[]{animator});
            }
        });
        animation.start();
    }

    /**
     * Reverse of decreaseMargin, going from 0 up to the toolbar height, with the same
     * RelativeLayout.LayoutParams requirement on the view.
     */
    private void increaseMargin(final View view, int duration) {
        Ensighten.evaluateEvent(this, "increaseMargin", new Object[]{view, new Integer(duration)});

        final ViewGroup.LayoutParams params = view.getLayoutParams();
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) params;
        ValueAnimator animation = ValueAnimator.ofInt(0, mToolbar.getHeight());
        animation.setDuration(duration);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Ensighten.evaluateEvent(this, "onAnimationUpdate", new Object[]{valueAnimator});

                lp.setMargins(0, Integer.parseInt(valueAnimator.getAnimatedValue().toString()), 0, 0);
                view.setLayoutParams(lp);
            }
        });
        animation.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Every touch event passes through the four-finger gesture recognizer first; the result
        // comes only from super, so the recognizer never consumes an event.
        EnsightenGestureRecognizerFactory.getFourFingerGestureRecognizer().process(event);
        return super.dispatchTouchEvent(event);
    }
    /**
     * Subclasses return the layout id inflated in onCreate; the toolbar features need R.id.toolbar
     * and R.id.toolbar_logo in it.
     */
    protected abstract int getLayoutResource();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onActivityResult",
                new Object[]{new Integer(requestCode), new Integer(resultCode), data});
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onCreateDialog", new Object[]{new Integer(id), args});
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onDestroy", null);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onRestart", null);
        super.onRestart();
    }

    @Override
    protected void onStart() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onStart", null);
        super.onStart();
        Ensighten.processView(this, "onStart");
    }

    @Override
    protected void onStop() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onStop", null);
        super.onStop();
    }

}
