/*
 * Holds styling data shared by view detail types: a name, an ARGB background color that defaults
 * to opaque white, and a map of ViewDimensions keyed by integer.
 */
package com.lanvalor.sdk.mantis;

import java.util.HashMap;

public abstract class BaseViewDetails {
    HashMap<Integer, ViewDimensions> dimensions;
    String name;
    private int backgroundColor;

    /**
     * Instantiates a new lanvalor mantis base view details
     */
    protected BaseViewDetails() {
        backgroundColor = 0xffffffff;
        dimensions = new HashMap<>();
    }

    public HashMap<Integer,ViewDimensions> getDimensions() {
        return dimensions;
    }

    /**
     * Stores the caller's map itself, so later changes the caller makes to it show through here.
     */
    public void setDimensions(HashMap<Integer,ViewDimensions> dimensions) {
        this.dimensions = dimensions;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int argbValue) {
        this.backgroundColor = argbValue;
    }
}
