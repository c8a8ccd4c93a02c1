/*
 * A guide entry that never changes once built. The JSON constructor fills every field once and the
 * getters only read them. The Parcel constructor and writeToParcel carry all eleven fields across
 * a Parcel in one fixed order. clone makes a shallow copy that shares the String fields; nothing
 * here changes a field after construction, so the copy still acts as a separate value.
 */
package com.cyvarix.next.data.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One entry of the restaurant guide: read from a JSON object whose keys are the field names, e.g.
 * {"name":…,"rank":1,"price":2,"lat":41.89,"lon":-87.63,…}. A missing string is "", a missing
 * number 0. The price is the number of "$" shown.
 */
public class SpecialSectionItem implements Parcelable, Cloneable {
    private String name;
    private String address;
    private String hours;
    private String phone_number;
    private String website;
    private String image_url;
    private String description;
    private int rank;
    private int price;
    private double lat;
    private double lon;

    /**
     * optString gives "" for an absent key and optInt gives 0. lat and lon pass 0 explicitly
     * because optDouble without a fallback gives NaN; for example, an entry with no "lat" reads as
     * 0.0, not NaN.
     */
    public SpecialSectionItem(JSONObject json) {
        name = json.optString("name");
        address = json.optString("address");
        hours = json.optString("hours");
        phone_number = json.optString("phone_number");
        website = json.optString("website");
        image_url = json.optString("image_url");
        description = json.optString("description");
        rank = json.optInt("rank");
        price = json.optInt("price");
        lat = json.optDouble("lat", 0);
        lon = json.optDouble("lon", 0);
    }

    /**
     * Mirrors writeToParcel field for field: seven strings, two ints, then two doubles. If the two
     * orders differ, one field's bytes are read back as another's.
     */
    private SpecialSectionItem(Parcel in) {
        name = in.readString();
        address = in.readString();
        hours = in.readString();
        phone_number = in.readString();
        website = in.readString();
        image_url = in.readString();
        description = in.readString();
        rank = in.readInt();
        price = in.readInt();
        lat = in.readDouble();
        lon = in.readDouble();
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getHours() {
        return hours;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getWebsite() {
        return website;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getDescription() {
        return description;
    }

    public int getRank() {
        return rank;
    }

    public int getPrice() {
        return price;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    /**
     * Narrows Object.clone's return type so callers need no cast. super.clone succeeds here only
     * because the class declares Cloneable.
     */
    @Override
    public SpecialSectionItem clone() throws CloneNotSupportedException {
        return (SpecialSectionItem) super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(hours);
        dest.writeString(phone_number);
        dest.writeString(website);
        dest.writeString(image_url);
        dest.writeString(description);
        dest.writeInt(rank);
        dest.writeInt(price);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
    }

    /**
     * Found by name by the Parcelable framework to rebuild single items and item arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<SpecialSectionItem> CREATOR = new Parcelable.Creator<SpecialSectionItem>() {
        public SpecialSectionItem createFromParcel(Parcel in) {
            return new SpecialSectionItem(in);
        }

        public SpecialSectionItem[] newArray(int size) {
            return new SpecialSectionItem[size];
        }
    };
}
