package com.cyvarix.next.data;

import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.EmbeddedContent;
import com.cyvarix.next.data.dataobjects.LayoutItem;
import com.cyvarix.next.data.dataobjects.Metadata;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.data.dataobjects.Taxonomy;
import com.cyvarix.next.data.dataobjects.TaxonomyItem;
import com.cyvarix.next.data.dataobjects.TaxonomyType;
import com.cyvarix.next.util.TextUtil;
import com.cyvarix.next.util.TimeUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.cyvarix.next.util.JSONUtilities.getBooleanElement;
import static com.cyvarix.next.util.JSONUtilities.getDoubleElement;
import static com.cyvarix.next.util.JSONUtilities.getIntegerElement;
import static com.cyvarix.next.util.JSONUtilities.getJsonArray;
import static com.cyvarix.next.util.JSONUtilities.getJsonObject;
import static com.cyvarix.next.util.JSONUtilities.getJsonObjectFromArray;
import static com.cyvarix.next.util.JSONUtilities.getStringElement;
import static com.cyvarix.next.util.JSONUtilities.getTimestampFromStringElement;
import static com.cyvarix.next.util.TimeUtilities.getTimestampFromISO8601String;

/**
 * Class to handle any and all JSON->Object mapping for PCMS data
 */
public final class DSJSONObjectMapping {
    /**
     * Called to parse the Keys keys from the JSONObject
     *
     * @param jsonProfile - JSONObject to parse
     * @return map of metadata keys to their values
     */
    public static HashMap<String, String> parseProfileKeys(JSONObject jsonProfile) throws JSONException {
        HashMap<String, String> metaMap = new HashMap<>();
        // "MetaData" must exist as an array, and each entry needs string "Key" and "Value" fields.
        // Otherwise the JSONException propagates to the caller. A repeated key keeps its last
        // value.
        JSONArray jsonSections = jsonProfile.getJSONArray("MetaData");
        String key;
        String value;
        JSONObject jsonItem;

        for (int i = 0; i < jsonSections.length(); i++) {
            jsonItem = jsonSections.getJSONObject(i);
            key = jsonItem.getString("Key");
            value = jsonItem.getString("Value");
            metaMap.put(key, value);
        }
        return metaMap;

    }

    /**
     * Converts a JSONArray to a arraylist of sections
     *
     * @param jsonSections JSONArray of section objects
     * @return list of sections whose id is not -1
     */
    public static ArrayList<SectionItem> parseSectionsJSONArray(
            JSONArray jsonSections) throws JSONException {
        ArrayList<SectionItem> list = new ArrayList<>();
        for (int i = 0; i < jsonSections.length(); i++) {
            JSONObject jsonItem = jsonSections.getJSONObject(i);
            SectionItem sectionItem = parseSectionItem(jsonItem);
            // Sections whose id is -1 are dropped from the result.
            if (sectionItem.getId() != -1) {
                list.add(sectionItem);
            }
        }
        return list;
    }

    /**
     * Parse info and generate a SectionItem object
     *
     * @param jsonItem JSONObject containing Section info
     * @return SectionItem object
     */
    public static SectionItem parseSectionItem(JSONObject jsonItem) {
        SectionItem sectionItem = new SectionItem();
        sectionItem.setAdzone(getStringElement(jsonItem, "AdZone"));
        sectionItem.setChildCount(getIntegerElement(jsonItem, "ChildCount"));
        sectionItem.setHidden(getBooleanElement(jsonItem, "Hidden"));
        sectionItem.setId(getIntegerElement(jsonItem, "Id"));
        sectionItem.setMarketId(getIntegerElement(jsonItem, "MarketId"));
        sectionItem.setName(getStringElement(jsonItem, "Name"));
        sectionItem.setParentId(getIntegerElement(jsonItem, "ParentId"));
        sectionItem.setPath(getStringElement(jsonItem, "Path"));
        sectionItem.setSequence(getIntegerElement(jsonItem, "Sequence"));
        // User order starts equal to the server sequence, and every parsed section is marked
        // active.
        sectionItem.setUserOrder(sectionItem.getSequence());
        sectionItem.setActive(true);
        JSONArray metadataJSONObject = getJsonArray(jsonItem, "MetaData");
        if (metadataJSONObject != null) {
            // The raw metadata text is stored before parsing. It is kept even when parseMetadata
            // returns null because an entry is not an object, in which case no parsed metadata is
            // added.
            sectionItem.setRawMetadata(metadataJSONObject.toString());
            List<Metadata> metadata = parseMetadata(metadataJSONObject);
            if (metadata != null) {
                for (Metadata m : metadata) {
                    sectionItem.addMetadata(m);
                }
            }
        }
        return sectionItem;
    }

