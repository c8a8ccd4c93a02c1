package com.lanvalor.sdk.mantis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanvalor.sdk.DisplaySettings;
import com.lanvalor.sdk.util.YMLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class provides utility methods for use when constructing and laying out mobile-based views.
 */
public class ViewUtils {
    /**
     * Counts down from 0x00ffffff, so generated ids stay below 0x01000000 and never share a value
     * with resource ids, whose top byte is nonzero.
     */
    public static final AtomicInteger viewIdCounter = new AtomicInteger(0x00ffffff);

    /**
     * Returns the current value, then decrements. When the next value would fall below 1, the
     * counter resets, so results stay within 1..0x00ffffff. For example, the call that returns 1
     * leaves the counter at 0x00ffffff.
     */
    public static int nextViewId() {
        int curr = viewIdCounter.getAndDecrement();
        if (curr - 1 < 1) {
            viewIdCounter.set(0x00ffffff);
        }
        return curr;
    }

    /**
     * Maps a rule name to its RelativeLayout verb. The match is case-sensitive. Unknown names
     * return -1337, and a null name throws NullPointerException from the string switch.
     */
    public static int layoutRuleToId(String rule) {
        switch (rule) {
            case "toLeftOf":
                return RelativeLayout.LEFT_OF;
            case "toRightOf":
                return RelativeLayout.RIGHT_OF;
            case "layoutAbove":
                return RelativeLayout.ABOVE;
            case "layoutBelow":
                return RelativeLayout.BELOW;
            case "alignLeft":
                return RelativeLayout.ALIGN_LEFT;
            case "alignTop":
                return RelativeLayout.ALIGN_TOP;
            case "alignRight":
                return RelativeLayout.ALIGN_RIGHT;
            case "alignBottom":
                return RelativeLayout.ALIGN_BOTTOM;
            case "alignParentLeft":
                return RelativeLayout.ALIGN_PARENT_LEFT;
            case "alignParentTop":
                return RelativeLayout.ALIGN_PARENT_TOP;
            case "alignParentRight":
                return RelativeLayout.ALIGN_PARENT_RIGHT;
            case "alignParentBottom":
                return RelativeLayout.ALIGN_PARENT_BOTTOM;
            case "centerInParent":
                return RelativeLayout.CENTER_IN_PARENT;
            case "centerHorizontal":
                return RelativeLayout.CENTER_HORIZONTAL;
            case "centerVertical":
                return RelativeLayout.CENTER_VERTICAL;
        }
        // Sentinel value that createLayoutParams compares against; both places must keep the same
        // number.
        return -1337;
    }

    /**
     * This method provides a utility for simplifying the creation of RelativeLayout parameters
     * for some specific view.
     *
     * @param dimensions View dimensions and associated rules
     * @param viewIds View references (id's) that are necessary for inter-view rules
     * @return A RelativeLayout LayoutParams object for applying to some specific view
     */
    public static RelativeLayout.LayoutParams createLayoutParams(ViewDimensions dimensions, HashMap<String, Integer> viewIds) {
        int width = dimensions.getWidth();
        int height = dimensions.getHeight();
        // Only positive sizes are converted from dp, so zero and negative values such as
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) reach LayoutParams unchanged.
        if(width > 0) {
            width = DisplaySettings.getInstance().dpToPx(width);
        }
        if(height > 0) {
            height = DisplaySettings.getInstance().dpToPx(height);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        ViewDimensions.Margin margin = dimensions.getMargin();
        // Margins are always converted, whatever their sign.
        params.setMargins(DisplaySettings.getInstance().dpToPx(margin.getLeft())
                        , DisplaySettings.getInstance().dpToPx(margin.getTop())
                        , DisplaySettings.getInstance().dpToPx(margin.getRight())
                        , DisplaySettings.getInstance().dpToPx(margin.getBottom())
        );
        // An unknown rule name is skipped. A named anchor missing from viewIds is also skipped
        // silently, so referenced views must be registered before this runs.
        for (Map.Entry<String, String> rule : dimensions.getRules().entrySet()) {
            String layoutRule = rule.getKey();
            String anchor = rule.getValue();
            int relativeLayoutRule = layoutRuleToId(layoutRule);
            if (relativeLayoutRule != -1337) {
                // The anchor must not be null. DEFAULT_RULE_VALUE marks a rule that takes no
                // anchor view and is set to TRUE.
                if(anchor.equals(ViewDimensions.DEFAULT_RULE_VALUE)) {
                    params.addRule(relativeLayoutRule, RelativeLayout.TRUE);
                } else if(viewIds.containsKey(anchor)) {
                    int anchorId = viewIds.get(anchor);
                    params.addRule(relativeLayoutRule, anchorId);
                }
            }
        }

        return params;
    }

