/*
 * Holds one content record as a mutable bean of plain getters and setters, and passes it between
 * Android components as a Parcelable. writeToParcel and the private Parcel constructor are a
 * matched pair: they must write and read the same fields in the same order and with the same
 * primitive types, and CREATOR is how the framework reaches that constructor. Two static helpers
 * convert the integer type codes to and from fixed strings, and a shared static comparator sorts
 * items newest-first by last-modified time. The item owns its decoded thumbnail bitmaps: replacing
 * one recycles the old one, and neither the bitmaps nor the child items array are written to a
 * parcel.
 */
package com.cyvarix.next.data.dataobjects;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Most members only store and return a field; the parts that need care are the comparator, the two
 * type-code converters, the bitmap setters and the parcel write/read pair, which must always be
 * changed together.
 */
public class ContentItem implements Parcelable {

    //Enumeration of parent contexts
    public static final int SECTION = 0, CHILD = 1, EMBEDDED = 2;
    //Enumeration of types
    public static final int ARTICLE = 0, BLOGPOST = 1, COLUMN = 2, VIDEO = 3, GALLERY = 4, IMAGE = 5, PHOTO = 6;

    /**
     * Orders items by last_modified descending, so the most recently modified item sorts first; it
     * is a single static instance shared by every caller.
     */
    public static Comparator<ContentItem> LastModifiedComparator = new Comparator<ContentItem>() {
        // These two fields belong to the one shared comparator object rather than to each call, so
        // every sort using it writes to them; compare resets and overwrites both before reading
        // them, so no value carries over from a previous comparison.
        int returnVal = 0;
        long dif;

        @Override
        public int compare(ContentItem left, ContentItem right) {
            returnVal = 0;
            // Subtracting left from right, not right from left, is what gives descending order:
            // left=1000, right=5000 gives dif=4000, a positive result, so left is placed after the
            // newer right item.
            dif = right.get_last_modified() - left.get_last_modified();
            // The long difference can exceed the int range, and a plain cast would wrap and could
            // flip the sign; clamping keeps the sign, e.g. dif=3,000,000,000 returns
            // Integer.MAX_VALUE instead of a negative number.
            if (dif > Integer.MAX_VALUE) {
                returnVal = Integer.MAX_VALUE;
            } else if (dif < Integer.MIN_VALUE) {
                returnVal = Integer.MIN_VALUE;
            } else {
                // Only reached when dif fits in an int, so the cast loses nothing.
                returnVal = (int) dif;
            }
            return returnVal;
        }
    };

    /**
     * _id and contentId are separate fields, each written to and read from the parcel on its own;
     * the class never derives one from the other.
     */
    private String _id;
    private String subscription_type;
    private String web_url;
    /**
     * Boxed Boolean that starts as false; writeToParcel unboxes it, so it must not be set to null
     * before the item is parceled or a NullPointerException is thrown there.
     */
    private Boolean is_incomplete = false;
    private String title;
    private String url;
    private String brief;
    private String credit;
    private String dateline;
    private String kicker_text;
    private String mime_type;
    private String alternate_thumbnail_url;
    private String thumbnail_url;
    private String img_url;
    private String extra_img2;
    private String extra_img3;
    private String photoservice_url;
    private String body;
    private String contentId;
    private long created_on;
    private long last_modified;
    private long pub_date;
    private long timestamp;
    /**
     * Meant to hold one of the ARTICLE..PHOTO codes, but set_type accepts any int, including the
     * -1 that getTypeForString returns for unknown strings.
     */
    private int type;
    /**
     * Holds a SECTION, CHILD or EMBEDDED code; those values 0 to 2 overlap with the type codes, so
     * the int alone does not say which enumeration it came from.
     */
    private int parent_context;
    private int child_count;
    private int related_count;

    private int child_photo_count;
    private int child_video_count;
    private int comments_count;
    private int geocodes_count;
    private String parent_id;
    private String section_path;
    private String productAffiliateCode;
    private String slug;
    private String subhead;
    private String article_type;
    private int thumbnail_width;
    private int thumbnail_height;
    private int lead_thumbnail_width;
    private int lead_thumbnail_height;

