/*
 * Groups taxonomy types and keeps a flat list of every item across all types, sorted heaviest
 * weight first. The flat list is rebuilt only by set_taxonomyTypes and by the parcel constructor,
 * so changing the items inside a type afterwards does not refresh it. Only the types are parceled,
 * and the flat list is derived again on read.
 */
package com.cyvarix.next.data.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;

public class Taxonomy implements Parcelable{
    private TaxonomyType[] taxonomyTypes = new TaxonomyType[0];
    private ArrayList<TaxonomyItem> allTaxonomyItems = new ArrayList<>();

    public Taxonomy(){

    }

    public void set_taxonomyTypes(TaxonomyType[] taxonomyTypes){
        // Replacing the types rebuilds the flat list right away, so getAllTaxonomyItems matches
        // the new array.
        this.taxonomyTypes = taxonomyTypes;
        setSortAllTaxonomyItems();
    }

    public TaxonomyType[] get_taxonomyTypes(){
        return taxonomyTypes;
    }

    /**
     * Refills the flat list with every type's items, then sorts it by weight. Items with equal
     * weight keep insertion order, because Collections.sort is stable.
     */
    private void setSortAllTaxonomyItems(){
        allTaxonomyItems.clear();
        for (TaxonomyType taxonomyType : taxonomyTypes) {
            Collections.addAll(allTaxonomyItems, taxonomyType.get_taxonomyItems());
        }
        Collections.sort(allTaxonomyItems, TaxonomyItem.TopicWeightComparator);
    }

    /**
     * Returns the live list, which the next set_taxonomyTypes clears and refills in place.
     */
    public ArrayList<TaxonomyItem> getAllTaxonomyItems(){
        return allTaxonomyItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (taxonomyTypes == null || taxonomyTypes.length == 0) {
            dest.writeInt(0);
        }
        else {
            dest.writeInt(taxonomyTypes.length);
            dest.writeTypedArray(taxonomyTypes, flags);
        }
    }

    private Taxonomy(Parcel in){
        int length = in.readInt();
        taxonomyTypes = new TaxonomyType[length];
        if (length > 0){
            in.readTypedArray(taxonomyTypes, TaxonomyType.CREATOR);
        }
        // Runs after the types are read, because the flat list is derived from them and is not in
        // the parcel.
        setSortAllTaxonomyItems();
    }

    public static final Parcelable.Creator<Taxonomy> CREATOR = new Parcelable.Creator<Taxonomy>() {
        public Taxonomy createFromParcel(Parcel in) {
            return new Taxonomy(in);
        }

        public Taxonomy[] newArray(int size) {
            return new Taxonomy[size];
        }
    };
}