    /**
     * parse the layout items
     *
     * @param layoutItems JSONObject layout items
     * @return ArrayList of LayoutItems
     */
    public synchronized static ArrayList<LayoutItem> parseLayoutItems(JSONArray layoutItems) throws JSONException {
        // All the synchronized static methods here share the class lock, so calls from different
        // threads run one at a time.
        ArrayList<LayoutItem> list = new ArrayList<>();
        for (int i = 0; i < layoutItems.length(); i++) {
            JSONObject jsonItem = layoutItems.getJSONObject(i);
            LayoutItem layoutItem = parseLayoutItem(jsonItem);
            // Entries without "Id" or "Type" come back null and are left out, so a position in the
            // result can differ from the position in the JSON array.
            if (layoutItem != null) {
                list.add(layoutItem);
            }
        }
        return list;
    }

    /**
     * parse the JSONObject to get a array list of contentitems
     *
     * @param jsonContent JSONObect containing content items in the Items obkect
     * @param parentId    the source id for the content
     * @return ArrayList of ContentItems
     */
    public static synchronized ArrayList<ContentItem> parseContentJSONArray(JSONObject jsonContent, String parentId) {
        // This delegates with no parent item, so no child count is updated.
        return parseContentJSONArray(jsonContent, parentId, null);
    }

