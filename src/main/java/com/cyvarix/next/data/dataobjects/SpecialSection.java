/*
 * Holds a headline, empty by default, and a list of special section items whose getter returns the
 * live list.
 */
package com.cyvarix.next.data.dataobjects;

import java.util.ArrayList;

public class SpecialSection {
    String headline = "";
    ArrayList<SpecialSectionItem> items = new ArrayList<>();

    public ArrayList<SpecialSectionItem> getItems(){
        return items;
    }

    public String getHeadline(){
        return headline;
    }
}
