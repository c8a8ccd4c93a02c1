/*
 * Callbacks for a content list load, reporting success with its items or failure, and page
 * changes.
 */
package com.ixrovex.universalnews.contentdisplay;

import com.cyvarix.next.data.dataobjects.ContentItem;

import java.util.ArrayList;

public interface ContentLoadListener
{
	public void onLoadCompleted(ArrayList<ContentItem> contentItems);
	
	public void onLoadFailed();
	
	public void onPageChanged();
}
