/*
 * Fragment that inflates the busy layout and keeps its root view, so later calls can change it.
 * fadeOutProgressBar fades the centered logo and progress views out, and showOffline reveals the
 * offline view; both need onCreateView to have run first. Each lifecycle override reports to
 * EnsightenActivityHandler before calling super, and several then call Ensighten.processView.
 */
package com.ixrovex.universalnews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.RedEye_CTA.R;
import com.ensighten.Ensighten;
import com.ensighten.model.activity.EnsightenActivityHandler;

/**
 * Fragment that allows us to display the loading UI while some process completes
 */
public class BusyFragment extends Fragment {
    /**
     * Set in onCreateView and null before then; the instance fadeOutProgressBar and showOffline
     * both depend on it.
     */
    private View mRootView;

    @Override
    public void onActivityCreated(Bundle bundle) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onActivityCreated", new Object[]{bundle});
        super.onActivityCreated(bundle);

    }


    public void fadeOutProgressBar() {
        Ensighten.evaluateEvent(this, "fadeOutProgressBar", null);
        // Delegates to the static overload, which does nothing while no view exists yet.
        fadeOutProgressBar(mRootView);

    }

    /**
     * Fades R.id.centered_logo and R.id.busy_progress from alpha 1 to 0 over 1000 ms. It is static
     * so a caller holding only a root view can use it. A null root is ignored, but inside a
     * non-null root both ids must exist, or findViewById returns null and startAnimation throws.
     */
    public static void fadeOutProgressBar(View rootView) {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.BusyFragment", "fadeOutProgressBar",
                new Object[]{rootView});
        Animation fadeAnimation = new AlphaAnimation(1, 0);
        fadeAnimation.setDuration(1000);
        // fillAfter keeps the views at alpha 0 once the animation ends; without it they would snap
        // back to fully visible.
        fadeAnimation.setFillAfter(true);
        if(rootView != null){
            View v = rootView.findViewById(R.id.centered_logo);
            // One Animation object drives both views, so they fade in step.
            v.startAnimation(fadeAnimation);
            v = rootView.findViewById(R.id.busy_progress);
            v.startAnimation(fadeAnimation);

        }



    }


     public static void rotateView2(View view){
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.BusyFragment", "rotateView2", new Object[]{view});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onCreateView",
                new Object[]{inflater, container, savedInstanceState});

      // attachToRoot is false because the fragment manager adds the returned view to the container
      // itself.
      View rv = inflater.inflate(R.layout.busy, container, false);

        mRootView=rv;

        return rv;
    }

    /**
     * Display a message that we are offline
     */

   public void showOffline() {
        Ensighten.evaluateEvent(this, "showOffline", null);

        // Both checks make this a no-op before the view exists or when the layout has no offline
        // view.
        if (mRootView != null && mRootView.findViewById(R.id.offline) != null) {
            mRootView.findViewById(R.id.offline).setVisibility(View.VISIBLE);



      }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onActivityResult",
                new Object[]{new Integer(requestCode), new Integer(resultCode), data});
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onAttach", new Object[]{activity});
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onCreate", new Object[]{bundle});
        super.onCreate(bundle);
        Ensighten.processView(this, "onCreate");
    }

    @Override
    public void onDestroy() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onDestroy", null);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onDestroyView", null);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onDetach", null);
        super.onDetach();
    }

    @Override
    public void onPause() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onPause", null);
        super.onPause();
        Ensighten.processView(this, "onPause");
    }

    @Override
    public void onResume(){
        EnsightenActivityHandler.onLifecycleMethod(this, "onResume", null);

        super.onResume();
        Ensighten.processView(this, "onResume");
    }

    @Override
    public void onStart() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onStart", null);
        super.onStart();
        Ensighten.processView(this, "onStart");
    }

    @Override
    public void onStop() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onStop", null);
        super.onStop();
    }

    @Override
    public void onViewStateRestored(Bundle bundle) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onViewStateRestored", new Object[]{bundle});
        super.onViewStateRestored(bundle);
        Ensighten.processView(this, "onViewStateRestored");
    }


}
