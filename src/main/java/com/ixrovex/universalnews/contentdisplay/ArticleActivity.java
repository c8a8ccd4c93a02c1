/*
 * Opens one article from a deep link, a push notification or a clicked web link, and shows it in
 * R.id.container. onCreate and onNewIntent both call loadAndDisplayArticle. It sends html story
 * URLs to a web fragment, sends VIEW intents with a slug on the app's base URL to
 * LoadAndDisplayOrphanContentItem, and sends other intents with a p2p id extra to
 * LoadAndDisplayArticleTask. Any other intent finishes the activity. Each task fetches the item
 * off the main thread, hides the progress view, records a story view and swaps in an article
 * fragment. On a null result it falls back to a web fragment or to the error text. mBypassPaywall
 * is set from the intent and later read by the push task.
 */
package com.ixrovex.universalnews.contentdisplay;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.RedEye_CTA.R;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.data.dataobjects.SpecialSectionItem;
import com.cyvarix.next.data.dataobjects.TaxonomyItem;
import com.ensighten.Ensighten;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.BaseActivity;
import com.ixrovex.universalnews.ContentItemListener;
import com.ixrovex.universalnews.MainCallbacks;
import com.ixrovex.universalnews.util.AlreadyReadManager;
import com.ixrovex.universalnews.util.ContentUtilities;
import com.ixrovex.universalnews.util.UIUtilities;

import java.util.ArrayList;

/**
 * Displays a single article/content-item. This exists to load articles
 * from external deep-links (or promos or...).
 */
public class ArticleActivity extends BaseActivity implements MainCallbacks
{
    /**
     * Made visible only by LoadAndDisplayArticleTask when its fetch returns null; no code here
     * hides it again.
     */
    private TextView mErrorTextView;
    /**
     * Hidden in both tasks' onPostExecute whatever the result; the web-fragment path leaves it as
     * it is.
     */
    private View mProgressBar;
    /**
     * Only ever set to true, so once a notification intent arrives it stays true for later
     * onNewIntent calls too.
     */
    private boolean mBypassPaywall = false; //if we need to by-pass the pay wall. Used in cases where a deep link came in on a notification.
    /**
     * Set in onDestroy; renderContentItem reads it because isDestroyed() is only available from
     * API 17.
     */
    private boolean mIsDestroyed;
    private Activity mActivity;

    @Override
    protected int getLayoutResource()
    {
        Ensighten.evaluateEvent(this, "getLayoutResource", null);
        return R.layout.activity_article;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mIsDestroyed = false;

        mErrorTextView = (TextView) findViewById(R.id.deep_link_error);
        mProgressBar = (View) findViewById(R.id.deep_link_progress);

        // Loads from the launch intent; later intents arrive through onNewIntent.
        loadAndDisplayArticle(getIntent());
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	mIsDestroyed = true;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        Ensighten.evaluateEvent(this, "onNewIntent", new Object[]{intent});
        super.onNewIntent(intent);
        // Uses the same container, so the new article replaces the fragment currently shown.
        loadAndDisplayArticle(intent);
    }