    /**
     * TRAILING appends "..." after the kept characters; CUT_OFF keeps only the characters.
     */
    public enum TruncateMode {
        TRAILING,
        CUT_OFF
    }

    /**
     * Method for truncating a string to a specified number of characters.
     *
     * @param input      Input string
     * @param truncateAt Input to truncate the string at
     * @return Truncated input string
     */
    public static String truncate(String input, final int truncateAt, final TruncateMode mode) {
        String truncated = input;
        // Strings at or under the limit are returned as is. TRAILING output is truncateAt + 3
        // long, e.g. ("abcdefgh", 5) gives "abcde...". A negative limit makes substring throw.
        if (input.length() > truncateAt) {
            switch (mode) {
                case TRAILING:
                    truncated = input.substring(0, truncateAt);
                    truncated += "...";
                    break;
                case CUT_OFF:
                    truncated = input.substring(0, truncateAt);
                    break;
            }

        }
        return truncated;
    }

    /**
     * This method transforms an input string based on the specified text transform.
     * @param input Input string to transform
     * @param transformMethod Transformation to apply
     * @return String with transformation applied
     */
    public static String transformText(String input, TextView.TextTransform transformMethod) {
        // A null transform throws NullPointerException. Values without a case return the input
        // unchanged.
        switch (transformMethod) {
            case UPPERCASE:
                input = input.toUpperCase();
                break;
            case LOWERCASE:
                input = input.toLowerCase();
                break;
            case CAPITALIZE:
                input = capitalize(input);
                break;
            default:
                break;
        }

        return input;
    }

    /**
     * This method capitalizes the first letter of every word in the input string.
     * @param input Input string to transform
     * @return Input string with the first letter of every word capitalized
     */
    public static String capitalize(String input) {
        if(input == null || input.isEmpty()) return input;

        // Only single spaces separate words, so tabs and newlines do not start a new word. split
        // drops trailing empty entries, so trailing spaces are lost.
        String[] arr = input.split(" ");
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < arr.length; i++) {
            if (arr[i].isEmpty()) {
                // Consecutive or leading spaces yield empty words; keep the space
                sb.append(" ");
                continue;
            }
            sb.append(Character.toUpperCase(arr[i].charAt(0)))
                    .append(arr[i].substring(1)).append(" ");
        }

