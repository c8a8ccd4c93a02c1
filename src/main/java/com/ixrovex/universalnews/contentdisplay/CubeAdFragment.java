/*
 * Shows a single cube ad. onCreate takes the ad zone from the front page item in the arguments,
 * but only for section pages. onCreateView inflates the layout and, when the device is online,
 * asks the AdMobDFP singleton to fill the ad container, passing this fragment as the response
 * callbacks. The response callbacks do nothing beyond their Ensighten events. The remaining
 * lifecycle overrides report each step to Ensighten around the superclass call.
 */
package com.ixrovex.universalnews.contentdisplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.RedEye_CTA.R;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.util.NetworkUtilities;
import com.ensighten.Ensighten;
import com.ensighten.model.activity.EnsightenActivityHandler;
import com.ixrovex.universalnews.customviews.AdMobDFP;

public class CubeAdFragment extends Fragment implements AdResponseCallbacks
{
    String TAG = GenericWebFragment.class.getSimpleName();

    /**
     * Static, so all instances share it. It holds the application context and is overwritten on
     * every onCreate.
     */
    static Context mContext;
    private View mRootView;
    /**
     * Stays null unless the arguments hold a section front page item. It is passed to initCubeAd
     * as is.
     */
    private String mSectionAdZone;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        EnsightenActivityHandler.onLifecycleMethod(this, "onCreate", new Object[]{savedInstanceState});
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();
        
        // The fragment must be created with an arguments bundle, since getArguments is
        // dereferenced here. A missing key or a non-section page leaves the ad zone null.
        FrontPageItem frontPageItem = (FrontPageItem) getArguments().getParcelable("k_front_page_item");
        if(getArguments().containsKey("k_front_page_item") && frontPageItem != null && frontPageItem.getPageType() == FrontPageItem.PageType.SECTION)
        {
        	mSectionAdZone = frontPageItem.getAdZone();
        }
        Ensighten.processView(this, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        EnsightenActivityHandler.onLifecycleMethod(this, "onCreateView", new Object[]{inflater, container, savedInstanceState});
        mRootView = inflater.inflate(R.layout.fragment_cube_ad, container, false);
        
        // The ad is requested each time the view is created, so a recreated view asks for a new
        // ad.
        doAdsViewSetup();

        return mRootView;
    }
    
    /**
     * When offline, no ad is requested and nothing retries later, so the container stays as
     * inflated.
     */
    private void doAdsViewSetup()
    {
        Ensighten.evaluateEvent(this, "doAdsViewSetup", null);
        if(NetworkUtilities.isOnline(getActivity()))
        {
            AdMobDFP.Ad.INSTANCE.initCubeAd(this, R.id.cube_ad_container, mSectionAdZone, mRootView, this);
        }
    }

	/**
	 * A received ad bitmap or view is not used here beyond the Ensighten event.
	 */
	@Override
	public void onReceiveAd(Bitmap bitmap)
	{
		Ensighten.evaluateEvent(this, "onReceiveAd", new Object[]{bitmap});
	}

	@Override
	public void onReceiveAd(View view)
	{
		Ensighten.evaluateEvent(this, "onReceiveAd", new Object[]{view});
	}
	
	/**
	 * A failed ad is neither retried nor shown to the user.
	 */
	@Override
	public void onFailedReceivingAd(String message)
	{
		Ensighten.evaluateEvent(this, "onFailedReceivingAd", new Object[]{message});
	}

    /**
     * These lifecycle overrides report to Ensighten and then defer to the superclass. The ones
     * that call processView do so after the superclass step.
     */
    @Override
    public void onActivityCreated(Bundle bundle)
    {
        EnsightenActivityHandler.onLifecycleMethod(this, "onActivityCreated", new Object[]{bundle});
        super.onActivityCreated(bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        EnsightenActivityHandler.onLifecycleMethod(this, "onActivityResult", new Object[]{requestCode, resultCode, intent});
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onAttach(Activity activity)
    {
        EnsightenActivityHandler.onLifecycleMethod(this, "onAttach", new Object[]{activity});
        super.onAttach(activity);
    }

    @Override
    public void onDestroy()
    {
        EnsightenActivityHandler.onLifecycleMethod(this, "onDestroy", null);
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        EnsightenActivityHandler.onLifecycleMethod(this, "onDestroyView", null);
        super.onDestroyView();
    }

    @Override
    public void onDetach()
    {
        EnsightenActivityHandler.onLifecycleMethod(this, "onDetach", null);
        super.onDetach();
    }

    @Override
    public void onPause()
    {
        EnsightenActivityHandler.onLifecycleMethod(this, "onPause", null);
        super.onPause();
        Ensighten.processView(this, "onPause");
    }

    @Override
    public void onResume()
    {
        EnsightenActivityHandler.onLifecycleMethod(this, "onResume", null);
        super.onResume();
        Ensighten.processView(this, "onResume");
    }

    @Override
    public void onStart()
    {
        EnsightenActivityHandler.onLifecycleMethod(this, "onStart", null);
        super.onStart();
        Ensighten.processView(this, "onStart");
    }

    @Override
    public void onStop()
    {
        EnsightenActivityHandler.onLifecycleMethod(this, "onStop", null);
        super.onStop();
    }

    @Override
    public void onViewStateRestored(Bundle bundle)
    {
        EnsightenActivityHandler.onLifecycleMethod(this, "onViewStateRestored", new Object[]{bundle});
        super.onViewStateRestored(bundle);
        Ensighten.processView(this, "onViewStateRestored");
    }
}
