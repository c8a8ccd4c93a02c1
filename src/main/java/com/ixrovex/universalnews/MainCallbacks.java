/*
 * Callbacks a component uses to reach its host: front-page list changes, fetching a topic's
 * content items, selection of items, special sections and links, the offline message, and read or
 * viewed tracking for articles.
 */
package com.ixrovex.universalnews;

import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.data.dataobjects.SpecialSectionItem;
import com.cyvarix.next.data.dataobjects.TaxonomyItem;

import java.util.ArrayList;

public interface MainCallbacks {
    void onFrontPagesChanged(TaxonomyItem taxonomyItem);
    void onFrontPagesUpdated(ArrayList<FrontPageItem> frontPageItems);
    ArrayList<FrontPageItem> getFrontPageItems();
    /**
     * Returns nothing and takes a ContentItemListener, so results come back through that
     * listener's received or not-received callbacks.
     */
    void onFetchTopicContentItems(String topicId, int resultRange, ContentItemListener listener);
    void onContentItemSelected(String topicId, ArrayList<ContentItem> items, String sectionName);
    void onContentItemSelected(String articleId, String topicId, ArrayList<ContentItem> items, String sectionName);
    void onSpecialSectionItemSelected(ArrayList<SpecialSectionItem> items, String source);
    void onWebLinkClicked(String link);
    void onShowOfflineMessage();
    void onMarkContentItemRead(String articleId);
    String onRecentlyViewedArticleId(String topicId);
    int onTickStoryViewedInSection(String articleId, String topicId);
}
