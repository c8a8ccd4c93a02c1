package com.cyvarix.next.data;

import android.content.Context;

import com.cyvarix.next.util.DSUtils;
import com.cyvarix.next.util.TextUtil;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Static builders for feed URLs. Each one fills a string resource template with positional
 * arguments, and most finish with the same trailing trio: genDateForSHA(), getAppId() and
 * generateSHA_1Hash().
 */
public final class DSFeedURLFactory {

    //Feed URLs

    /***
     * provides profile call url
     *
     * @param context
     * @return
     */
    public static String ProfileCallURL(Context context) {
        // The argument order must match the placeholder order in R.string.profile_url. Reordering
        // here without editing the resource shifts every value into the wrong slot.
        return context.getString(R.string.profile_url, DSUtils.getDSBaseUrl(context), context.getString(R.string.market_id), DSUtils.getContentProfile(context), DSUtils.genDateForSHA(), DSUtils.getAppId(context), DSUtils.generateSHA_1Hash(context));
    }

    /**
     * provides section call url
     *
     * @param context
     * @return
     */
    public static String SectionsCallURL(Context context) {
        return context.getString(R.string.sections_feed_url, DSUtils.getDSBaseUrl(context), context.getString(R.string.market_id), DSUtils.getContentProfile(context), DSUtils.genDateForSHA(), DSUtils.getAppId(context), DSUtils.generateSHA_1Hash(context));
    }

    /**
     * Gives content for a selected nav/section/page
     *
     * @param context
     * @param sectionId
     * @param pageIndex
     * @param pageSize
     * @param typeStructure -child
     * @param typeArray     -Article,Photo,BlogPost
     * @return
     */
    public static String ContentForSectionURL(Context context, String sectionId, int pageIndex, int pageSize, String typeStructure, String typeArray, Boolean expand, String searchQuery) {
        String temp;
        // Both null and the literal text "null" count as no query. Any other value is appended raw
        // after the formatted URL, so it must already be a valid URL suffix.
        if (searchQuery == null || searchQuery.equals("null")) {
            temp = "";
        } else {
            temp = searchQuery;
        }
        return context.getString(R.string.section_content_feed_url, DSUtils.getDSBaseUrl(context), sectionId, context.getString(R.string.market_id), pageIndex, pageSize, typeStructure, typeArray, DSUtils.getContentProfile(context), expand, DSUtils.genDateForSHA(), DSUtils.getAppId(context), DSUtils.generateSHA_1Hash(context)) + temp;
    }

    /**
     * Gets Layout for a selected nav/section
     *
     * @param context
     * @param sectionId
     * @param typeArray
     * @param searchQuery
     * @return
     */
    public static String LayoutForSectionURL(Context context, String sectionId, String typeArray, String searchQuery) {
        String temp;
        if (searchQuery == null || searchQuery.equals("null")) {
            temp = "";
        } else {
            temp = searchQuery;
        }
        return context.getString(R.string.section_layout_feed_url, DSUtils.getDSBaseUrl(context), sectionId, context.getString(R.string.market_id), typeArray, DSUtils.getContentProfile(context), DSUtils.genDateForSHA(), DSUtils.getAppId(context), DSUtils.generateSHA_1Hash(context)) + temp;
    }

    /**
     * gets popular content data
     *
     * @param context
     * @param sectionIds
     * @return
     */
    public static String PopularFollowedURL(Context context, String sectionIds) {

        return context.getString(R.string.popular_followed_feed_url, DSUtils.getDSBaseUrl(context), sectionIds, DSUtils.genDateForSHA(), DSUtils.getAppId(context), DSUtils.generateSHA_1Hash(context));
    }

    /**
     * @param context
     * @param itemId
     * @return url of following data
     */
    public static String ContentForFollowingItem(Context context, String itemId, int pageSize) {
        // This fixed type list overrides any caller choice. ContentForFollowingItems uses the same
        // list.
        String typeArray = "Article,Photo,BlogPost,Column,Video";
        return context.getString(R.string.following_content_feed_url, DSUtils.getDSBaseUrl(context), context.getString(R.string.market_id), itemId, pageSize, typeArray, DSUtils.genDateForSHA(), DSUtils.getAppId(context), DSUtils.generateSHA_1Hash(context));
    }

    /*
        Return contents for multiple following ids, to reduce the number of calls
     */
    public static String ContentForFollowingItems(Context context, ArrayList<String> itemIds, int pageSize) {
        String typeArray = "Article,Photo,BlogPost,Column,Video";
        // This uses the same template as ContentForFollowingItem, with the ids joined by commas
        // into the single id slot. For example, ["a","b"] becomes "a,b".
        return context.getString(R.string.following_content_feed_url, DSUtils.getDSBaseUrl(context), context.getString(R.string.market_id), TextUtil.join(itemIds, ","), pageSize, typeArray, DSUtils.genDateForSHA(), DSUtils.getAppId(context), DSUtils.generateSHA_1Hash(context));
    }

