/*
 * Carries the text fields of one photo as plain strings, with a getter and a setter for each
 * field, and copies them across Android parcels. All fourteen fields are parceled. writeToParcel
 * and the parcel constructor must list them in the same order, since strings are read back by
 * position and a swapped pair would silently land in the wrong fields. No field is checked or
 * parsed, so dates and URLs stay exactly as the strings given.
 */
package com.cyvarix.next.data.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoItem implements Parcelable {
    private String uuid;
    private String title;
    private String body;
    private String url;
    private String brief;
    private String credit;
    private String created_on;
    private String type;
    private String pub_date;
    private String thumbnail;
    private String slug;
    private String file_url;

    /**
     * Reached through getPhotoservice_url and setPhotoservice_url, unlike the underscore-style
     * pairs used by the other fields.
     */
    private String photoservice_url;

    private String parent_id;

    /**
     * Leaves every field null until the setters are called.
     */
    public PhotoItem(){


    }

    /**
     * Returns the value stored by set_uuid; there is no separate content id field.
     */
    public String get_content_id(){
        return uuid;
    }

    public void set_uuid(String uuid){
        this.uuid = uuid;
    }

    public String get_parent_id(){
        return parent_id;
    }

    public void set_parent_id(String parent_id){
        this.parent_id = parent_id;
    }

    public String get_title(){
        return title;
    }

    public void set_title(String title){
        this.title = title;
    }

    public String get_body(){
        return body;
    }

    public void set_body(String body) { this.body = body; }

    public String get_url(){
        return url;
    }

    public void set_url(String url){
        this.url = url;
    }

    public String get_brief(){
        return brief;
    }

    public void set_brief(String brief){
        this.brief = brief;
    }

    public String get_credit(){ return credit; }

    public void set_credit(String credit) { this.credit = credit; }

    public String get_created_on() { return created_on; }

    public void set_created_on(String created_on) { this.created_on = created_on; }

    public String get_type() { return type; }

    public void set_type(String type) { this.type = type; }

    public String get_pub_date() { return pub_date; }

    public void set_pub_date(String pub_date) { this.pub_date = pub_date; }

    public String get_thumbnail() { return thumbnail; }

    public void set_thumbnail(String thumbnail) { this.thumbnail = thumbnail; }

    public String get_slug() { return slug; }

    public void set_slug(String slug) {this.slug = slug; }

    public String get_file_url() { return file_url; }

    public void set_file_url(String file_url) { this.file_url = file_url; }

    public String getPhotoservice_url() {
        return photoservice_url;
    }

    public void setPhotoservice_url(String photoservice_url) {
        this.photoservice_url = photoservice_url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order (uuid, slug, title, brief, body and on through photoservice_url) differs from
        // the order the fields are declared in, and it is the order the parcel constructor
        // follows.
        dest.writeString(get_content_id());
        dest.writeString(get_slug());
        dest.writeString(get_title());
        dest.writeString(get_brief());
        dest.writeString(get_body());
        dest.writeString(get_pub_date());
        dest.writeString(get_credit());
        dest.writeString(get_url());
        dest.writeString(get_created_on());
        dest.writeString(get_type());
        dest.writeString(get_thumbnail());
        dest.writeString(get_file_url());
        dest.writeString(get_parent_id());
        dest.writeString(getPhotoservice_url());
    }

    /**
     * Reads the fourteen strings in exactly the order writeToParcel wrote them, and a null written
     * for any field comes back as null. A new field must go in at the same position in both
     * methods.
     */
    private PhotoItem(Parcel in){
        set_uuid(in.readString());
        set_slug(in.readString());
        set_title(in.readString());
        set_brief(in.readString());
        set_body(in.readString());
        set_pub_date(in.readString());
        set_credit(in.readString());
        set_url(in.readString());
        set_created_on(in.readString());
        set_type(in.readString());
        set_thumbnail(in.readString());
        set_file_url(in.readString());
        set_parent_id(in.readString());
        setPhotoservice_url(in.readString());
    }

    public static final Creator<PhotoItem> CREATOR = new Creator<PhotoItem>() {
        public PhotoItem createFromParcel(Parcel in) {
            return new PhotoItem(in);
        }

        public PhotoItem[] newArray(int size) {
            return new PhotoItem[size];
        }
    };
}