    /**
     * This method is where we can set up logic about deep-linking. Is this a push?
     * Is this an external deep link?  Is this a natural deep link? 
     * @param intent
     */
    private void loadAndDisplayArticle(Intent intent){
        Ensighten.evaluateEvent(this, "loadAndDisplayArticle", new Object[]{intent});
        if (intent != null)
        {
            String source = intent.getStringExtra("source-key");
            // The constant-first equals makes a missing extra (null) count as not a notification.
            if("src-notification".equals(source)){
                mBypassPaywall = true;
            }
            String url = intent.getDataString();
            if (!TextUtils.isEmpty(url) && url.startsWith("http")
                && (url.contains("-htmlstory") || url.contains(".html"))){
                addWebFragment(url);
                return;
            }

            if (Intent.ACTION_VIEW.equals(intent.getAction()))
            {
                // The branch returns once the URL is non-empty, whether or not a task started, so
                // a URL with no slug or off base_url leaves the activity open with nothing loaded.
                if (!TextUtils.isEmpty(url))
                {
                    String slug = ContentUtilities.getSlug(url);
                    if (!TextUtils.isEmpty(slug))
                    {
                        if (url.contains(getString(R.string.base_url)))
                        {
                            LoadAndDisplayOrphanContentItem task = new LoadAndDisplayOrphanContentItem();
                            // The task reads only the first three values: the id prefixed with
                            // "p2p-", section 1000001, and the URL used as its fallback.
                            task.execute("p2p-" + slug, String.valueOf(1000001), url, "isFree");
                        }
                    }
                    return;
                }
            }
            else
            {
                //this is a push notification, handle it.
                String p2pId = intent.getStringExtra("p2pid-key");
                if (!TextUtils.isEmpty(p2pId))
                {
                    LoadAndDisplayArticleTask task = new LoadAndDisplayArticleTask();
                    // The id is cleaned before the fetch, e.g. "p2p-1 23-story" becomes "p2p-1
                    // 23", then "p2p-123".
                    p2pId = p2pId.replace("-story", "");
                    p2pId = p2pId.replaceAll("\\s", "");
                    task.execute(p2pId);
                    return;
                }
            }
        }
        // Reached when the intent is null, when a VIEW intent has an empty URL, or when another
        // action has no p2p id extra.
        finish();
    }

    private void renderContentItem(ContentItem contentItem)
    {
        Ensighten.evaluateEvent(this, "renderContentItem", new Object[]{contentItem});
        final String parentName = "";
        final FrontPageItem frontPageItem;
        // The article is shown under a placeholder section with id 1000001 and an empty ad zone.
        SectionItem parentSectionItem = new SectionItem();
        parentSectionItem.setId(1000001);
        parentSectionItem.setAdzone("");
        frontPageItem = new FrontPageItem(parentSectionItem);
        
        // && binds tighter than ||, so this is (API ≥ 17 and not isDestroyed()) or not
        // mIsDestroyed. Below API 17 short-circuiting skips isDestroyed() and only the field
        // decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !mActivity.isDestroyed() || !mIsDestroyed)
        {
	        Fragment articleFragment = ArticleDetailFragment.newInstance(frontPageItem, contentItem, parentName);
	        FragmentManager fragmentManager = getSupportFragmentManager();
	        fragmentManager.beginTransaction()
	                                      .replace(R.id.container, articleFragment)
	                                      .commitAllowingStateLoss();
        }
    }


    /**
     * This and the following MainCallbacks hooks only report the call and do nothing else.
     */
    @Override
    public void onContentItemSelected(String parentId, ArrayList<ContentItem> contentItems, String contentItemId)
    {
        Ensighten.evaluateEvent(this, "onContentItemSelected", new Object[]{parentId, contentItems, contentItemId});
    }


    @Override
    public void onSpecialSectionItemSelected(ArrayList<SpecialSectionItem> contentItems, String selectedItemName)
    {
        Ensighten.evaluateEvent(this, "onSpecialSectionItemSelected", new Object[]{contentItems, selectedItemName});
    }

    @Override
    public void onContentItemSelected(String parentId, String parentName, ArrayList<ContentItem> contentItems, String contentItemId)
    {
        Ensighten.evaluateEvent(this, "onContentItemSelected", new Object[]{parentId, parentName, contentItems, contentItemId});
    }

    @Override
    public void onMarkContentItemRead(String id)
    {
        Ensighten.evaluateEvent(this, "onMarkContentItemRead", new Object[]{id});
    }

    @Override
    public void onFetchTopicContentItems(final String parentName, final int page, final ContentItemListener listener)
    {
        Ensighten.evaluateEvent(this, "onFetchTopicContentItems", new Object[]{parentName, page, listener});
    }