    //Columnist content items
    private String columnist_bio;
    private String columnist_email;
    private String columnist_name;
    private String columnist_facebook;
    private String columnist_twitter;
    private String columnist_thumbnail;
    private String columnist_alternate_thumbnail;

    private String thumbnail;
    private String lead_thumbnail;
    /**
     * Decoded bitmaps are never written to a parcel, so an item rebuilt from a parcel always has
     * both bitmaps null and must load them again.
     */
    private Bitmap thumbnailbitmap;
    private Bitmap lead_thumbnailbitmap;
    private String guid;
    private String publication;
    private String source_type;
    private String video_id;
    private int sequence;

    //Specifically for image galleries
    private ArrayList<PhotoItem> photos;
    private int num_photos;

    //Specifically for geocoded items
    private String geo_code_description;
    private double geo_code_lat;
    private double geo_code_lon;

    //Specifically for blog posts
    private String blog_uuid;
    private String blog_name;
    private String blog_url;
    private String blog_tagline;
    private String blog_type;
    /**
     * Starts as an empty array rather than null; it is not parceled, so an item rebuilt from a
     * parcel gets this empty array from the field initializer.
     */
    private ContentItem[] childContentItems = new ContentItem[0];

    /**
     * Boxed like is_incomplete and unboxed in writeToParcel, so a null here makes parceling throw.
     */
    private Boolean is_graphic = false;
    private boolean is_opinion_editorial = false;
    /**
     * Set to fresh instances only by the no-arg constructor; after unparceling they hold whatever
     * readParcelable returned, which can be null if null was written.
     */
    private Taxonomy taxonomy;
    private EmbeddedContent embeddedContent;
    /**
     * The raw strings are parceled alongside the parsed taxonomy and embedded content; this class
     * does not parse one into the other or keep them in step.
     */
    private String raw_embedded;
    private String raw_taxonomy;

    //Whether this item on the list has been selected
    private boolean is_checked = false;

    //Constructor
    public ContentItem() {
        // Thumbnail strings start empty rather than null for items built with new; the Parcel
        // constructor does not call this one, so there they come straight from the parcel.
        thumbnail = "";
        lead_thumbnail = "";
        thumbnailbitmap = null;
        lead_thumbnailbitmap = null;
        // Ensures photos, taxonomy and embeddedContent are non-null for freshly created items, so
        // callers can add to or read them without a null check.
        photos = new ArrayList<PhotoItem>();
        num_photos = 0;
        is_checked = false;
        taxonomy = new Taxonomy();
        embeddedContent = new EmbeddedContent();

    }

    // Getters and setters
    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String get_content_id() {
        return contentId;
    }

    public void set_content_id(String contentId) {
        this.contentId = contentId;
    }

    /**
     * Returns the boxed value, which is null if a caller passed null to setIs_incomplete.
     */
    public Boolean isIncomplete() {
        return is_incomplete;
    }

    public void setIs_incomplete(Boolean is_incomplete) {
        this.is_incomplete = is_incomplete;
    }

    public String get_title() {
        return title;
    }

    public void set_title(String title) {
        this.title = title;
    }

    public String get_body() {
        return body;
    }

    public void set_body(String body) {
        this.body = body;
    }

    public String get_dateline() {
        return dateline;
    }

    public void set_dateline(String dateline) {
        this.dateline = dateline;
    }

    public String getKicker_text() {
        return kicker_text;
    }

    public void setKicker_text(String kicker_text) {
        this.kicker_text = kicker_text;
    }

    public String get_url() {
        return url;
    }

    public void set_url(String url) {
        this.url = url;
    }

    public String get_brief() {
        return brief;
    }

    public void set_brief(String brief) {
        this.brief = brief;
    }

    public String get_credit() {
        return credit;
    }

    public void set_credit(String credit) {
        this.credit = credit;
    }

    public int get_type() {
        return type;
    }

    public void set_type(int type) {
        this.type = type;
    }

    public int getParent_context() {
        return parent_context;
    }

