/*
 * Converts the app's section, content and taxonomy items into ContentValues rows for the database
 * and rebuilds them from Cursor rows. Each put method and its matching cursor reader use the same
 * literal column names, so renaming a column means changing both sides and the table. Booleans are
 * written as 1 or 0, or as Boolean values for sections, and are read back by comparing the integer
 * with 1. Fields that hold JSON (section metadata, content taxonomy and embedded content) are
 * stored as raw text and parsed again through DSJSONObjectMapping on every read. The list readers
 * walk the cursor by position and leave it open for the caller.
 */
package com.cyvarix.next.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.data.dataobjects.TaxonomyItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DSContentObjectToDatabaseMapping {

    /**
     * Builds the row for one section. hidden and prefetch are put as Boolean values, and
     * getSectionItemFromCursor reads them back as integers equal to 1. The metadata is stored only
     * as its raw JSON text.
     */
    public static ContentValues getDBValuesForSectionItem(SectionItem sectionItem) {
        ContentValues values = new ContentValues();
        values.put("Name", sectionItem.getName());
        values.put("ad_zone", sectionItem.getAdzone());
        values.put("last_updated", sectionItem.getLastUpdated());
        values.put("path", sectionItem.getPath());
        values.put("child_count", sectionItem.getChildCount());
        values.put("market_id", sectionItem.getMarketId());
        values.put("parent_id", sectionItem.getParentId());
        values.put("id", sectionItem.getId());
        values.put("hidden", sectionItem.isHidden());
        values.put("sequence", sectionItem.getSequence());
        values.put("prefetch", sectionItem.isPrefetch());
        values.put("raw_metadata", sectionItem.getRawMetadata());

        return values;
    }

    public static ArrayList<SectionItem> getSectionItemArrayListFromCursor(Cursor cursor) {
        ArrayList<SectionItem> sectionItems = new ArrayList<SectionItem>();

        if (cursor != null) {
            // Visits rows 0 to getCount()-1 with moveToPosition, so the cursor's starting position
            // does not matter. The cursor ends on its last row and is not closed here, and a null
            // cursor gives an empty list.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                SectionItem item = getSectionItemFromCursor(cursor);
                sectionItems.add(item);
            }
        }
        return sectionItems;
    }

    /**
     * Reads one section from the cursor's current row. The caller must have positioned the cursor,
     * and its projection must include every column named below.
     */
    public static SectionItem getSectionItemFromCursor(Cursor cursor) {
        SectionItem item = new SectionItem();
        item.setName(cursor.getString(cursor.getColumnIndex("Name")));
        item.setId(cursor.getInt(cursor.getColumnIndex("id")));
        item.setMarketId(cursor.getInt(cursor.getColumnIndex("market_id")));
        item.setParentId(cursor.getInt(cursor.getColumnIndex("parent_id")));
        item.setPath(cursor.getString(cursor.getColumnIndex("path")));
        item.setChildCount(cursor.getInt(cursor.getColumnIndex("child_count")));
        item.setAdzone(cursor.getString(cursor.getColumnIndex("ad_zone")));
        item.setLastUpdated(cursor.getLong(cursor.getColumnIndex("last_updated")));
        // Only the integer 1 maps to true; a stored 0 or any other number reads as false.
        item.setHidden((cursor.getInt(cursor.getColumnIndex("hidden")) == 1));
        item.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
        item.setPrefetch((cursor.getInt(cursor.getColumnIndex("prefetch")) == 1));

        String rawMetadata = cursor.getString(cursor.getColumnIndex("raw_metadata"));
        // The raw text is kept even if the parse below fails, so getDBValuesForSectionItem can
        // write the same metadata back.
        item.setRawMetadata(rawMetadata);

        if (rawMetadata != null && !rawMetadata.isEmpty()) {
            try {
                // Section metadata is stored as a JSON array. Text that does not parse leaves the
                // metadata unset and only prints the stack trace.
                JSONArray json_array = new JSONArray(rawMetadata);
                item.setMetadata(DSJSONObjectMapping.parseMetadata(json_array));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return item;
    }

    /**
     * Several columns are named differently from the fields they hold: date_modified holds the
     * last-modified time, description holds the brief and display_time holds the publish date.
     * getContentItemFromCursor uses the same names, including the spellings thumnail_path and
     * columnist_twiter, and these must stay identical on both sides.
     */
    public static ContentValues getDBValuesForContentItem(ContentItem contentItem) {
        ContentValues values = new ContentValues();
        values.put("title", contentItem.get_title());
        values.put("body", contentItem.get_body());
        values.put("dateline", contentItem.get_dateline());
        values.put("kicker_text", contentItem.getKicker_text());
        values.put("date_modified", contentItem.get_last_modified());
        values.put("create_time", contentItem.get_created_on());
        // The id column holds the content id. The _id that getContentItemFromCursor reads back is
        // never put here.
        values.put("id", contentItem.get_content_id());
        values.put("description", contentItem.get_brief());
        values.put("credit", contentItem.get_credit());
        values.put("display_time", contentItem.get_pub_date());
        values.put("type", contentItem.get_type());
        values.put("parent_context", contentItem.getParent_context());
        values.put("mime_type", contentItem.getMime_type());
        values.put("image_path", contentItem.getImg_url());
        // Booleans are stored as explicit integers: true becomes 1 and false becomes 0.
        values.put("is_incomplete", contentItem.isIncomplete() ? 1 : 0);
        values.put("child_count", contentItem.getChild_count());
        values.put("related_count", contentItem.getRelated_count());
        values.put("thumnail_path", contentItem.getThumbnail_url());
        values.put("alt_thumbnail_path", contentItem.getAlternate_thumbnail_url());
        values.put("photo_service_url", contentItem.getPhotoservice_url());
        values.put("extra_img_2", contentItem.getExtra_img2());
        values.put("extra_img_3", contentItem.getExtra_img3());
        values.put("publication", contentItem.getPublication());
        values.put("slug", contentItem.get_slug());
        values.put("web_url", contentItem.getWeb_url());
        values.put("url", contentItem.get_url());
        values.put("source_type", contentItem.getSource_type());
        values.put("subscription_type", contentItem.getSubscription_type());
        values.put("is_graphic", contentItem.getIs_graphic() ? 1 : 0);
        values.put("video_id", contentItem.getVideo_id());
        values.put("columnist_bio", contentItem.getColumnist_bio());
        values.put("columnist_email", contentItem.getColumnist_email());
        values.put("columnist_facebook", contentItem.getColumnist_facebook());
        values.put("columnist_name", contentItem.getColumnist_name());
        values.put("columnist_twiter", contentItem.getColumnist_twitter());
        values.put("columnist_thumbnail", contentItem.getColumnist_thumbnail());
        values.put("columnist_alt_thumbnail", contentItem.getColumnist_alternate_thumbnail());
        values.put("child_photo_count", contentItem.getChild_photo_count());
        values.put("child_video_count", contentItem.getChild_video_count());
        values.put("is_opinion_editorial", contentItem.getIs_opinion_editorial() ? 1 : 0);
        values.put("comments_count", contentItem.getComments_count());
        values.put("geocodes_count", contentItem.getGeocodes_count());
        values.put("sequence", contentItem.getSequence());
        values.put("parent_id", contentItem.getParent_id());
        values.put("section_path", contentItem.getSection_path());
        values.put("product_affiliate_code", contentItem.getProductAffiliateCode());

        values.put("geo_description", contentItem.getGeo_code_description());
        values.put("geo_latitude", contentItem.getGeo_code_lat());
        values.put("geo_longitude", contentItem.getGeo_code_lon());

        // Taxonomy and embedded content are stored as their raw JSON text and parsed again when
        // the row is read.
        values.put("taxonomy", contentItem.getRaw_taxonomy());
        values.put("embedded_content", contentItem.getRaw_embedded());

        return values;
    }

    /**
     * Uses the same position-by-position walk as getSectionItemArrayListFromCursor; a null or
     * empty cursor gives an empty list.
     */
    public static ArrayList<ContentItem> getContentItemsFromCursor(Cursor cursor) {
        ArrayList<ContentItem> contentItems = new ArrayList<ContentItem>();

        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                contentItems.add(getContentItemFromCursor(cursor));
            }
        }
        return contentItems;
    }

    public static ContentItem getContentItemFromCursor(Cursor cursor) {
        ContentItem item = new ContentItem();

        // The integer _id is converted to a String for set_id. The content id, read from the id
        // column below, is a separate value.
        item.set_id(String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
        item.set_title(cursor.getString(cursor.getColumnIndex("title")));
        item.set_body(cursor.getString(cursor.getColumnIndex("body")));
        item.set_dateline(cursor.getString(cursor.getColumnIndex("dateline")));
        item.setKicker_text(cursor.getString(cursor.getColumnIndex("kicker_text")));
        item.set_last_modified(cursor.getLong(cursor.getColumnIndex("date_modified")));
        item.set_created_on(cursor.getLong(cursor.getColumnIndex("create_time")));
        item.set_content_id(cursor.getString(cursor.getColumnIndex("id")));
        item.set_brief(cursor.getString(cursor.getColumnIndex("description")));
        item.set_credit(cursor.getString(cursor.getColumnIndex("credit")));
        item.set_pub_date(cursor.getLong(cursor.getColumnIndex("display_time")));
        item.set_type(cursor.getInt(cursor.getColumnIndex("type")));
        item.setParent_context(cursor.getInt(cursor.getColumnIndex("parent_context")));
        item.setMime_type(cursor.getString(cursor.getColumnIndex("mime_type")));
        item.setImg_url(cursor.getString(cursor.getColumnIndex("image_path")));
        // A row written with is_incomplete true holds 1 and reads back as true; a 0 reads back as
        // false.
        item.setIs_incomplete(cursor.getInt(cursor.getColumnIndex("is_incomplete")) == 1);
        item.setChild_count(cursor.getInt(cursor.getColumnIndex("child_count")));
        item.setRelated_count(cursor.getInt(cursor.getColumnIndex("related_count")));
        item.setThumbnail_url(cursor.getString(cursor.getColumnIndex("thumnail_path")));
        item.setAlternate_thumbnail_url(cursor.getString(cursor.getColumnIndex("alt_thumbnail_path")));
        item.setPhotoservice_url(cursor.getString(cursor.getColumnIndex("photo_service_url")));
        item.setExtra_img2(cursor.getString(cursor.getColumnIndex("extra_img_2")));
        item.setExtra_img3(cursor.getString(cursor.getColumnIndex("extra_img_3")));
        item.setPublication(cursor.getString(cursor.getColumnIndex("publication")));
        item.setSource_type(cursor.getString(cursor.getColumnIndex("source_type")));
        item.setSubscription_type(cursor.getString(cursor.getColumnIndex("subscription_type")));
        item.set_slug(cursor.getString(cursor.getColumnIndex("slug")));
        item.setWeb_url(cursor.getString(cursor.getColumnIndex("web_url")));
        item.set_url(cursor.getString(cursor.getColumnIndex("url")));
        item.setIs_graphic(cursor.getInt(cursor.getColumnIndex("is_graphic")) == 1);
        item.setVideo_id(cursor.getString(cursor.getColumnIndex("video_id")));
        item.setColumnist_bio(cursor.getString(cursor.getColumnIndex("columnist_bio")));
        item.setColumnist_email(cursor.getString(cursor.getColumnIndex("columnist_email")));
        item.setColumnist_facebook(cursor.getString(cursor.getColumnIndex("columnist_facebook")));
        item.setColumnist_name(cursor.getString(cursor.getColumnIndex("columnist_name")));
        item.setColumnist_twitter(cursor.getString(cursor.getColumnIndex("columnist_twiter")));
        item.setColumnist_thumbnail(cursor.getString(cursor.getColumnIndex("columnist_thumbnail")));
        item.setColumnist_alternate_thumbnail(cursor.getString(cursor.getColumnIndex("columnist_alt_thumbnail")));
        item.setChild_photo_count(cursor.getInt(cursor.getColumnIndex("child_photo_count")));
        item.setChild_video_count(cursor.getInt(cursor.getColumnIndex("child_video_count")));
        item.setIs_opinion_editorial(cursor.getInt(cursor.getColumnIndex("is_opinion_editorial")) == 1);
        item.setComments_count(cursor.getInt(cursor.getColumnIndex("comments_count")));
        item.setGeocodes_count(cursor.getInt(cursor.getColumnIndex("geocodes_count")));
        item.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
        item.setParent_id(cursor.getString(cursor.getColumnIndex("parent_id")));
        item.setSection_path(cursor.getString(cursor.getColumnIndex("section_path")));
        item.setProductAffiliateCode(cursor.getString(cursor.getColumnIndex("product_affiliate_code")));

        item.setGeo_code_description(cursor.getString(cursor.getColumnIndex("geo_description")));
        // Latitude and longitude are read as doubles, matching the numeric values put by
        // getDBValuesForContentItem.
        item.setGeo_code_lat(cursor.getDouble(cursor.getColumnIndex("geo_latitude")));
        item.setGeo_code_lon(cursor.getDouble(cursor.getColumnIndex("geo_longitude")));

        // Unlike embedded content below, the raw taxonomy is copied only when it is non-null and
        // non-empty. It is set before parsing, so it survives JSON that fails to parse.
        String rawTaxonomy = cursor.getString(cursor.getColumnIndex("taxonomy"));

        if (rawTaxonomy != null && !rawTaxonomy.isEmpty()) {
            try {
                item.setRaw_taxonomy(rawTaxonomy);
                // Taxonomy is stored as a JSON object, whereas section metadata is stored as an
                // array.
                JSONObject json_object = new JSONObject(rawTaxonomy);
                item.setTaxonomy(DSJSONObjectMapping.parseTaxonomy(json_object));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String rawEmbeddedContent = cursor.getString(cursor.getColumnIndex("embedded_content"));
        item.setRaw_embedded(rawEmbeddedContent);

        if (rawEmbeddedContent != null && !rawEmbeddedContent.isEmpty()) {
            try {
                JSONObject json_object = new JSONObject(rawEmbeddedContent);
                // This parse uses item.get_content_id(), so the id column must be read above
                // before this step. Moving that read later would pass the id before it is set.
                item.setEmbeddedContent(DSJSONObjectMapping.parseEmbeddedContent(json_object, item.get_content_id()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return item;
    }

    /**
     * TaxonomyItem columns use the capitalized names Id, Name, Weight and Type, unlike the
     * lowercase date columns; getTaxonomyItemFromCursor reads the same names.
     */
    public static ContentValues getDBValuesForTaxonomyItem(TaxonomyItem taxonomyItem) {
        ContentValues values = new ContentValues();

        values.put("Id", taxonomyItem.getId());
        values.put("Name", taxonomyItem.getName());
        values.put("Weight", taxonomyItem.getWeight());
        values.put("Type", taxonomyItem.getType());

        values.put("first_article_date_modified", taxonomyItem.getFirst_article_last_modified());
        values.put("topic_date_followed", taxonomyItem.getTopic_date_followed());

        return values;
    }

    public static TaxonomyItem getTaxonomyItemFromCursor(Cursor cursor) {
        TaxonomyItem item = new TaxonomyItem();

        // Two ids are kept apart: the integer _id column goes to set_Id, and the string Id column
        // goes to setId.
        item.set_Id(cursor.getInt(cursor.getColumnIndex("_id")));
        item.setId(cursor.getString(cursor.getColumnIndex("Id")));
        item.setName(cursor.getString(cursor.getColumnIndex("Name")));
        item.setWeight(cursor.getInt(cursor.getColumnIndex("Weight")));
        item.setType(cursor.getString(cursor.getColumnIndex("Type")));

        item.setFirst_article_last_modified(cursor.getLong(cursor.getColumnIndex("first_article_date_modified")));
        item.setTopic_date_followed(cursor.getLong(cursor.getColumnIndex("topic_date_followed")));

        return item;
    }

    public static ArrayList<TaxonomyItem> getTaxonomyItemArrayListFromCursor(Cursor cursor) {
        ArrayList<TaxonomyItem> taxonomyItems = new ArrayList<TaxonomyItem>();

        if (cursor != null) {
            // Uses the same walk as the other list readers, turning each row into a new
            // TaxonomyItem.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                TaxonomyItem item = getTaxonomyItemFromCursor(cursor);
                taxonomyItems.add(item);
            }
        }
        return taxonomyItems;
    }

}
