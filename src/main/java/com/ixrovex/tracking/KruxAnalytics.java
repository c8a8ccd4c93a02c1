/*
 * Sends Krux page-view events through one lazily built KruxTracker held by a process-wide
 * singleton. Both tracking methods run only when the krux_enabled boolean resource is true and the
 * device runs exactly API level JELLY_BEAN_MR2, and each calls setupKruxTracker before using the
 * tracker, so it is not null there. Page-view names join the story's first section-path segment,
 * the slug of its web url and a type word.
 */
package com.ixrovex.tracking;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.cyvarix.next.data.dataobjects.ContentItem;
import com.tornerix.android.adm.KruxTracker;

public final class KruxAnalytics {

    private static final String APP_LAUNCH_STATE = "application_launch";
    private KruxTracker mKruxTracker = null;

    private static class SingletonHolder{
        private static final KruxAnalytics INSTANCE = new KruxAnalytics();
    }

    //Private constructor
    private KruxAnalytics(){}

    //To get instance of this class
    public static KruxAnalytics getSingleInstance(){
        return SingletonHolder.INSTANCE;
    }

    public void setupKruxTracker(Context ctx) {
        // Only the first call builds the tracker; contexts passed in later calls are ignored.
        if(mKruxTracker == null) {
            mKruxTracker = new KruxTracker(ctx,ctx.getString(R.string.krux_config_id),true);
            mKruxTracker.setDryRun(false);
        }
    }

    /**
     * Returns the part of the url between its last "/" and its last "-",
     * or an empty string if there is none.
     */
    private String getSlugFromUrl(String webUrl) {
        String slugOnly = "";
        try {
            if(webUrl == null) {
                return "";
            }
            int end = webUrl.lastIndexOf("-");
            int begin = webUrl.lastIndexOf("/") + 1;
            slugOnly = webUrl.substring(begin, end);
        }catch (NullPointerException | IndexOutOfBoundsException e) {
            // An out-of-range substring lands here, so the slug stays empty.
            return slugOnly;
        }
        return slugOnly;
    }

    private String getKruxTypeForContent(int contentItemType) {
        String type;
        switch (contentItemType) {
        	case 1:
        		type = "post";
        		break;
        	case 2:
        		type = "column";
        		break;
        	case 0:
        		type = "story";
        		break;
        	case 4:
        		type = "photogallery";
        		break;
        	case 5:
        		type = "photo";
        		break;
        	default: type = "";
            	break;
        }
        
        return type;
    }

    public void trackPageView(Context ctx, ContentItem story) {
    	if (ctx.getResources().getBoolean(R.bool.krux_enabled) && Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2){
    		setupKruxTracker(ctx);

    		String section = story.getSection_path() != null ? story.getSection_path() : " ";
    		// Only one leading slash is dropped: "/sports/nfl" becomes "sports/nfl", and its first
    		// segment "sports" is used; a null path yields the section " ".
    		int startIndex = section.indexOf("/") == 0 ? section.indexOf("/") + 1 : 0;
    		section = section.substring(startIndex);
    		String[] sections = section.split("/");
    		String slug = getSlugFromUrl(story.getWeb_url());
    		section = sections[0];
    		String contentType = getKruxTypeForContent(story.get_type());

            // When the content type maps to nothing, the name ends with an empty field between the
            // last colon and the final period.
            String appState = String.format("%s:%s:%s:%s:%s.",
                    ctx.getString(R.string.krux_domain_abbreviation), "Android",
                    section, slug, contentType);
			mKruxTracker.trackPageView(appState, null, null);
			Log.i("tester", "trackPageView: " + appState);
    	}
    }

    public void trackAppLaunch(Context ctx) {
    	if (ctx.getResources().getBoolean(R.bool.krux_enabled)&& Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
    		setupKruxTracker(ctx);
			mKruxTracker.trackPageView(APP_LAUNCH_STATE, null, null);
			Log.i("tester", "trackAppLaunch: " + APP_LAUNCH_STATE);
    	}
    }
}
