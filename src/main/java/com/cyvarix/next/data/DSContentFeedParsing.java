/*
 * Turns raw JSON feed strings into app data objects. Each method parses the text with org.json,
 * picks the root array, the root object, a first element or a named child, and hands that to
 * DSJSONObjectMapping for mapping. Every method treats a null string as no data and catches
 * JSONException by printing the stack trace and returning its starting value. Callers therefore
 * get an empty list, an empty map, an empty string or, for the single-item parser, null instead of
 * an exception. Most methods are synchronized static, so they lock the class object and run one at
 * a time; getMapOfFirstArticleLastModififedToTopicIds and parseLayout take no lock.
 */
package com.cyvarix.next.data;

import android.util.Log;

import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.LayoutItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.data.dataobjects.TaxonomyItem;
import com.cyvarix.next.util.JSONUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DSContentFeedParsing {

    // String is profile_meta_key, String is profile_meta_value
    public synchronized static HashMap<String, String> parseFeedForProfileMetaItemsArray(String rawJSONfeedString) {

        HashMap<String, String> profileMetaItems = new HashMap<String, String>();

        if (rawJSONfeedString != null) {
            try {
                JSONObject json_response = new JSONObject(rawJSONfeedString);
                // The feed root must be a JSON object; a root array or malformed text throws
                // before this assignment, so the empty map created above is returned.
                profileMetaItems = DSJSONObjectMapping.parseProfileKeys(json_response);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return profileMetaItems;
    }

    // This sa series of methods that parse a feed and return an objected mapped by DSJSONObjectMapping
    public synchronized static ArrayList<SectionItem> parseFeedForSectionItemsArray(String rawJSONfeedString) {

        ArrayList<SectionItem> sectionItems = new ArrayList<SectionItem>();

        if (rawJSONfeedString != null) {
            try {
                // Section feeds are expected as a top-level JSON array, unlike the profile and
                // content feeds, which start with an object.
                JSONArray json_response = new JSONArray(rawJSONfeedString);
                sectionItems = DSJSONObjectMapping.parseSectionsJSONArray(json_response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sectionItems;
    }

    /**
     * Parses a feed whose root is a JSON object and passes tribune_section_id through to
     * DSJSONObjectMapping. An empty result can mean null input, a parse failure or no mapped
     * content, and callers cannot tell these apart.
     */
    public synchronized static ArrayList<ContentItem> parseFeedForContentItemsArray(String rawJSONfeedString, String tribune_section_id) {

        ArrayList<ContentItem> contentItems = new ArrayList<ContentItem>();

        if (rawJSONfeedString != null) {
            try {
                JSONObject json_response = new JSONObject(rawJSONfeedString);
                contentItems = DSJSONObjectMapping.parseContentJSONArray(json_response, tribune_section_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return contentItems;
    }

    public synchronized static ArrayList<ContentItem> parseFeedForFirstFollowingContentItemsArray(String rawJSONfeedString, String following_id) {

        ArrayList<ContentItem> contentItems = new ArrayList<ContentItem>();

        if (rawJSONfeedString != null) {
            try {
                // The feed must be a top-level array, and only its first element is mapped, with
                // following_id as the section id; a non-empty result is returned at once. A first
                // element that is not an object makes optJSONObject return null, which skips this
                // step.
                JSONArray json_response = new JSONArray(rawJSONfeedString);
                JSONObject json_objet  = json_response.optJSONObject(0);
                if (json_objet != null) {
                    contentItems = DSJSONObjectMapping.parseContentJSONArray(json_objet, following_id);
                    if (contentItems.size() > 0) {
                        return contentItems;
                    }
                }

                JSONObject json_content = new JSONObject(rawJSONfeedString);
                contentItems = DSJSONObjectMapping.parseContentJSONArray(json_content, following_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return contentItems;
    }

    /**
     * Builds a map from each array element's TopicId to the last-modified time of the first
     * content item mapped from that element. For example, elements with TopicId a and b give a map
     * of a and b to the times of their first items. Elements that are not objects, or that map to
     * no items, add no entry. A TopicId repeated in a later element that yields items replaces the
     * earlier value.
     */
    public static HashMap<String, Long> getMapOfFirstArticleLastModififedToTopicIds(String rawJSONfeedString, String following_id) {

        HashMap<String, Long> topticIdToDateMap = new HashMap<String, Long>();
        ArrayList<ContentItem> contentItems = new ArrayList<ContentItem>();

        if (rawJSONfeedString != null) {
            try {
                JSONArray json_response = new JSONArray(rawJSONfeedString);

                for (int i = 0; i < json_response.length(); i++) {
                    JSONObject json_article = json_response.optJSONObject(i);
                    if (json_article != null) {
                        String topicId = JSONUtilities.getStringElement(json_article ,"TopicId");
                        contentItems = DSJSONObjectMapping.parseContentJSONArray(json_article, topicId);
                        if (contentItems.size() > 0) {
                            // Only the first mapped item's time is stored; later items from the
                            // same element are not compared.
                            topticIdToDateMap.put(topicId, contentItems.get(0).get_last_modified());
                        }
                    }
                }

                JSONObject json_objet  = json_response.optJSONObject(0);
                if (json_objet != null) {
                    contentItems = DSJSONObjectMapping.parseContentJSONArray(json_objet, following_id);
                    if (contentItems.size() > 0) {
                        return topticIdToDateMap;
                    }
                }

                if (contentItems.size() != 0) {
                    long lastupdated = contentItems.get(0).get_last_modified();
                    JSONObject json_content = new JSONObject(rawJSONfeedString);
                    contentItems = DSJSONObjectMapping.parseContentJSONArray(json_content, following_id);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return topticIdToDateMap;
    }

    /**
     * Unlike parseLayout, this expects the layout items to be the root array itself rather than
     * sitting under a Layout key.
     */
    public synchronized static ArrayList<LayoutItem> parseFeedForLayoutArray(String rawJSONfeedString) {

        ArrayList<LayoutItem> layoutItems = new ArrayList<LayoutItem>();

        if (rawJSONfeedString != null) {
            try {
                JSONArray json_response = new JSONArray(rawJSONfeedString);
                layoutItems = DSJSONObjectMapping.parseLayoutJSONArray(json_response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return layoutItems;
    }

    /**
     * Returns the Layout array of a root object, re-serialized by toString rather than copied from
     * the input text. A missing or non-array Layout makes getJSONArray throw, which leaves the
     * empty string.
     */
    public synchronized static String parseRawLayout(String rawJSONfeedString) {

        String rawLayout = "";

        if (rawJSONfeedString != null) {
            try {
                JSONObject base = new JSONObject(rawJSONfeedString);

                JSONArray layoutJSON = base.getJSONArray("Layout");

                rawLayout = layoutJSON.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rawLayout;
    }

    /**
     * Uses the same Layout lookup as parseRawLayout, but maps the array to LayoutItem objects
     * instead of keeping it as text.
     */
    public static ArrayList<LayoutItem> parseLayout(String rawLDJSONfeedString) {
        ArrayList<LayoutItem> layoutItems = new ArrayList<>();
        if (rawLDJSONfeedString != null) {
            try {
                JSONObject base = new JSONObject(rawLDJSONfeedString);
                JSONArray layoutArray = base.getJSONArray("Layout");
                layoutItems = DSJSONObjectMapping.parseLayoutJSONArray(layoutArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return layoutItems;
    }

    /**
     * Reads the Layout array from the first element of a root array. An empty array or a
     * non-object first element returns the empty string without an exception.
     */
    public synchronized static String parseRawFollowingLayout(String rawJSONfeedString) {

        String rawLayout = "";

        if (rawJSONfeedString != null) {
            try {
                JSONArray base = new JSONArray(rawJSONfeedString);

                JSONObject json_layout  = base.optJSONObject(0);
                if (json_layout != null) {
                   JSONArray layoutJSON = json_layout.getJSONArray("Layout");

                    rawLayout = layoutJSON.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rawLayout;
    }

    // Keys of the popular following feed are looked up in lower case
    public synchronized static ArrayList<TaxonomyItem> parsePopularFollowing(String feed) {
        ArrayList<TaxonomyItem> followingItems = new ArrayList<TaxonomyItem>();
        if (feed != null) {
            JSONObject json_object = null;

            try {
                json_object = new JSONObject(feed);
                String topicsArrayLabel = "Topics".toLowerCase(Locale.getDefault());
                // A missing topics array throws here, so the result is an empty list.
                JSONArray jsonArray = json_object.getJSONArray(topicsArrayLabel);
                for (int i=0; i <jsonArray.length(); i++){
                    // getJSONObject throws on a non-object element. Items added before that point
                    // stay in the returned list, so a failure part way through gives a partial
                    // result.
                    JSONObject onePopularFollowing = jsonArray.getJSONObject(i);
                    String id = onePopularFollowing.optString("Id".toLowerCase(Locale.ROOT));
                    String name = onePopularFollowing.optString("Name".toLowerCase(Locale.getDefault()));
                    // optString returns an empty string for a missing key, so entries without an
                    // id or name are dropped. For a topics array holding one entry with id 7 and
                    // name Sports and another with only a name, only the first becomes a
                    // TaxonomyItem.
                    if (!id.isEmpty() && !name.isEmpty()) {
                        TaxonomyItem followingItem = new TaxonomyItem(id, name);
                        followingItems.add(followingItem);
                    }
                }

            } catch (JSONException e) {
                Log.v("FEEDPARSE", "--- FOLLOWING PARSE FAILED");
                e.printStackTrace();
            }
        }
        return followingItems;
    }

    /**
     * Overload for callers that have no parent item; it passes null as the parent.
     */
    public synchronized static ArrayList<ContentItem> parseFeedForChildContentItemsArray(String rawJSONfeedString, String tribune_section_id) {
        return parseFeedForChildContentItemsArray(rawJSONfeedString, tribune_section_id, null);
    }

    public synchronized static ArrayList<ContentItem> parseFeedForChildContentItemsArray(String rawJSONfeedString, String tribune_section_id, ContentItem parent) {

        ArrayList<ContentItem> contentItems = new ArrayList<ContentItem>();

        if (rawJSONfeedString != null) {
            try {
                JSONObject json_response = new JSONObject(rawJSONfeedString);

                // Only the ChildContent object is mapped. A feed without that key returns an empty
                // list without raising, while a ChildContent that is not an object throws and also
                // yields an empty list.
                if (json_response.has("ChildContent")) {
                    JSONObject jsonChildContent = json_response.getJSONObject("ChildContent");
                    contentItems = DSJSONObjectMapping.parseContentJSONArray(jsonChildContent, tribune_section_id, parent);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return contentItems;
    }


    /**
     * Returns null rather than an empty value when the input is null or does not parse, so callers
     * must check for null before using the result.
     */
    public synchronized static ContentItem parseSingleContentItem(String rawJSONfeedString, String tribune_section_id) {



        ContentItem contentItem = null;

        if (rawJSONfeedString != null) {
            try {
                JSONObject json_response = new JSONObject(rawJSONfeedString);
                contentItem = DSJSONObjectMapping.parseContentItem(json_response, tribune_section_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return contentItem;
    }

}