        // trim removes the space appended after the last word and any leading spaces. Inner runs
        // survive: "a  b" becomes "A  B".
        return sb.toString().trim();
    }

    /**
     * This method scales an input bitmap by the requested radius.
     * @param input Input bitmap to scale
     * @param radius Amount to downscale
     * @return Downscaled bitmap
     */
    public static Bitmap downscale(Bitmap input, final int radius) {
        // Uses integer division: 1000x600 with radius 4 gives 250x150. A radius above either side
        // gives size 0, which createScaledBitmap rejects. A radius of 0 or less returns the input
        // itself.
        return (radius > 0) ? Bitmap.createScaledBitmap(input, input.getWidth() / radius,
                input.getHeight() / radius, true) : input;
    }

    /**
     * This method zooms an input bitmap by the requested percent.
     * @param original Original bitmap
     * @param percent Percent of zoom to apply
     * @return Zoomed in bitmap
     */
    public static Bitmap zoomBitmap(final Bitmap original, final float percent) {
        // percent is accepted only in (0, 1). Anything else is logged and returns the original
        // bitmap.
        if (percent <= 0 || percent >= 1) {
            YMLogger.w("UIUtils",
                    "Attempted to zoom bitmap with invalid percentage of " + percent);
            return original;
        }

        // Crops a centred region, trimming percent/2 of each side from each edge. For 1000x800 at
        // 0.2: x=100, y=80, size 800x640.
        return Bitmap.createBitmap(original,
                (int) ((original.getWidth() * percent) / 2),
                (int) ((original.getHeight() * percent) / 2),
                (int) (original.getWidth() * (1 - percent)),
                (int) (original.getHeight() * (1 - percent)));
    }

    /**
     * Attempts to load a typeface from the fonts/ directory in the assets directory.
     *
     * @param possibleTypefaceNames Names of fonts
     * @param context               Context to use
     * @return A typeface loaded with one of the fonts requested
     */
    public static Typeface loadFirstTypeface(String[] possibleTypefaceNames, Context context) {
        // Names are tried in array order and the first non-null result wins. A null array, or no
        // match, returns null.
        Typeface loaded = null;
        if (possibleTypefaceNames != null) {
            for (String attempt : possibleTypefaceNames) {
                loaded = loadTypeface(attempt, context);
                if (loaded != null) {
                    break;
                }
            }
        }
        return loaded;
    }

    /**
     * Attempts to load a typeface from the fonts/ directory in the assets directory.
     *
     * @param typefaceName Name of the font we'd like to load from this sdk
     * @param context      Context to be used
     * @return Typeface if the method is able to find and load one
     */
    public static Typeface loadTypeface(String typefaceName, Context context) {
        // System family names are checked first, so "serif" never reaches the asset folder.
        Typeface loaded = getSystemTypeface(typefaceName);
        if (loaded == null) {
            try {
                // createFromAsset throws when the file is missing, which is how control falls
                // through to the OTF attempt.
                loaded = Typeface.createFromAsset(context.getAssets(), "fonts/" + typefaceName +
                        ".ttf");
                return loaded;
            } catch (Exception e) {
                YMLogger.w("UIUtils", "Unable to get TTF typeface for " +
                        typefaceName);
            }

            // Attempt to load an OTF by the same name if there is no TTF
            try {
                loaded = Typeface.createFromAsset(context.getAssets(), "fonts/" + typefaceName +
                        ".otf");
            } catch (Exception e) {
                YMLogger.w("UIUtils", "Unable to get OTF typeface for " +
                        typefaceName);
            }
        }
        // Null when neither a system font nor either asset could be loaded.
        return loaded;

    }

    /**
     * Based on a specified font name, returns the {@link Typeface} object for that font, assuming
     * it is one of three common system fonts.
     *
     * @param fontName Name of the font to return system typeface for
     * @return System provided typeface or null if no system font by the name provided
     */
    public static Typeface getSystemTypeface(String fontName) {
        Typeface systemTypeface;
        // fontName must not be null, since a string switch throws on null. Matching is
        // case-sensitive.
        switch (fontName) {
            case "sans-serif":
                systemTypeface = Typeface.SANS_SERIF;
                break;
            case "serif":
                systemTypeface = Typeface.SERIF;
                break;
            case "monospace":
                systemTypeface = Typeface.MONOSPACE;
                break;
            default:
                systemTypeface = null;
        }
        return systemTypeface;
    }

    /**
     * Based on a {@link View}, determines approximately how much of the View is visible on the
     * screen.
     *
     * @param view View to inspect
     * @return Fraction of the view currently visible on the screen
     */
    public static float getVisibleFraction(final View view) {
        // Get the visible portion of the view in its local coordinates
        Rect ydisp = new Rect();
        // The rect is in the view's own coordinates; the boolean result is ignored.
        view.getLocalVisibleRect(ydisp);

        // Get the height and width of the view.
        int realtop = ydisp.top;
        int realbot = ydisp.bottom;
        int realright = ydisp.right;
        int realleft = ydisp.left;
        int realheight = view.getHeight();
        int realwidth = view.getWidth();

        // Hidden pixels along each axis and the resulting visible fractions
        int potentialhidden = realheight + realtop - realbot;
        int potentialhidden2 = realwidth + realleft - realright;
        // For height 200 and a visible rect from top 50 to bottom 200: hidden = 200 + 50 - 200 =
        // 50, so the fraction is 1 - 50/200 = 0.75.
        float fractionhiddengoing = (float) (100.0 - (potentialhidden / (double) realheight) * 100.0) / 100;
        float fractionhiddengoing2 = (float) (100.0 - (potentialhidden2 / (double) realwidth) * 100.0) / 100;

        // A visible rect outside the view's bounds means that axis is not visible at all
        if (realtop > realheight || realbot > realheight) {
            fractionhiddengoing = 0;
        }

        if (realright > realwidth || realleft > realwidth) {
            fractionhiddengoing2 = 0;

        }

        // The two axes multiply, e.g. 0.75 vertical and 0.5 horizontal give 0.375.
        return (float) fractionhiddengoing * fractionhiddengoing2;
    }
}
