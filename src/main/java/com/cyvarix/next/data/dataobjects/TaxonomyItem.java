/*
 * Describes one taxonomy topic identified by a string id, with a name, weight, type, saved flag
 * and two long values. equals compares only the string id. Two static comparators order items by
 * weight or by topic_date_followed. The int _Id is separate from the string id and plays no part
 * in equality. Fields go through a parcel in a fixed order that the parcel constructor mirrors.
 */
package com.cyvarix.next.data.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class TaxonomyItem implements Parcelable {
    private int _Id;
    private String id;
    private String name;
    private int weight;
    private String type;
    private boolean isSaved;
    private long first_article_last_modified;
    private long topic_date_followed;

    public TaxonomyItem(){

    }

    @Override
    public boolean equals(Object object){
        // Only the string id matters, so two items with the same id but different names or weights
        // are equal.
        String otherId = ((TaxonomyItem)object).getId();
        return otherId.equals(id);
    }

    /**
     * topic_date_followed is left at its default of 0 here, while the other fields are set
     * explicitly.
     */
    public TaxonomyItem(String id, String name){
        _Id = 0;
        this.id = id;
        this.name = name;
        this.weight = 0;
        this.type = "";
        this.isSaved = false;
        this.first_article_last_modified = 0;
    }

    public int get_Id() {
        return _Id;
    }

    public void set_Id(int _Id) {
        this._Id = _Id;
    }

    public String getId(){ return id; }

    public void setId(String id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) {this.name = name;}

    public int getWeight() { return weight; }

    public void setWeight(int weight) { this.weight = weight; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public boolean isSaved() { return isSaved; }

    public void setSaved(boolean saved) {isSaved = saved; }

    public long getFirst_article_last_modified(){ return first_article_last_modified; }

    public void setFirst_article_last_modified(long lastModified){
        first_article_last_modified = lastModified;
    }

    public long getTopic_date_followed() {
        return topic_date_followed;
    }

    public void setTopic_date_followed(long date_followed) {
        this.topic_date_followed = date_followed;
    }

    public static Comparator<TaxonomyItem> TopicWeightComparator = new Comparator<TaxonomyItem>() {

        public int compare(TaxonomyItem o1, TaxonomyItem o2) {
            // Sorts heavier items first: weights 5 and 2 give dif = 2 - 5 = -3, so compare returns
            // -1 and the weight-5 item comes first.
            long dif = o2.getWeight() - o1.getWeight();
            return (dif > 0) ? 1 : (dif < 0) ? -1 : 0;
        }
    };

    public static Comparator<TaxonomyItem> TopicFollowedDateComparator = new Comparator<TaxonomyItem>() {

        public int compare(TaxonomyItem o1, TaxonomyItem o2) {
            // Sorts by topic_date_followed ascending, the opposite sign of the weight comparator:
            // values 100 and 200 give dif = 100, compare returns -1, and 100 comes first.
            long dif = o2.getTopic_date_followed() - o1.getTopic_date_followed();
            return (dif > 0) ? -1 : (dif < 0) ? 1 : 0;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is _Id, id, name, weight, type, the two longs, then the saved byte; the
        // parcel constructor reads the same sequence.
        dest.writeInt(get_Id());
        dest.writeString(getId());
        dest.writeString(getName());
        dest.writeInt(getWeight());
        dest.writeString(getType());
        dest.writeLong(getFirst_article_last_modified());
        dest.writeLong(getTopic_date_followed());
        dest.writeByte((byte) (isSaved ? 1 : 0));
    }

    private TaxonomyItem(Parcel in){
        set_Id(in.readInt());
        setId(in.readString());
        setName(in.readString());
        setWeight(in.readInt());
        setType(in.readString());
        setFirst_article_last_modified(in.readLong());
        setTopic_date_followed(in.readLong());
        setSaved(in.readByte() != 0);
    }

    public static final Parcelable.Creator<TaxonomyItem> CREATOR = new Parcelable.Creator<TaxonomyItem>() {
        public TaxonomyItem createFromParcel(Parcel in) {
            return new TaxonomyItem(in);
        }

        public TaxonomyItem[] newArray(int size) {
            return new TaxonomyItem[size];
        }
    };
}
