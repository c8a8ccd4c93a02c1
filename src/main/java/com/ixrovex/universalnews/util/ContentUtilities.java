/*
 * Static helpers that pick sections and content items out of lists and derive an article slug from
 * a URL. Each method takes its data as arguments and keeps no state. The lookups return -1 or null
 * when nothing fits.
 */
package com.ixrovex.universalnews.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.RedEye_CTA.R;
import com.cyvarix.next.data.DSCacheContentProviderDefs;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.ensighten.Ensighten;

import java.util.ArrayList;

public class ContentUtilities 
{
    
	/**
	 * Returns the ID of the first section whose name equals the nav_fixed_section string, else the
	 * first section's ID, else -1. For sections A (id 7) and B (id 9), a fixed name of B gives 9,
	 * an unknown name gives 7 and an empty list gives -1.
	 */
	public static int getFixedSectionId(Context context, ArrayList<SectionItem> sectionItems) {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.util.ContentUtilities", "getFixedSectionId", new Object[]{context, sectionItems});

    	String fixedSectionName = context.getResources().getString(R.string.nav_fixed_section);
    	for (int i = 0; i < sectionItems.size(); i ++){
    		SectionItem sectionItem = sectionItems.get(i);
    		if (sectionItem.getName().equals(fixedSectionName))
    			return sectionItem.getId();
    	}
    	// fixed section not defined in config.. so return the first one, if there is one
    	if (sectionItems.size() > 0)
    		return sectionItems.get(0).getId();
    	
    	return -1;
    }

    /**
     * Returns the list index, not the ID: for IDs [7, 9], ID 9 gives 1 and ID 4 gives -1.
     */
    public static int getSectionPositionFromId(int sectionId, ArrayList<SectionItem> sectionItems) {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.util.ContentUtilities", "getSectionPositionFromId", new Object[]{new Integer(sectionId), sectionItems});

        for (int i = 0; i < sectionItems.size(); i ++){
    		if(sectionItems.get(i).getId() == sectionId)
    			return i;
    	}
    	
    	return -1;
    }


	public static ContentItem getFirstChildItem(ContentItem parent) {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.util.ContentUtilities", "getFirstChildItem", new Object[]{parent});

        ContentItem item = null;
        if (parent != null) {
            // Only the first child is examined; later children are never tried, even when the
            // first is rejected.
            ContentItem[] children = (parent).get_childContentItems();
            if (children!= null && children.length > 0  ) {
                ContentItem child = children[0];
                // Types 4 and 3 are accepted as they are, type 5 only with a non-empty
                // photoservice URL, and any other type yields null.
                if (child.get_type() == 4) {
                    item = child;
                } else if (child.get_type() == 5) {
                    String photoserviceUrl = child.getPhotoservice_url();
                    if (photoserviceUrl != null && photoserviceUrl.length() > 0 ) {
                        item = child;
                    }
                } else if (child.get_type() == 3) {
                    item = child;
                }
            }
        }
        return item;
	}

    public static String getSlug(String url) {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.util.ContentUtilities", "getSlug", new Object[]{url});

        String slug = null;

        if (!TextUtils.isEmpty(url)) {

            Uri uri = Uri.parse(url);
            String lastPathSegment = uri.getLastPathSegment();//"/slug-article.html"
            if (!TextUtils.isEmpty(lastPathSegment)) {
                // Splits on a literal dot, escaped because split takes a regex, and keeps the part
                // before it, so "slug-article.html" becomes "slug-article".
                String[] slugSplit = lastPathSegment.split("\\.");
                if (slugSplit.length > 0) {
                    slug = slugSplit[0];
                    String[] contentSourceTypes = DSCacheContentProviderDefs.ContentDefs.CONTENT_SOURCE_TYPES;
                    for (String contentSourceType : contentSourceTypes) {
                        // If the slug ends with a dash plus a listed source type, it is cut at the
                        // last dash, e.g. with listed type t "my-story-t" becomes "my-story"; only
                        // the first match is removed.
                        if (slug.endsWith("-" + contentSourceType)) {
                            slug = slug.substring(0, slug.lastIndexOf('-'));
                            break;
                        }
                    }
                }
            }
        }
        return slug;
    }
}
