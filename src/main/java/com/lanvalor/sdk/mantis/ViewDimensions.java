/*
 * Holds the size, margins, padding and named rules of a view at one template width, as built by
 * DimensionsParser. Width and height hold either a real size or one of the MATCH_VALUE and
 * UNSET_VALUE markers, and rules map a name to a value string.
 */
package com.lanvalor.sdk.mantis;

import java.util.HashMap;

public class ViewDimensions {

    /**
     * Two distinct negative markers; the no-arg constructor and the parser use UNSET_VALUE for a
     * missing width or height.
     */
    public static int MATCH_VALUE = -1;
    public static int UNSET_VALUE = -2;
    /**
     * Stored for rules given without a value, so the rule's name is still present in the map.
     */
    public static String DEFAULT_RULE_VALUE = "no_value_rule";

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Returns the map itself, so a caller's changes alter this object's rules.
     */
    public HashMap<String, String> getRules() {
        return rules;
    }

    public static class Margin {
        public Margin() {
            this(0, 0, 0, 0);
        }

        /**
         * Argument order is left, right, top, bottom, so top comes after right, not before it.
         */
        public Margin(int left, int right, int top, int bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }

        public int getLeft() {
            return left;
        }

        public int getRight() {
            return right;
        }

        public int getTop() {
            return top;
        }

        public int getBottom() {
            return bottom;
        }

        int left, right, top, bottom;
    }

    public static class Padding {
        public Padding() {
            this(0, 0, 0, 0);
        }

        public Padding(int left, int right, int top, int bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }

        public int getLeft() {
            return left;
        }

        public int getRight() {
            return right;
        }

        public int getTop() {
            return top;
        }

        public int getBottom() {
            return bottom;
        }

        int left, right, top, bottom;
    }

    public Margin getMargin() {
        return margin;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    public Padding getPadding() {
        return padding;
    }

    public void setPadding(Padding padding) {
        this.padding = padding;
    }

    public ViewDimensions(int width, int height, Margin margin, Padding padding) {
        this.width = width;
        this.height = height;
        this.margin = margin;
        this.padding = padding;
        this.rules = new HashMap<>();
    }

    /**
     * All defaults: both sizes UNSET_VALUE, zero margins and padding, no rules.
     */
    public ViewDimensions() {
        this(UNSET_VALUE, UNSET_VALUE, new Margin(), new Padding());
    }

    /**
     * A later rule with the same name replaces the earlier value.
     */
    public void addRule(String ruleName, String ruleValue) {
        rules.put(ruleName, ruleValue);
    }

    public void addDefaultRule(String ruleName) {
        addRule(ruleName, DEFAULT_RULE_VALUE);
    }

    private int width;
    private int height;
    private Margin margin;
    private Padding padding;

    /**
     * Contains rules that specify behavior in this view, mapped from rule name to rule value.
     */
    private HashMap<String, String> rules;
}