    /**
     * Parse the JSONArray to get a arraylist of LayoutItems
     *
     * @param jsonContent JSONArray of layout items
     * @return ArrayList of LayoutItems
     */
    public static synchronized ArrayList<LayoutItem> parseLayoutJSONArray(JSONArray jsonContent) {
        ArrayList<LayoutItem> layoutItems = new ArrayList<>();
        try {
            // If any entry is not a JSON object, the exception is logged and an empty list is
            // returned. Entries parsed before the bad one are dropped too.
            layoutItems = parseLayoutItems(jsonContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return layoutItems;
    }

    /**
     * Called to create new incomplete content items and use existing content items when they exist with up to date a last modifieds
     *
     * @param layoutItems          processed layout items
     * @param existingContentItems items in database
     * @param parentId             parent source_id
     */
    public static synchronized ArrayList<ContentItem> createIncompletesAndMergeContentItems(ArrayList<LayoutItem> layoutItems, ArrayList<ContentItem> existingContentItems,
                                                                                            String parentId) {
        int layoutLen = layoutItems.size();
        int contentItemLen = existingContentItems.size();
        ArrayList<ContentItem> contentItems = new ArrayList<>();
        ContentItem item;
        ContentItem existingItem;
        for (int i = 0; i < layoutLen; i++) {
            item = createContentItemFromLayoutItem(layoutItems.get(i));
            //iterate over all items to find existing item to use.
            if (contentItemLen > 0) {
                existingItem = getExistingItem(existingContentItems, item.get_content_id());
                // An existing item replaces the new incomplete one only when both last-modified
                // times are equal. Any difference keeps the fresh incomplete item.
                if (existingItem != null && item.get_last_modified() == existingItem.get_last_modified()) {
                    item = existingItem;
                }
            }
            // The sequence is the 0-based position in the layout. The sequence and the parent id
            // are also written onto a reused existing item, which changes that object in place.
            item.setSequence(i);
            item.setParent_id(parentId);
            contentItems.add(item);
        }
        return contentItems;
    }

    /**
     * Called to create a ContentItem list from a Layout item list
     * @param layoutItems layout items list to convert
     * @param parentId the parent source id
     * @return list of content items
     */
    public static ArrayList<ContentItem> createContentItemsFromLayoutItems(
            ArrayList<LayoutItem> layoutItems, String parentId) {
        int i = 0;
        ArrayList<ContentItem> contentItems = new ArrayList<>();
        for (LayoutItem layoutItem : layoutItems) {
            ContentItem item = createContentItemFromLayoutItem(layoutItem);
            item.setSequence(i++);
            item.setParent_id(parentId);
            contentItems.add(item);
        }
        return contentItems;
    }

    /**
     * Called to get the existing content item in the list if content item ids are qual
     *
     * @param existingContentItems list of items to itterate over
     * @param contentId            content id to be retrieved
     * @return existing item or null
     */
    private static ContentItem getExistingItem(ArrayList<ContentItem> existingContentItems, String contentId) {
        ContentItem item;
        // The first item with an equal content id wins, and every existing item must have a
        // non-null content id. Each call scans the whole list, so merging n layout items against m
        // existing ones costs up to n×m comparisons.
        for (ContentItem existingContentItem : existingContentItems) {
            item = existingContentItem;
            if (item.get_content_id().equals(contentId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Called to convert a single layout item to its corresponding content item
     *
     * @param layoutItem - layout item
     * @return content item
     */
    public static ContentItem createContentItemFromLayoutItem(LayoutItem layoutItem) {
        ContentItem item = new ContentItem();
        // Items built from layout entries carry only id, type, title, brief and last-modified, so
        // they are marked incomplete.
        item.setIs_incomplete(true);
        item.set_last_modified(layoutItem.last_modified);
        item.set_type(ContentItem.getTypeForString(layoutItem.type));
        item.set_title(layoutItem.title);
        item.set_content_id(layoutItem.id);
        item.set_brief(layoutItem.description);
        return item;
    }

    /**
     * Parse the JSONObject to get a array list of contentitems
     *
     * @param jsonContent JSONObject containing content items
     * @param parentId    the source id for the content
     * @param parent      the contentItem
     * @return ArrayList of ContentItems
     */
    
    public static synchronized ArrayList<ContentItem> parseContentJSONArray(
            JSONObject jsonContent, String parentId, ContentItem parent) {
        ArrayList<ContentItem> contentItems = new ArrayList<>();
        try {
            if (parent != null) {
                // The parent's child count is taken from "TotalCount", not from the number of
                // items parsed here.
                parent.setChild_count(getIntegerElement(jsonContent, "TotalCount"));
            }
            // A missing "Items" array gives an empty list.
            JSONArray jsonItems = jsonContent.optJSONArray("Items");
            if (jsonItems != null) {
                for (int i = 0; i < jsonItems.length(); i++) {
                    JSONObject jsonItem = jsonItems.getJSONObject(i);
                    ContentItem contentItem = parseContentItem(jsonItem, parentId);
                    contentItems.add(contentItem);
                }
            }
        } catch (JSONException e) {
            // On a malformed entry the exception is logged, and the items parsed before it are
            // still returned.
            e.printStackTrace();
        }
        return contentItems;
    }

    /**
     * Parse a json object and create a contentItem
     *
     * @param jsonItem       json object representing a content item
     * @param parentSourceId id of the parent
     * @return item object populated by jsonitem
     */
    public static ContentItem parseContentItem(JSONObject jsonItem,
                                               String parentSourceId) {
        ContentItem contentItem = parseGenericContentItem(jsonItem, parentSourceId);
        return contentItem;
    }

    /**
     * Called to parse the layout item into a new layout item
     *
     * @param json - json layout object
     * @return layout object parsed from json
     */
    private static LayoutItem parseLayoutItem(JSONObject json) {
        LayoutItem item = null;

        if (json != null) {
            String title = null;
            String description = null;
            String type = json.optString("Type", null);
            String id = json.optString("Id", null);

            //call this to get a long ms time from the iso8601 date
            long last_modified_time = TimeUtilities.getTimestampFromISO8601String(json.optString("LastModifiedTime", null));
            JSONArray overrides = json.optJSONArray("Overrides");
            if (overrides != null) {
                List<Metadata> metadata = parseMetadata(overrides);
                if (metadata != null) {
                    for (Metadata md : metadata) {
                        // Override keys match case-insensitively, and a later duplicate replaces
                        // an earlier one. Without a matching override, title and description stay
                        // null.
                        if (md.getKey().equalsIgnoreCase("Title")) {
                            title = md.getValue();
                        } else if (md.getKey().equalsIgnoreCase("Description")) {
                            description = md.getValue();
                        }
                    }
                }
            }
            if (id != null && type != null) {
                item = new LayoutItem(id, type, title, last_modified_time, description);
            }
        }
        return item;
    }

    /**
     * Called to parse metadata for content items
     *
     * @param contentItem base contentItem
     * @param jsonItem    fullJsonItem
     * @return content items
     */
    private static ContentItem parseMetadataForContentItem(ContentItem contentItem, JSONObject jsonItem) {
        List<Metadata> metadata = parseMetadata(jsonItem, "MetaData");
        if (metadata != null) {
            // Metadata is applied in array order, so for a repeated key the last value wins.
            for (Metadata metadataItem : metadata) {
                contentItem = handleMetadataParse(contentItem, metadataItem);
            }
        }

        // Thumbnail and lead-thumbnail sizes are always fixed at 100 by 100. They are set after
        // the metadata loop, so no metadata value changes them.
        contentItem.set_thumbnail_width(100);
        contentItem.set_thumbnail_height(100);

        contentItem.set_lead_thumbnail_width(100);
        contentItem.set_lead_thumbnail_height(100);
        return contentItem;
    }

    /**
     * Parse the Raw taxonomy on content items
     *
     * @param contentItem content item to parse taxonomy into
     * @param jsonItem    json object to parse taxonomy from
     * @return contentItem modified with taxonomy set
     */
    private static ContentItem parseTaxonomyForContentItem(ContentItem contentItem, JSONObject jsonItem) {
        JSONObject taxonomyJSONObject = getJsonObject(jsonItem, "Taxonomy");
        if (taxonomyJSONObject != null) {
            Taxonomy taxonomy = parseTaxonomy(taxonomyJSONObject);
            // The raw taxonomy JSON text is kept alongside the parsed object.
            contentItem.setRaw_taxonomy(taxonomyJSONObject.toString());
            contentItem.setTaxonomy(taxonomy);
        }
        return contentItem;
    }

    /**
     * Parse the Raw taxonomy information into a taxonomy object
     *
     * @param taxonomyJSONObject JSONObject representing the taxonomy obejct
     * @return the taxonomy represented by the JSONObject
     */
    public static Taxonomy parseTaxonomy(JSONObject taxonomyJSONObject) {
        Taxonomy taxonomy = new Taxonomy();

        // handle taxonomy Type arrays
        Iterator<?> taxonomyTypesKeys = taxonomyJSONObject.keys();
        // The array has one slot per top-level key, and index advances once per key, so every slot
        // is filled. Types appear in the order keys() returns them.
        TaxonomyType[] taxonomyTypes = new TaxonomyType[taxonomyJSONObject
                .length()];
        String taxonomyTypeKey;
        JSONArray taxonomyItemsJSONArray;
        TaxonomyItem[] taxonomyItems;
        JSONObject taxonomyItemJSON;
        TaxonomyItem taxonomyItem;
        int index = 0;
        while (taxonomyTypesKeys.hasNext()) {
            taxonomyTypeKey = (String) taxonomyTypesKeys.next();
            taxonomyTypes[index] = new TaxonomyType();
            taxonomyTypes[index].setTypeOfTaxonomy(taxonomyTypeKey);
            // Every top-level value is expected to be an array of taxonomy item objects. Each item
            // records its group key as its type.
            taxonomyItemsJSONArray = getJsonArray(taxonomyJSONObject,
                    taxonomyTypeKey);
            if (taxonomyItemsJSONArray == null) {
                taxonomyItemsJSONArray = new JSONArray();
            }
            taxonomyItems = new TaxonomyItem[taxonomyItemsJSONArray.length()];
            // handle taxonomy item arrays
            for (int i = 0; i < taxonomyItemsJSONArray.length(); i++) {
                taxonomyItemJSON = getJsonObjectFromArray(
                        taxonomyItemsJSONArray, i);
                taxonomyItem = new TaxonomyItem();
                taxonomyItem.setId(getStringElement(taxonomyItemJSON, "Id"));
                taxonomyItem.setName(getStringElement(taxonomyItemJSON, "Name"));
                taxonomyItem.setWeight(getIntegerElement(taxonomyItemJSON, "Weight"));
                taxonomyItem.setType(taxonomyTypeKey);
                taxonomyItems[i] = taxonomyItem;
            }
            taxonomyTypes[index].set_taxonomyItems(taxonomyItems);
            index++;
        }
        taxonomy.set_taxonomyTypes(taxonomyTypes);
        return taxonomy;
    }

    /**
     * Called to parse the embedded content json objects into the content item
     *
     * @param contentItem content item to parese into
     * @param jsonItem    object to parse from
     * @return content item modified with embedded content and raw embedded content
     */
    
    private static ContentItem parseEmbeddedContentForContentItem(ContentItem contentItem, JSONObject jsonItem) {
        JSONObject embeddedJSONObject = getJsonObject(jsonItem, "EmbeddedContent");
        if (embeddedJSONObject != null) {
            EmbeddedContent embeddedContent = parseEmbeddedContent(embeddedJSONObject, contentItem.get_content_id());
            // The raw embedded JSON text is kept alongside the parsed object.
            contentItem.setRaw_embedded(embeddedJSONObject.toString());
            contentItem.setEmbeddedContent(embeddedContent);
        }
        return contentItem;
    }
    
    /**
     * Parse the embedded content into a embedded content object
     *
     * @param embeddedJSONObject JSONObject representing embedded content
     * @param parentId           parent id given to the embedded content items
     * @return embedded content objected parsed from JSONObject
     */
    
    public static EmbeddedContent parseEmbeddedContent(
            JSONObject embeddedJSONObject, String parentId) {
        EmbeddedContent embeddedContent = new EmbeddedContent();

        // get items
        JSONArray itemsJSONArray = getJsonArray(embeddedJSONObject, "Items");
        if (itemsJSONArray == null) {
            itemsJSONArray = new JSONArray();
        }
        ContentItem[] embeddedContentItems = new ContentItem[itemsJSONArray
                .length()];
        JSONObject contentItemJSON;
        for (int i = 0; i < itemsJSONArray.length(); i++) {
            contentItemJSON = getJsonObjectFromArray(itemsJSONArray, i);
            embeddedContentItems[i] = parseContentItem(contentItemJSON, parentId);
        }

        // get layout items
        JSONArray layoutJSONArray = getJsonArray(embeddedJSONObject, "Layout");
        if (layoutJSONArray == null) {
            layoutJSONArray = new JSONArray();
        }
        // A layout parse failure leaves an empty layout array instead of throwing.
        ArrayList<LayoutItem> embeddedContentArrayList = parseLayoutJSONArray(layoutJSONArray);
        LayoutItem[] layoutItems = embeddedContentArrayList
                .toArray(new LayoutItem[embeddedContentArrayList.size()]);

        // set required values
        embeddedContent.setEmbeddedContentItems(embeddedContentItems);
        embeddedContent.setLayoutItems(layoutItems);
        embeddedContent.setTimestamped(getTimestampFromStringElement(embeddedJSONObject, "Timestamped"));

        return embeddedContent;
    }

    /**
     * Handle the geocodes for a contentItem
     *
     * @param contentItem content item to parse geocodes into
     * @param jsonItem    json object to parse geocodes from
     */
    private static ContentItem parseGeoCodes(ContentItem contentItem, JSONObject jsonItem) {
        JSONArray geocodes = getJsonArray(jsonItem, "Geocodes");
        if (geocodes != null && geocodes.length() > 0) {
            // Only the first geocode is used; later entries are ignored.
            JSONObject geo = getJsonObjectFromArray(geocodes, 0);
            contentItem.setGeo_code_description(getStringElement(geo, "Description"));
            contentItem.setGeo_code_lat(getDoubleElement(geo, "Lat"));
            contentItem.setGeo_code_lon(getDoubleElement(geo, "Lon"));
        }
        return contentItem;
    }

    /**
     * Parse the section item to grab the path and product affiliate code
     *
     * @param contentItem contentItem to apply path to
     * @param jsonItem     jsonItem to grab path from
     */
    
    private static ContentItem parseSectionForAffiliate(ContentItem contentItem, JSONObject jsonItem) {
        JSONObject section = getJsonObject(jsonItem, "Section");
        contentItem.setSection_path(getStringElement(section, "Path"));
        contentItem.setProductAffiliateCode(getStringElement(section, "ProductAffiliateCode"));
        return contentItem;
    }

    /**
     * parse ContentItem info and generate a ContentItem object
     *
     * @param jsonItem        JSONObject containing ContentItem info
     * @param parentSectionId the id of the parent section
     * @return ContentItem object
     */
    public static ContentItem parseGenericContentItem(JSONObject jsonItem, String parentSectionId) {
        ContentItem contentItem = new ContentItem();
        contentItem.setParent_id(parentSectionId);
        contentItem.set_content_id(getStringElement(jsonItem, "Id"));
        // The nested calls run innermost first: metadata, then embedded content, taxonomy, section
        // and geocodes. Metadata must stay first because it sets the source type that the
        // ChildContent block below reads.
        contentItem = parseGeoCodes(parseSectionForAffiliate(parseTaxonomyForContentItem(parseEmbeddedContentForContentItem(parseMetadataForContentItem(contentItem, jsonItem
        ), jsonItem), jsonItem), jsonItem), jsonItem);

        contentItem.set_type(ContentItem.getTypeForString(getStringElement(jsonItem, "Type")));
        contentItem.setMime_type(getStringElement(jsonItem, "MimeType"));
        contentItem.setSequence(getIntegerElement(jsonItem, "Sequence"));
        contentItem.set_brief(getStringElement(jsonItem, "Description"));
        contentItem.set_title(getStringElement(jsonItem, "Title"));
        contentItem.set_content_id(getStringElement(jsonItem, "Id"));
        contentItem.set_credit(getStringElement(jsonItem, "Credit"));
        // The publication date and the timestamp both come from "DisplayTime".
        contentItem.set_pub_date(getTimestampFromStringElement(jsonItem, "DisplayTime"));
        contentItem.set_timestamp(getTimestampFromStringElement(jsonItem, "DisplayTime"));

        JSONObject childObj = getJsonObject(jsonItem, "ChildContent");
        if (childObj != null) {
            try {
                // "TotalCount" is read as a string and then parsed to an int. When it is missing,
                // the JSONException is logged, the child count keeps its default, and the children
                // below are still parsed.
                String totalCount = childObj.getString("TotalCount");
                contentItem.setChild_count(Integer.parseInt(totalCount));
                // The source type comes from the "SourceType" metadata parsed earlier in the
                // chain. Only photo galleries and premium video playlists copy the total into a
                // per-kind count, and the match is case-insensitive.
                if (contentItem.getSource_type() != null) { //if child object it part of a section/content block we need to parse totals differently.
                    if (contentItem.getSource_type().equalsIgnoreCase("photogallery")) {
                        contentItem.setChild_photo_count(contentItem.getChild_count());
                    } else if (contentItem.getSource_type().equalsIgnoreCase("premiumvideoplaylist")) {
                        contentItem.setChild_video_count(contentItem.getChild_count());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This recurses: each child goes back through parseGenericContentItem, so nested
            // ChildContent is parsed to any depth. The children get this item's content id as
            // their parent id. The synchronized methods lock on the class, and that lock is
            // reentrant, so the recursion on one thread does not block.
            ArrayList<ContentItem> childItems = parseContentJSONArray(childObj, contentItem.get_content_id());
            // An empty child list leaves the child array unset rather than storing an empty array.
            if (childItems.size() > 0) {
                contentItem.set_childContentItems(childItems.toArray(new ContentItem[childItems.size()]));
            }
        }
        return contentItem;
    }

    /**
     * Handles the metadata parse
     *
     * @param contentItem  contentItem to parse metadata into
     * @param metadataItem metadata to pull fields from
     */
    public static ContentItem handleMetadataParse(ContentItem contentItem, Metadata metadataItem) {

        // Keys match case-insensitively, and keys not listed here are ignored. The two time fields
        // are converted from ISO 8601 strings into timestamps.
        if (metadataItem.getKey().equalsIgnoreCase("LastModifiedTime")) {
            String value = metadataItem.getValue();
            contentItem.set_last_modified(getTimestampFromISO8601String(value));
        } else if (metadataItem.getKey().equalsIgnoreCase("CreateTime")) {
            String value = metadataItem.getValue();
            contentItem.set_created_on(getTimestampFromISO8601String(value));
        } else if (metadataItem.getKey().equalsIgnoreCase("Url")) {
            String value = metadataItem.getValue();
            contentItem.set_url(value);
        } else if (metadataItem.getKey().equalsIgnoreCase("AlternateThumbnailUrl")) {
            String value = metadataItem.getValue();
            contentItem.setAlternate_thumbnail_url(value);
        } else if (metadataItem.getKey().equalsIgnoreCase("ThumbnailUrl")) {
            String value = metadataItem.getValue();
            contentItem.setThumbnail_url(value);
        } else if (metadataItem.getKey().equalsIgnoreCase("Publication")) {
            String value = metadataItem.getValue();
            contentItem.setPublication(value);
        } else if (metadataItem.getKey().equalsIgnoreCase("SourceType")) {
            String value = metadataItem.getValue();
            contentItem.setSource_type(value);
        } else if (metadataItem.getKey().equalsIgnoreCase("SubscriptionType")) {
            String value = metadataItem.getValue();
            contentItem.setSubscription_type(value);
        } else if (metadataItem.getKey().equalsIgnoreCase("WebUrl")) {
            String value = metadataItem.getValue();
            contentItem.setWeb_url(value);
        } else if (metadataItem.getKey().equalsIgnoreCase("Body")) {
            // Only the body is run through TextUtil.curlQuotes; every other value is stored as
            // given.
            String value = metadataItem.getValue();
            value = TextUtil.curlQuotes(value);
            contentItem.set_body(value);
        } else if (metadataItem.getKey().equalsIgnoreCase("KickerText")) {
            String value = metadataItem.getValue();
            contentItem.setKicker_text(value);
        } else if (metadataItem.getKey().equalsIgnoreCase("PhotoServiceImageUrl")) {
            String value = metadataItem.getValue();
            contentItem.setPhotoservice_url(value);
        } else if (metadataItem.getKey().equalsIgnoreCase("Dateline")) {
            String value = metadataItem.getValue();
            contentItem.set_dateline(value);
        }

        return contentItem;
    }

    /**
     * parses metadata objects from parent Object
     *
     * @param parentObj JSON parent object
     * @param element   element key to parse by
     * @return List of Metadata objects
     */
    public static List<Metadata> parseMetadata(JSONObject parentObj,
                                               String element) {
        List<Metadata> list = null;
        JSONArray metadataObj = null;

        // This returns null, not an empty list, when either argument is null, when the element is
        // absent, or when it is not an array. Callers must check for null.
        if (parentObj == null || element == null) {
            return list;
        }

        if (parentObj.has(element)) {
            try {
                metadataObj = parentObj.getJSONArray(element);
            } catch (JSONException e) {
                // don't care
                e.printStackTrace();
                return list;
            }
            list = parseMetadata(metadataObj);
        }
        return list;
    }

    /**
     * parses metadata objects from parent json array
     *
     * @param metadataObj JSON parent array
     * @return List of Metadata objects
     */
    public static List<Metadata> parseMetadata(JSONArray metadataObj) {
        Metadata metadataItem;
        List<Metadata> metadata = null;
        if (metadataObj != null) {
            metadata = new ArrayList<>();
            for (int i = 0; i < metadataObj.length(); i++) {
                // One entry that is not a JSON object makes the whole result null and discards
                // entries already parsed. An empty array yields an empty list, and a null array
                // yields null.
                try {

                    metadataItem = parseMetadata(metadataObj.getJSONObject(i));
                    if (metadataItem != null) {
                        metadata.add(metadataItem);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return metadata;
    }

    /**
     * Called to parse a single metadata item
     *
     * @param metadataObj metadata json object
     * @return Metadata object for this configuration
     */
    public static Metadata parseMetadata(JSONObject metadataObj) {
        // Missing fields default to an empty string. Any non-null object therefore yields a
        // Metadata, even one with no "Key".
        String key = "";
        String value = "";
        String mimeType = "";
        Metadata metadata = null;

        if (metadataObj == null) {
            return metadata;
        }

        if (metadataObj.has("Key")) {
            key = getStringElement(metadataObj, "Key");
        }

        if (metadataObj.has("Value")) {
            value = getStringElement(metadataObj, "Value");
        }

        if (metadataObj.has("MimeType")) {
            mimeType = getStringElement(metadataObj,
                    "MimeType");
        }

        metadata = new Metadata(key, value, mimeType);
        return metadata;
    }
}