    /**
     * Fetches an item by URL slug; doInBackground sets the fields, and AsyncTask makes them
     * visible to onPostExecute on the main thread.
     */
    private class LoadAndDisplayOrphanContentItem extends AsyncTask<String, Void, ContentItem>
    {
        String sectionId;
        String url;
        String contentId;

        @Override
        protected ContentItem doInBackground(String... params)
        {
            Ensighten.evaluateEvent(this, "doInBackground", new Object[]{params});
            contentId = params[0];
            sectionId = params[1];
            url = params[2];

            contentId = contentId.replace("-story", "");
            // Differs from LoadAndDisplayArticleTask's fetch in the fourth number and in the last
            // boolean-and-query pair (false with null versus true with the tax/related query).
            return DSWebCacheInterface.PullSingleContentItem(ArticleActivity.this, contentId, sectionId, 0, 15, "full", "Article,BlogPost,Columnist,Column", false, null, true);
        }

        @Override
        protected void onPostExecute(ContentItem contentItem)
        {
            Ensighten.evaluateEvent(this, "onPostExecute", new Object[]{contentItem});
            // Hidden before branching so it disappears on both success and failure.
            mProgressBar.setVisibility(View.GONE);
            if (contentItem != null)
            {
            	String ssorId = AuthManager.Instance.getMasterId(mActivity);
            	String premStatus = "free";
            	
            	// This path marks every fetched item "free", whatever type it came back with and
            	// regardless of mBypassPaywall.
            	contentItem.setSubscription_type(premStatus);
            	
            	OmnitureAnalytics.getSingleInstance().trackStoryView(mActivity, contentItem, 1000000, AuthManager.Instance.isLoggedIn(), AlreadyReadManager.getSingleInstance().isAlreadyRead(contentItem.get_content_id()), ssorId, premStatus, OmnitureAnalytics.ArticleViewType.ArticleViewFromPush);
                // Success here goes through addSingleContentFragment, which checks isFinishing
                // rather than the destroyed state.
                addSingleContentFragment(contentItem);
            }
            else
            {
                // On a null item the original link opens in the web fragment instead.
                addWebFragment(url);
            }
        }
    }


    private class LoadAndDisplayArticleTask extends AsyncTask<String, Void, ContentItem>
    {

        @Override
        protected ContentItem doInBackground(String... params)
        {
            Ensighten.evaluateEvent(this, "doInBackground", new Object[]{params});
            // params[0] arrives already cleaned by loadAndDisplayArticle.
            return DSWebCacheInterface.PullSingleContentItem(ArticleActivity.this, params[0], String.valueOf(1000001), 0, 1, "full", "Article,BlogPost,Columnist,Column", true, "&tax_include=true&include_related=false", true);
        }