    public void setParent_context(int parent_context) {
        this.parent_context = parent_context;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getMime_type() {
        return mime_type;
    }

    public void setMime_type(String mime_type) {
        this.mime_type = mime_type;
    }

    public String getAlternate_thumbnail_url() {
        return alternate_thumbnail_url;
    }

    public void setAlternate_thumbnail_url(String alternate_thumbnail_url) {
        this.alternate_thumbnail_url = alternate_thumbnail_url;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public String getSubscription_type() {
        return subscription_type;
    }

    public void setSubscription_type(String subscription_type) {
        this.subscription_type = subscription_type;
    }

    public int getChild_count() {
        return child_count;
    }

    public void setChild_count(int child_count) {
        this.child_count = child_count;
    }

    public int getRelated_count() {
        return related_count;
    }

    public void setRelated_count(int related_count) {
        this.related_count = related_count;
    }

    public String getImg_url() {
        return img_url;
    }

    /**
     * Writes img_url, not the url field, despite the parameter name.
     */
    public void setImg_url(String url) {
        img_url = url;
    }

    public String getExtra_img2() {
        return extra_img2;
    }

    public void setExtra_img2(String extra_img2) {
        this.extra_img2 = extra_img2;
    }

    public String getExtra_img3() {
        return extra_img3;
    }

    public void setExtra_img3(String extra_img3) {
        this.extra_img3 = extra_img3;
    }

    public String getPhotoservice_url() {
        return photoservice_url;
    }

    public void setPhotoservice_url(String photoservice_url) {
        this.photoservice_url = photoservice_url;
    }

    public Boolean getIs_graphic() {
        return is_graphic;
    }

    public void setIs_graphic(Boolean is_graphic) {
        this.is_graphic = is_graphic;
    }

    public int getChild_photo_count() {
        return child_photo_count;
    }

    public void setChild_photo_count(int child_photo_count) {
        this.child_photo_count = child_photo_count;
    }

    public int getChild_video_count() {
        return child_video_count;
    }

    public void setChild_video_count(int child_video_count) {
        this.child_video_count = child_video_count;
    }

    public int getComments_count() {
        return comments_count;
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    public int getGeocodes_count() {
        return geocodes_count;
    }

    public void setGeocodes_count(int geocodes_count) {
        this.geocodes_count = geocodes_count;
    }

    public boolean getIs_opinion_editorial() {
        return is_opinion_editorial;
    }

    public void setIs_opinion_editorial(boolean is_opinion_editorial) {
        this.is_opinion_editorial = is_opinion_editorial;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public long get_created_on() {
        return created_on;
    }

    public void set_created_on(long created_on) {
        this.created_on = created_on;
    }

    public long get_last_modified() {
        return last_modified;
    }

    public void set_last_modified(long last_modified) {
        this.last_modified = last_modified;
    }

    public long get_pub_date() {
        return pub_date;
    }

    public void set_pub_date(long pub_date) {
        this.pub_date = pub_date;
    }

    public long get_timestamp() {
        return timestamp;
    }

    public void set_timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String get_slug() {
        return slug;
    }

    public void set_slug(String slug) {
        this.slug = slug;
    }

    public String get_subhead() {
        return subhead;
    }

    public void set_subhead(String subhead) {
        this.subhead = subhead;
    }

    public int get_thumbnail_width() {
        return thumbnail_width;
    }

    public void set_thumbnail_width(int thumbnail_width) {
        this.thumbnail_width = thumbnail_width;
    }

    public int get_thumbnail_height() {
        return thumbnail_height;
    }

    public void set_thumbnail_height(int thumbnail_height) {
        this.thumbnail_height = thumbnail_height;
    }

    public int get_lead_thumbnail_width() {
        return lead_thumbnail_width;
    }

    public void set_lead_thumbnail_width(int lead_thumbnail_width) {
        this.lead_thumbnail_width = lead_thumbnail_width;
    }

    public int get_lead_thumbnail_height() {
        return lead_thumbnail_height;
    }

    public void set_lead_thumbnail_height(int lead_thumbnail_height) {
        this.lead_thumbnail_height = lead_thumbnail_height;
    }

    public String getColumnist_bio() {
        return columnist_bio;
    }

    public void setColumnist_bio(String columnist_bio) {
        this.columnist_bio = columnist_bio;
    }

    public String getColumnist_email() {
        return columnist_email;
    }

    public void setColumnist_email(String columnist_email) {
        this.columnist_email = columnist_email;
    }

    public String getColumnist_name() {
        return columnist_name;
    }

    public void setColumnist_name(String columnist_name) {
        this.columnist_name = columnist_name;
    }

    public String getColumnist_facebook() {
        return columnist_facebook;
    }

    public void setColumnist_facebook(String columnist_facebook) {
        this.columnist_facebook = columnist_facebook;
    }

    public String getColumnist_twitter() {
        return columnist_twitter;
    }

    public void setColumnist_twitter(String columnist_twitter) {
        this.columnist_twitter = columnist_twitter;
    }

    public String getColumnist_thumbnail() {
        return columnist_thumbnail;
    }

    /**
     * Writes columnist_thumbnail, not the item's own thumbnail field, despite the parameter name.
     */
    public void setColumnist_thumbnail(String thumbnail) {
        this.columnist_thumbnail = thumbnail;
    }

    public String getColumnist_alternate_thumbnail() {
        return columnist_alternate_thumbnail;
    }

    public void setColumnist_alternate_thumbnail(String alternateThumbnail) {
        this.columnist_alternate_thumbnail = alternateThumbnail;
    }

    public String get_article_type() {
        return article_type;
    }

    public void set_article_type(String article_type) {
        this.article_type = article_type;
    }

    public String get_thumbnail() {
        return thumbnail;
    }

    public void set_thumbnail(String thumb) {
        this.thumbnail = thumb;
    }

    public String get_lead_thumbnail() {
        return lead_thumbnail;
    }

    public void set_lead_thumbnail(String lead_thumb) {
        this.lead_thumbnail = lead_thumb;
    }

    public Bitmap get_thumbnailbitmap() {
        return thumbnailbitmap;
    }

    /**
     * The item takes ownership of the bitmap passed in.
     */
    public void set_thumbnailbitmap(Bitmap thumbnailbitmap) {
        // Recycles the previous bitmap only when it is being replaced by a different object;
        // setting the same bitmap again must skip this, or the item would keep a recycled bitmap.
        // Passing null recycles the old one and clears the field, so callers must not keep drawing
        // the old bitmap after replacing it.
        if (this.thumbnailbitmap != null && this.thumbnailbitmap != thumbnailbitmap) {
            this.thumbnailbitmap.recycle();
        }
        this.thumbnailbitmap = thumbnailbitmap;
    }

    public Bitmap get_lead_thumbnailbitmap() {
        return lead_thumbnailbitmap;
    }

    public void set_lead_thumbnailbitmap(Bitmap lead_thumbnailbitmap) {
        // Same ownership rule as the small thumbnail: a different non-null predecessor is
        // recycled, the same reference is kept untouched.
        if (this.lead_thumbnailbitmap != null && this.lead_thumbnailbitmap != lead_thumbnailbitmap) {
            this.lead_thumbnailbitmap.recycle();
        }
        this.lead_thumbnailbitmap = lead_thumbnailbitmap;
    }

    /**
     * Returns the live list, so changes made by the caller change this item and are what
     * writeToParcel later writes.
     */
    public ArrayList<PhotoItem> getPhotos() {
        return photos;
    }

    /**
     * Accepts null; writeToParcel then writes zero photos, and the rebuilt item gets an empty list
     * rather than null.
     */
    public void setPhotos(ArrayList<PhotoItem> photos) {
        this.photos = photos;
    }

    public int get_num_photos() {
        return num_photos;
    }

    /**
     * Stored as given and parceled on its own; it is not computed from photos.size().
     */
    public void set_num_photos(int num_photos) {
        this.num_photos = num_photos;
    }

    public String get_blog_uuid() {
        return blog_uuid;
    }

    public void set_blog_uuid(String blog_uuid) {
        this.blog_uuid = blog_uuid;
    }

    public String get_blog_name() {
        return blog_name;
    }

    public void set_blog_name(String blog_name) {
        this.blog_name = blog_name;
    }

    public String get_blog_url() {
        return blog_url;
    }

    public void set_blog_url(String blog_url) {
        this.blog_url = blog_url;
    }

    public String get_blog_tagline() {
        return blog_tagline;
    }

    public void set_blog_tagline(String blog_tagline) {
        this.blog_tagline = blog_tagline;
    }

    public String get_blog_type() {
        return blog_type;
    }

    public void set_blog_type(String blog_type) {
        this.blog_type = blog_type;
    }

    public String get_guid() {
        return guid;
    }

    public void set_guid(String guid) {
        this.guid = guid;
    }

    public String getPublication() {
        return publication;
    }

    public void setPublication(String publication) {
        this.publication = publication;
    }

    public String getSource_type() {
        return source_type;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getSection_path() {
        return section_path;
    }

    public void setSection_path(String section_path) {
        this.section_path = section_path;
    }

    public String getProductAffiliateCode() {
        return productAffiliateCode;
    }

    public void setProductAffiliateCode(String productAffiliateCode) {
        this.productAffiliateCode = productAffiliateCode;
    }

    /**
     * Stores the array reference as given; because this field is not parceled, children are lost
     * when the item crosses a parcel.
     */
    public void set_childContentItems(ContentItem[] _childContentItems) {
        this.childContentItems = _childContentItems;
    }

    public ContentItem[] get_childContentItems() {
        return childContentItems;
    }

    public String getGeo_code_description() {
        return geo_code_description;
    }

    public void setGeo_code_description(String geo_code_description) {
        this.geo_code_description = geo_code_description;
    }

    public double getGeo_code_lat() {
        return geo_code_lat;
    }

    public void setGeo_code_lat(double geo_code_lat) {
        this.geo_code_lat = geo_code_lat;
    }

    public double getGeo_code_lon() {
        return geo_code_lon;
    }

    public void setGeo_code_lon(double geo_code_lon) {
        this.geo_code_lon = geo_code_lon;
    }

    /**
     * Maps a type name to its code by case-insensitive comparison, so "blogpost" and "BLOGPOST"
     * both give BLOGPOST (1); any name not listed returns -1, and a null input throws
     * NullPointerException on the first equalsIgnoreCase call.
     */
    public static int getTypeForString(String input) {
        if (input.equalsIgnoreCase("Article")) {
            return ARTICLE;
        } else if (input.equalsIgnoreCase("BlogPost")) {
            return BLOGPOST;
        } else if (input.equalsIgnoreCase("Column")) {
            return COLUMN;
        } else if (input.equalsIgnoreCase("Video")) {
            return VIDEO;
        } else if (input.equalsIgnoreCase("Gallery")) {
            return GALLERY;
        } else if (input.equalsIgnoreCase("Image")) {
            return IMAGE;
        } else if (input.equalsIgnoreCase("Photo")) {
            return PHOTO;
        }
        //Error state
        return -1;
    }

    /**
     * Inverse of getTypeForString with fixed casing, so
     * getStringForType(getTypeForString("VIDEO")) returns "Video"; -1 and every other unknown code
     * map to the empty string.
     */
    public static String getStringForType(int input) {
        switch (input) {
            case ARTICLE:
                return "Article";
            case BLOGPOST:
                return "BlogPost";
            case COLUMN:
                return "Column";
            case VIDEO:
                return "Video";
            case GALLERY:
                return "Gallery";
            case IMAGE:
                return "Image";
            case PHOTO:
                return "Photo";
            default:
                return "";
        }
    }

    /**
     * Rebuilds an item from the stream produced by writeToParcel; each read must stay at the same
     * position and use the same type as its matching write, since a parcel holds no field names
     * and one mismatch shifts every later value.
     */
    private ContentItem(Parcel in) {
        // The no-arg constructor is not called here, but field initializers still run, so
        // childContentItems starts empty and the bitmaps start null.
        set_id(in.readString());
        set_content_id(in.readString());
        set_title(in.readString());
        set_brief(in.readString());
        set_body(in.readString());
        set_dateline(in.readString());
        setAlternate_thumbnail_url(in.readString());
        setPhotoservice_url(in.readString());
        setKicker_text(in.readString());
        set_url(in.readString());
        set_credit(in.readString());
        // The three longs here match the three writeLong calls after get_credit; last_modified is
        // not among them because it is written later, after related_count.
        set_created_on(in.readLong());
        set_pub_date(in.readLong());
        set_timestamp(in.readLong());
        set_type(in.readInt());
        setParent_context(in.readInt());
        setSequence(in.readInt());
        setMime_type(in.readString());
        setThumbnail_url(in.readString());
        setWeb_url(in.readString());
        setSubscription_type(in.readString());
        setChild_count(in.readInt());
        setRelated_count(in.readInt());
        // Read at this later position because writeToParcel writes last_modified right after
        // related_count.
        set_last_modified(in.readLong());
        // Booleans travel as single bytes; any nonzero byte reads as true, matching the 1/0
        // written by writeToParcel.
        setIs_incomplete((in.readByte() == 0) ? false : true);
        setImg_url(in.readString());
        setExtra_img2(in.readString());
        setExtra_img3(in.readString());
        setChild_photo_count(in.readInt());
        setChild_video_count(in.readInt());
        setComments_count(in.readInt());
        setGeocodes_count(in.readInt());
        setParent_id(in.readString());
        setSection_path(in.readString());
        setProductAffiliateCode(in.readString());
        setIs_graphic((in.readByte() == 0) ? false : true);
        setIs_opinion_editorial((in.readByte() == 0) ? false : true);
        set_subhead(in.readString());
        set_slug(in.readString());
        set_thumbnail_width(in.readInt());
        set_thumbnail_height(in.readInt());
        set_lead_thumbnail_width(in.readInt());
        set_lead_thumbnail_height(in.readInt());
        set_article_type(in.readString());
        set_thumbnail(in.readString());
        set_lead_thumbnail(in.readString());
        setColumnist_bio(in.readString());
        setColumnist_email(in.readString());
        setColumnist_name(in.readString());
        setColumnist_facebook(in.readString());
        setColumnist_twitter(in.readString());
        setColumnist_thumbnail(in.readString());
        setColumnist_alternate_thumbnail(in.readString());
        set_num_photos(in.readInt());
        set_blog_uuid(in.readString());
        set_blog_name(in.readString());
        set_blog_url(in.readString());
        set_blog_tagline(in.readString());
        set_blog_type(in.readString());
        set_guid(in.readString());
        setPublication(in.readString());
        setSource_type(in.readString());
        setVideo_id(in.readString());
        setGeo_code_description(in.readString());
        setGeo_code_lat(in.readDouble());
        setGeo_code_lon(in.readDouble());
        // is_checked is read before the raw strings because it is written just before them.
        setIsChecked(in.readByte() == 0 ? false: true);
        setRaw_embedded(in.readString());
        setRaw_taxonomy(in.readString());
        // Each nested object is read with its own class's loader so the parcel can rebuild it; the
        // two reads must stay in the same order as the two writeParcelable calls.
        setTaxonomy((Taxonomy) in.readParcelable(Taxonomy.class.getClassLoader()));
        setEmbeddedContent((EmbeddedContent) in.readParcelable(EmbeddedContent.class.getClassLoader()));

        //Photo items array
        int photosSize = in.readInt();
        // Always a new list, so a rebuilt item never has a null photos list even if the sender's
        // list was null.
        photos = new ArrayList<PhotoItem>();
        // When the count is zero the writer writes no list at all, so calling readTypedList here
        // would consume bytes that are not there.
        if (photosSize > 0) {
            in.readTypedList(photos, PhotoItem.CREATOR);
        }
    }

    /**
     * Selection state for list display; it is parceled, so it survives being passed between
     * components.
     */
    public boolean isChecked() {
        return is_checked;
    }

    public void setIsChecked(boolean _isChecked) {
        this.is_checked = _isChecked;
    }

    public String getRaw_taxonomy() {
        return raw_taxonomy;
    }

    public void setRaw_taxonomy(String raw_taxonomy) {
        this.raw_taxonomy = raw_taxonomy;
    }

    public Taxonomy getTaxonomy() {
        return taxonomy;
    }

    public void setTaxonomy(Taxonomy taxonomy) {
        this.taxonomy = taxonomy;
    }

    public String getRaw_embedded() {
        return raw_embedded;
    }

    public void setRaw_embedded(String raw_embedded) {
        this.raw_embedded = raw_embedded;
    }

    public EmbeddedContent getEmbeddedContent() {
        return embeddedContent;
    }

    public void setEmbeddedContent(EmbeddedContent embeddedContent) {
        this.embeddedContent = embeddedContent;
    }

    /**
     * The framework finds this static field by name to rebuild items, including arrays of them,
     * from a parcel.
     */
    public static final Parcelable.Creator<ContentItem> CREATOR = new Parcelable.Creator<ContentItem>() {
        public ContentItem createFromParcel(Parcel in) {
            return new ContentItem(in);
        }

        // Used by the framework to allocate arrays of items; the slots start null.
        public ContentItem[] newArray(int size) {
            return new ContentItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {

        // Every write below is paired in order with a read in the Parcel constructor; adding,
        // removing or moving a field requires the same change in both places.
        out.writeString(get_id());
        out.writeString(get_content_id());
        out.writeString(get_title());
        out.writeString(get_brief());
        out.writeString(get_body());
        out.writeString(get_dateline());
        out.writeString(getAlternate_thumbnail_url());
        out.writeString(getPhotoservice_url());
        out.writeString(getKicker_text());
        out.writeString(get_url());
        out.writeString(get_credit());
        out.writeLong(get_created_on());
        out.writeLong(get_pub_date());
        out.writeLong(get_timestamp());
        out.writeInt(get_type());
        out.writeInt(getParent_context());
        out.writeInt(getSequence());
        out.writeString(getMime_type());
        out.writeString(getThumbnail_url());
        out.writeString(getWeb_url());
        out.writeString(getSubscription_type());
        out.writeInt(getChild_count());
        out.writeInt(getRelated_count());
        out.writeLong(get_last_modified());
        // Unboxing the Boolean here throws NullPointerException if it was set to null.
        out.writeByte((byte) (is_incomplete ? 1 : 0));
        out.writeString(getImg_url());
        out.writeString(getExtra_img2());
        out.writeString(getExtra_img3());
        out.writeInt(getChild_photo_count());
        out.writeInt(getChild_video_count());
        out.writeInt(getComments_count());
        out.writeInt(getGeocodes_count());
        out.writeString(getParent_id());
        out.writeString(getSection_path());
        out.writeString(getProductAffiliateCode());
        // Same unboxing rule applies to is_graphic; is_opinion_editorial is a primitive and cannot
        // be null.
        out.writeByte((byte) (is_graphic ? 1 : 0));
        out.writeByte((byte) (is_opinion_editorial ? 1 : 0));
        out.writeString(get_subhead());
        out.writeString(get_slug());
        out.writeInt(get_thumbnail_width());
        out.writeInt(get_thumbnail_height());
        out.writeInt(get_lead_thumbnail_width());
        out.writeInt(get_lead_thumbnail_height());
        out.writeString(get_article_type());
        out.writeString(get_thumbnail());
        out.writeString(get_lead_thumbnail());
        out.writeString(getColumnist_bio());
        out.writeString(getColumnist_email());
        out.writeString(getColumnist_name());
        out.writeString(getColumnist_facebook());
        out.writeString(getColumnist_twitter());
        out.writeString(getColumnist_thumbnail());
        out.writeString(getColumnist_alternate_thumbnail());
        out.writeInt(get_num_photos());
        out.writeString(get_blog_uuid());
        out.writeString(get_blog_name());
        out.writeString(get_blog_url());
        out.writeString(get_blog_tagline());
        out.writeString(get_blog_type());
        out.writeString(get_guid());
        out.writeString(getPublication());
        out.writeString(getSource_type());
        out.writeString(getVideo_id());
        out.writeString(getGeo_code_description());
        out.writeDouble(getGeo_code_lat());
        out.writeDouble(getGeo_code_lon());
        // Written just before the raw strings to match the order the constructor reads them.
        out.writeByte((byte) (is_checked ? 1 : 0));
        out.writeString(getRaw_embedded());
        out.writeString(getRaw_taxonomy());
        // The flags received are passed on to the nested objects; with a null taxonomy or embedded
        // content, writeParcelable records a null marker and the reader gets null back.
        out.writeParcelable(getTaxonomy(), arg1);
        out.writeParcelable(getEmbeddedContent(), arg1);

        //Photo items array
        if (photos != null && photos.size() != 0) {
            out.writeInt(photos.size());
            // writeTypedList records its own length ahead of the items as well; the reader
            // consumes both the explicit count and that length, so the two writes must stay
            // together.
            out.writeTypedList(photos);
        } else {
            out.writeInt(0);
        }
    }

}