    /**
     * Gives content for a selected content Item
     *
     * @param context
     * @param sectionId
     * @param pageIndex
     * @param pageSize
     * @param typeStructure -child
     * @param typeArray     -Article,Photo,BlogPost
     * @return
     */
    public static String SingleItemUrl(Context context, String sectionId, int pageIndex, int pageSize, String typeStructure, String typeArray, Boolean expand, String searchQuery) {
        String temp;

        // Only null is dropped here. The text "null" is appended as is, unlike in
        // ContentForSectionURL and LayoutForSectionURL.
        if (searchQuery == null) {
            temp = "";
        } else {
            temp = searchQuery;
        }

        return context.getString(R.string.single_content_item_url, DSUtils.getDSBaseUrl(context), sectionId, context.getString(R.string.market_id), pageIndex, pageSize, typeStructure, typeArray, DSUtils.getContentProfile(context), expand, DSUtils.genDateForSHA(), DSUtils.getAppId(context), DSUtils.generateSHA_1Hash(context)) + temp;
    }

    /**
     * Gives content for a selected content Item
     *
     * @param context
     * @param sectionId
     * @param pageIndex
     * @param pageSize
     * @param typeStructure -child
     * @param typeArray     -Article,Photo,BlogPost
     * @return
     */
    public static String SingleItemUrl2(Context context, String sectionId, int pageIndex, int pageSize, String typeStructure, String typeArray, Boolean expand, String searchQuery) {
        String temp;
        if (searchQuery == null) {
            temp = "";
        } else {
            temp = searchQuery;
        }

        return context.getString(R.string.single_content_item_url2, DSUtils.getDSBaseUrl(context), sectionId, context.getString(R.string.market_id), pageIndex, pageSize, typeStructure, typeArray, DSUtils.getContentProfile(context), expand, DSUtils.genDateForSHA(), DSUtils.getAppId(context), DSUtils.generateSHA_1Hash(context)) + temp;
    }

    /**
     * Gives content for a selected content Item
     *
     * @param context
     * @param contentId
     * @param searchQuery
     * @return
     */
    public static String SingleContentItemUrl(Context context, String contentId, String searchQuery) {
        String temp;
        if (searchQuery == null) {
            temp = "";
        } else {
            temp = searchQuery;
        }
        return context.getString(R.string.single_content_item, DSUtils.getDSBaseUrl(context), contentId, context.getString(R.string.market_id), DSUtils.getContentProfile(context), DSUtils.genDateForSHA(), DSUtils.getAppId(context), DSUtils.generateSHA_1Hash(context)) + temp;
    }

    /**
     * Gives content for a selected nav/section/page
     *
     * @param context
     * @param contentArrayList
     * @param pageSize
     * @param typeStructure    -child
     * @param typeArray        -Article,Photo,BlogPost
     * @return
     */
    public static String MultiItemUrl(Context context, HashSet<String> contentArrayList, int pageSize, String typeStructure, String typeArray, Boolean expandImage, String searchProfile) {
        String temp = "";
        // HashSet iteration order is unspecified, so the ids may not appear in insertion order.
        // Duplicates are already collapsed by the set. An empty set leaves the id slot empty.
        for (String contentId : contentArrayList) {
            temp += contentId + ",";
        }
        //Trimming comma
        if (temp.length() > 0) {
            temp = temp.substring(0, temp.length() - 1);
        }

        // searchProfile is concatenated without a null check, so a null argument adds the text
        // "null" to the URL. Note that typeArray comes before typeStructure here, the reverse of
        // the other section builders.
        return context.getString(R.string.multiple_child_content, DSUtils.getDSBaseUrl(context), context.getString(R.string.market_id), temp, pageSize, typeArray, typeStructure, DSUtils.getContentProfile(context), expandImage, DSUtils.genDateForSHA(), DSUtils.getAppId(context), DSUtils.generateSHA_1Hash(context)) + searchProfile;
    }

    public static String PhotoGalleryContentForSectionURL(Context context, String sectionId, int pageSize, String typeStructure) {
        return context.getString(R.string.section_photo_content_feed_url, DSUtils.getDSBaseUrl(context), sectionId, context.getString(R.string.market_id), pageSize, typeStructure, DSUtils.getContentProfile(context), DSUtils.genDateForSHA(), DSUtils.getAppId(context), DSUtils.generateSHA_1Hash(context));
    }

}