        @Override
        protected void onPostExecute(ContentItem contentItem)
        {
            Ensighten.evaluateEvent(this, "onPostExecute", new Object[]{contentItem});
            mProgressBar.setVisibility(View.GONE);
            if (contentItem != null)
            {
                String ssorId = AuthManager.Instance.getMasterId(mActivity);
                
                // Only notification-sourced intents override the subscription type; otherwise the
                // fetched value is kept and tracked below.
                if(mBypassPaywall){
                    contentItem.setSubscription_type("free");
                }
                
                OmnitureAnalytics.getSingleInstance().trackStoryView(mActivity, contentItem, 1000000, AuthManager.Instance.isLoggedIn(), AlreadyReadManager.getSingleInstance().isAlreadyRead(contentItem.get_content_id()), ssorId, contentItem.getSubscription_type(), OmnitureAnalytics.ArticleViewType.ArticleViewFromPush);
                renderContentItem(contentItem);
            }
            else
            {
                // No retry or fallback; the error text stays visible.
                mErrorTextView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    public void addSingleContentFragment(ContentItem contentItem)
    {
        Ensighten.evaluateEvent(this, "addSingleContentFragment", new Object[]{contentItem});
        // Returns early once the activity is finishing, so no fragment transaction starts on a
        // closing activity.
        if (this == null || isFinishing())
        {
            return;
        }

        String parentName = "";
        SectionItem parentSectionItem = new SectionItem();
        parentSectionItem.setId(1000001);
        // parentName is "", so getSectionAdZone returns "".
        parentSectionItem.setAdzone(getSectionAdZone(parentName));

        // Create and initialize fragment
        FrontPageItem frontPageItem = new FrontPageItem(parentSectionItem);
        Fragment fragment = ArticleDetailFragment.newInstance(frontPageItem, contentItem, parentName);
        
        UIUtilities.replaceFragment(R.id.container, fragment, this);
    }
    
    /**
     * Both paths return "": "" fails parseInt and returns in the catch, while a number such as
     * "12" parses and reaches the final return.
     */
    private String getSectionAdZone(String sectionName)
    {
        Ensighten.evaluateEvent(this, "getSectionAdZone", new Object[]{sectionName});
    	try
    	{
    	    Integer.parseInt(sectionName);
    	}
    	catch (NumberFormatException nfe)
    	{
    		return "";
    	}
    	
    	return "";
    }
    
    public void addWebFragment(String link) {
    	Ensighten.evaluateEvent(this, "addWebFragment", new Object[]{link});
    	if(this == null || isFinishing())
    		return;
    	
    	// Replaces whatever fragment is in the container with a web view of the link.
    	Fragment fragment = GenericWebFragment.newInstance(link);
        UIUtilities.replaceFragment(R.id.container, fragment, this);
    }


    @Override
    public void onShowOfflineMessage()
    {
        Ensighten.evaluateEvent(this, "onShowOfflineMessage", null);
    }


    @Override
    public void onWebLinkClicked(String link)
    {
        Ensighten.evaluateEvent(this, "onWebLinkClicked", new Object[]{link});
        // Routes like a deep link: a link with a slug on base_url loads as an article; any other
        // link, or one with no slug, opens in the web fragment.
        String slug = ContentUtilities.getSlug(link);
        if (!TextUtils.isEmpty(slug))
        {
            if (link.contains(getString(R.string.base_url)))
            {
                LoadAndDisplayOrphanContentItem task = new LoadAndDisplayOrphanContentItem();
                // The fourth argument is "" here and "isFree" in the deep-link path; the task
                // reads neither.
                task.execute("p2p-" + slug, String.valueOf(1000001), link, "");
                return;
            }
        }

        addWebFragment(link);
    }


	@Override
	public ArrayList<FrontPageItem> getFrontPageItems() {
		Ensighten.evaluateEvent(this, "getFrontPageItems", null);
		// Returns null rather than an empty list.
		return null;
	}


	@Override
	public void onFrontPagesUpdated(ArrayList<FrontPageItem> orderedVisibleFrontPageItems) {
		Ensighten.evaluateEvent(this, "onFrontPagesUpdated", new Object[]{orderedVisibleFrontPageItems});
	}
	
	@Override
	public void onFrontPagesChanged(TaxonomyItem taxonomyItem){
		Ensighten.evaluateEvent(this, "onFrontPagesChanged", new Object[]{taxonomyItem});
	}
	
	@Override
	public String onRecentlyViewedArticleId(String sectionId) {
	    Ensighten.evaluateEvent(this, "onRecentlyViewedArticleId", new Object[]{sectionId});
	    // Always returns "", since this activity keeps no viewing history.
	    return "";
	}
	
	@Override
    public int onTickStoryViewedInSection(String sectionId, String caller) {
	    Ensighten.evaluateEvent(this, "onTickStoryViewedInSection", new Object[]{sectionId, caller});
	    // Always returns 0; no view count is kept here.
	    return 0;
	}
}
