package com.cyvarix.next.data.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data class representing TaxonomyType records.
 */
public class TaxonomyType implements Parcelable {
    /**
     * Written by writeToParcel as the first value, so the Parcel constructor reads it first.
     */
    private String type; //Represents the type of taxonomy
    private TaxonomyItem[] taxonomyItems; //Values of the taxonomy type

    /**
     * Starts with an empty array so get_taxonomyItems returns a non-null array unless
     * set_taxonomyItems is given null.
     */
    public TaxonomyType(){
        taxonomyItems = new TaxonomyItem[0];
    }

    public TaxonomyType(Parcel item){
        setTypeOfTaxonomy(item.readString());

        // The count must be read before the array, the same order writeToParcel uses.
        int length = item.readInt();
        taxonomyItems = new TaxonomyItem[length];
        // No array follows a count of 0, so reading one here would misalign the Parcel.
        if (length > 0) item.readTypedArray(taxonomyItems, TaxonomyItem.CREATOR);
    }

    //Type of taxonomy getters/setters
    public String getTypeOfTaxonomy() {
        return type;
    }
    public void setTypeOfTaxonomy(String type) {
        this.type = type;
    }

    //Values of the taxonomy type getters/setters
    public void set_taxonomyItems(TaxonomyItem[] items){
        this.taxonomyItems = items;
    }
    public TaxonomyItem[] get_taxonomyItems(){
        return this.taxonomyItems;
    }

    //Describe content count
    @Override public int describeContents() {
        return 0;
    }

    //Write the object data to be stored with the bundle
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getTypeOfTaxonomy());

        // A null array and an empty array are both written as a count of 0 and come back as an
        // empty array.
        if (taxonomyItems == null || taxonomyItems.length == 0)
            dest.writeInt(0);
        else {
            dest.writeInt(taxonomyItems.length);
            dest.writeTypedArray(taxonomyItems, flags);
        }
    }

    //Used to create a Parcelable. Needed when passing parcelable objects in a bundle.
    public static final Parcelable.Creator<TaxonomyType> CREATOR  = new Parcelable.Creator<TaxonomyType>() {
        public TaxonomyType createFromParcel(Parcel in) {
            return new TaxonomyType(in);
        }

        public TaxonomyType[] newArray(int size) {
            return new TaxonomyType[size];
        }
    };
}
