/*
 * Shows a content item's photo in a TouchImageView. onCreate reads the item from the arguments
 * under "k_content_item". onCreateView takes the shared Volley ImageLoader, inflates the layout
 * and requests the item's photo service URL. On success the listener hides the progress bar and
 * the centered logo. On error it hides the progress bar and loads the alternate thumbnail URL
 * instead, with no listener. Without a content item, the layout is returned with no image
 * requested.
 */
package com.ixrovex.universalnews.contentdisplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.RedEye_CTA.R;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.tribune.ImageLoader;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.ensighten.Ensighten;
import com.ensighten.model.activity.EnsightenActivityHandler;
import com.ixrovex.universalnews.customviews.TouchImageView;
import com.ixrovex.universalnews.util.VolleySingleton;

public class ImageFragment extends Fragment
{
    String TAG = GenericWebFragment.class.getSimpleName();

    /**
     * Static and shared by all instances. It holds the application context set in onCreate, which
     * setupImageLoadingTools needs.
     */
    static Context mContext;
    private ContentItem mContentItem;

    /**
     * Static, and replaced from VolleySingleton on every onCreateView, so all instances use
     * whichever loader was fetched last.
     */
    private static ImageLoader mImageLoader;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        EnsightenActivityHandler.onLifecycleMethod(this, "onCreate", new Object[]{savedInstanceState});
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();

        mContentItem = (ContentItem)getArguments().getParcelable("k_content_item");
        Ensighten.processView(this, "onCreate");
    }
    
    /**
     * Depends on mContext, which onCreate sets. The framework calls onCreate before onCreateView.
     */
    private static void setupImageLoadingTools()
    {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.contentdisplay.ImageFragment", "setupImageLoadingTools", null);
        mImageLoader = VolleySingleton.getInstance(mContext).getImageLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        EnsightenActivityHandler.onLifecycleMethod(this, "onCreateView", new Object[]{inflater, container, savedInstanceState});
        setupImageLoadingTools();
        
        final View rootView = inflater.inflate(R.layout.fragment_photo, container, false);
        
        // With no content item, the progress bar stays visible and no request is made.
        if(mContentItem != null)
        {
		    ImageLoader.ImageListener listener = new ImageLoader.ImageListener() 
		    {
		        // The fallback thumbnail gets no listener, so its own success or failure is not
		        // observed. The centered logo stays visible in that case.
		        @Override
		        public void onErrorResponse(VolleyError error) 
		        {
		            Ensighten.evaluateEvent(this, "onErrorResponse", new Object[]{error});
		            removeProgressBar(rootView);
		            setImage(rootView, mContentItem.getAlternate_thumbnail_url(), null);
		        }
		
		        @Override
		        public boolean onResponse(ImageLoader.ImageContainer response, boolean immediate)
		        {
		        	Ensighten.evaluateEvent(this, "onResponse", new Object[]{response, immediate});
		        	if(rootView != null)
		        	{
		        		removeProgressBar(rootView);
		        		
		        		//If this was a success then hide the cube shape behind the photo
		    			ImageView iv = (ImageView) rootView.findViewById(R.id.centered_logo);
		    			if(iv != null)
		    			{
		    				// INVISIBLE keeps the logo's space in the layout, unlike GONE.
		    				iv.setVisibility(View.INVISIBLE);
		    			}
		        	}
		            
		        	return false;
		        }
		    };
		    
		    setImage(rootView, mContentItem.getPhotoservice_url(), listener);
        }

        return rootView;
    }
    
    /**
     * GONE removes the bar from the layout. A layout without the bar is ignored.
     */
    private void removeProgressBar(View view)
    {
    	Ensighten.evaluateEvent(this, "removeProgressBar", new Object[]{view});
    	ProgressBar pb = (ProgressBar) view.findViewById(R.id.busy_progress);
    	if(pb != null)
    		pb.setVisibility(View.GONE);
    }

    /**
     * The layout must contain content_photo as a TouchImageView. CENTER_INSIDE scales the image
     * down to fit while keeping its aspect ratio, and never enlarges it. A null callback means the
     * result is not observed.
     */
    private void setImage(View rootView, String imgUrl, ImageLoader.ImageListener callback) 
    {
        Ensighten.evaluateEvent(this, "setImage", new Object[]{rootView, imgUrl, callback});
        TouchImageView contentImageView = (TouchImageView) rootView.findViewById(R.id.content_photo);
        contentImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        contentImageView.setImageUrl(imgUrl, mImageLoader, callback);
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

    /**
     * Callback contract with a single method that receives the Volley error of a failed load.
     */
    public interface LoadCallback 
    {
        public void onErrorCallback(VolleyError error);
    }
}
