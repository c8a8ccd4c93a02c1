/*
 * Holds seven shared Typeface slots behind one lazily created instance reached through
 * getInstance. The instance is built on first use from the application context and then kept in a
 * static field. Each slot has a getter and setter, so a typeface set by one caller is seen by
 * every other caller.
 */
package com.ixrovex.universalnews.util;

import android.content.Context;
import android.graphics.Typeface;

import com.ensighten.Ensighten;

public class FontLoadSingleton {
    /**
     * Static, so it keeps the instance, and any typefaces set on it, for as long as the class
     * stays loaded.
     */
    private static FontLoadSingleton mInstance = null;

    private Typeface tfTopicTitle;
    private Typeface tfArticleTitle;
    private Typeface tfByLine;
    private Typeface tfDateLine;
    private Typeface tfFirstChar;
    private Typeface tfCopyright;
    private Typeface tfAdvertisementLabel;

    /**
     * Passes the context straight to loadFonts and does not store it.
     */
    private FontLoadSingleton(Context context) {
        loadFonts(context);
    }

    /**
     * The body only reports the call to Ensighten and assigns no field, so each typeface stays
     * null until its setter is called.
     */
    private void loadFonts(Context context) {
        Ensighten.evaluateEvent(this, "loadFonts", new Object[]{context});

    }

    public static FontLoadSingleton getInstance(Context context) {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.util.FontLoadSingleton", "getInstance", new Object[]{context});

        // getApplicationContext keeps the singleton from referring to the Activity or other
        // short-lived context it was called with; context must be non-null on the first call.
        if (mInstance == null) {
            mInstance = new FontLoadSingleton(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Getters return the field as it is: null until the matching setter runs, and a setter called
     * with null clears it again.
     */
    public Typeface getTfTopicTitle() {
        Ensighten.evaluateEvent(this, "getTfTopicTitle", null);

        return tfTopicTitle;
    }

    public void setTfTopicTitle(Typeface tfTopicTitle) {
        Ensighten.evaluateEvent(this, "setTfTopicTitle", new Object[]{tfTopicTitle});

        this.tfTopicTitle = tfTopicTitle;
    }

    public Typeface getTfArticleTitle() {
        Ensighten.evaluateEvent(this, "getTfArticleTitle", null);

        return tfArticleTitle;
    }

    public void setTfArticleTitle(Typeface tfArticleTitle) {
        Ensighten.evaluateEvent(this, "setTfArticleTitle", new Object[]{tfArticleTitle});

        this.tfArticleTitle = tfArticleTitle;
    }

    public Typeface getTfByLine() {
        Ensighten.evaluateEvent(this, "getTfByLine", null);

        return tfByLine;
    }

    public void setTfByLine(Typeface tfByLine) {
        Ensighten.evaluateEvent(this, "setTfByLine", new Object[]{tfByLine});

        this.tfByLine = tfByLine;
    }

    public Typeface getTfDateLine() {
        Ensighten.evaluateEvent(this, "getTfDateLine", null);

        return tfDateLine;
    }

    public void setTfDateLine(Typeface tfDateLine) {
        Ensighten.evaluateEvent(this, "setTfDateLine", new Object[]{tfDateLine});

        this.tfDateLine = tfDateLine;
    }

    public Typeface getTfFirstChar() {
        Ensighten.evaluateEvent(this, "getTfFirstChar", null);

        return tfFirstChar;
    }

    public void setTfFirstChar(Typeface tfFirstChar) {
        Ensighten.evaluateEvent(this, "setTfFirstChar", new Object[]{tfFirstChar});

        this.tfFirstChar = tfFirstChar;
    }

    public Typeface getTfCopyright() {
        Ensighten.evaluateEvent(this, "getTfCopyright", null);

        return tfCopyright;
    }

    public void setTfCopyright(Typeface tfCopyright) {
        Ensighten.evaluateEvent(this, "setTfCopyright", new Object[]{tfCopyright});

        this.tfCopyright = tfCopyright;
    }

    public Typeface getTfAdvertisementLabel() {
        Ensighten.evaluateEvent(this, "getTfAdvertisementLabel", null);

        return tfAdvertisementLabel;
    }

    public void setTfAdvertisementLabel(Typeface tfAdvertisementLabel) {
        Ensighten.evaluateEvent(this, "setTfAdvertisementLabel", new Object[]{tfAdvertisementLabel});

        this.tfAdvertisementLabel = tfAdvertisementLabel;
    }
}
