/*
 * Gathers static helpers for the app's screens: location-permission checks with a rationale
 * snackbar, fragment replacement, touch-area enlargement, broadcasts that tell other screens to
 * refresh saved or favorited content, caption and expandable-text spans, relative and absolute
 * date formatting, drop-cap text splitting, and a one-shot listener for when the network comes
 * back. The class keeps no state of its own. Shared state lives in the SharedPreferences passed
 * in, where favorited special-section names are stored as a string set. getFirstLetter and
 * getBodyText both defer to ignoreStartChar, so either both split off a leading letter or neither
 * does. makeTextViewResizable and addClickablePartTextViewResizable call each other to toggle a
 * TextView between collapsed and expanded, keeping the full text in the view's tag.
 */
package com.ixrovex.universalnews.util;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.RedEye_CTA.R;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.data.dataobjects.SpecialSectionItem;
import com.cyvarix.next.util.NetworkUtilities;
import com.ixrovex.subscription.util.Callback;
import com.ixrovex.universalnews.MainActivity;
import com.ixrovex.universalnews.customviews.CustomTypefaceSpan;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class UIUtilities {

    /**
     * Returns true only when coarse or fine location is already granted. Otherwise it starts a
     * request and returns false, so the caller must pick up the grant later in its
     * permission-result handler for request code 13. When the platform says a rationale should be
     * shown, the request waits behind the ALLOW action of a snackbar on rootView instead of firing
     * at once.
     */
    public static boolean checkLocationPermission(final Activity fragment, View rootView) {
        boolean hasLocationPermission = false;
        if (fragment == null || fragment.getApplicationContext() == null) {
            return false;
        }
        //Check if perms for location have been granted
        if (ContextCompat.checkSelfPermission(fragment.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(fragment.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Only the coarse permission is requested, although a grant of either permission
            // counts as granted above.
            if (ActivityCompat.shouldShowRequestPermissionRationale(fragment, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // Any NullPointerException while building, centering or showing the snackbar is
                // swallowed; the method then returns false and no request is made.
                try {
                    Snackbar mSnackbar = Snackbar.make(rootView, "We need your permission to show your location on map ", Snackbar.LENGTH_LONG)
                            .setAction("ALLOW", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ActivityCompat.requestPermissions(fragment, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 13);
                                }
                            });
                    centerSnackBarText(mSnackbar);
                    mSnackbar.show();
                } catch (NullPointerException e) { }
            } else {
                ActivityCompat.requestPermissions(fragment, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 13);
            }
        } else {
            hasLocationPermission = true;
        }

        return hasLocationPermission;
    }

    /**
     * Compares the calling thread's Looper with the main Looper; a background thread with no
     * Looper gets null and so reads as not main.
     */
    public static boolean isMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing when the reference is null or already cleared, or when the fragment is null;
     * otherwise the replacement is always added to the back stack.
     */
    public static void replaceFragment(final int containerId,
                                 final Fragment frag,
                                 final WeakReference<MainActivity> wrActivity) {
        if (wrActivity != null && wrActivity.get() != null && frag != null) {
            FragmentTransaction ft = wrActivity.get().getSupportFragmentManager().beginTransaction();
            doReplaceFragment(containerId, frag, ft, true);
        }
    }

    /**
     * Shorthand that adds the replacement to the back stack.
     */
    public static void replaceFragment(final int containerId,
                                 final Fragment frag,
                                 final AppCompatActivity activity) {
        replaceFragment(containerId, frag, activity, true);
    }

    public static void replaceFragment(final int containerId,
                                 final Fragment frag,
                                 final AppCompatActivity activity,
                                 boolean addNullBackStack) {
        if (activity != null && frag != null) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            doReplaceFragment(containerId, frag, ft, addNullBackStack);
        }
    }

    /**
     * Replaces whatever fragment sits in containerId. With addNullBackStack the transaction is
     * pushed under a null name, so Back pops it and restores the previous fragment.
     */
    public static void doReplaceFragment(final int containerId,
                                          final Fragment frag,
                                          final FragmentTransaction ft,
                                          boolean addNullBackStack) {
        ft.replace(containerId, frag);
        if (addNullBackStack) {
            ft.addToBackStack(null);
        }
        // commitAllowingStateLoss lets the commit go ahead after the activity has saved its state,
        // where commit would throw; the change may then be lost if the activity is later restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Grows the tappable area of button by 50 pixels on every side through a TouchDelegate set on
     * its direct parent. The parent must be a View, and a View holds a single TouchDelegate, so
     * calling this for a sibling under the same parent replaces the earlier delegate.
     */
    public static void applyLargerTouchDeligateToButton(final View button) {
        final View parent = (View) button.getParent();  //button: the view you want to enlarge hit area
        // Posting defers the work until after layout, so getHitRect reads the laid-out bounds.
        parent.post(new Runnable() {
            public void run() {
                Rect rect = new Rect();
                // The hit rect is in the parent's coordinates, which is what TouchDelegate
                // expects; for example, bounds (100,200)-(148,248) become (50,150)-(198,298).
                button.getHitRect(rect);
                rect.top -= 50;    // increase top hit area
                rect.left -= 50;   // increase left hit area
                rect.bottom += 50; // increase bottom hit area
                rect.right += 50;  // increase right hit area
                parent.setTouchDelegate(new TouchDelegate(rect, button));
            }
        });
    }




    /**
     * With no item given, the broadcast carries the saved extra.
     */
    public static void sendSavedRefreshIntent(Context context) {
        sendSavedRefreshIntent(context, null);
    }

    public static void sendSavedRefreshIntent(Context context, FrontPageItem mFrontPageItem) {
        sendSavedRefreshIntent(context, mFrontPageItem, false);
    }

    /**
     * Sends a broadcast whose action comes from a string resource, and receivers tell the cases
     * apart by extra. Only a SAVED page item with force false carries saved_state_changed. Every
     * other case carries saved, including a null item or force true. Exactly one of the two extras
     * is set.
     */
    public static void sendSavedRefreshIntent(Context context, FrontPageItem mFrontPageItem, boolean force) {
        Intent intent = new Intent(context.getResources().getString(R.string.deep_link_save_article_action));
        if (mFrontPageItem != null
                && mFrontPageItem.getPageType() == FrontPageItem.PageType.SAVED
                && !force) {
            intent.putExtra("saved_state_changed", true);
        } else {
            intent.putExtra("saved", true);
        }
        context.sendBroadcast(intent);
    }

    /**
     * Convenience form that also broadcasts the favorites refresh when itemName toggles a
     * favorite.
     */
    public static Set<String> syncSpecialSectionFavItems(Context context,
                                                         SharedPreferences sharedPreferences,
                                                         String itemName) {
        return syncSpecialSectionFavItems(context, sharedPreferences, itemName, true);
    }

    /**
     * Finds the support library's snackbar_text TextView inside the snackbar layout and centers
     * its text horizontally.
     */
    public static void centerSnackBarText(Snackbar snackBar) {
        TextView tv = (TextView) snackBar.getView().findViewById(android.support.design.R.id.snackbar_text);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Reads the favorited special-section names and, when itemName is given, toggles it: a present
     * name is removed and an absent one is added. With a null itemName it only reads, with no
     * write and no broadcast. The returned set is the edited copy, so it already reflects the
     * toggle.
     */
    public static Set<String> syncSpecialSectionFavItems(Context context,
                                                         SharedPreferences sharedPreferences,
                                                         String itemName,
                                                         boolean doRefresh) {
        // The key depends on the stored data-year preference. When that preference is missing or
        // equals the default string, the second key is used; any other stored value keeps the
        // first key.
        String key = "prefs_special_section_fav_items_2015";
        if (sharedPreferences.getString("prefs_special_section_data_year",
                "2016").equals("2016")) {
            key = "prefs_special_section_fav_items_2016";
        }

        // Work on a copy; the set returned by SharedPreferences must not be modified
        Set<String> savedNames = new HashSet<String>(sharedPreferences.getStringSet(key, new HashSet<String>()));
        if (itemName != null) {
            // favorite ends true when the name is absent, so the toggle below adds it; for
            // example, the set {A} becomes {} with itemName A and {A, B} with B.
            boolean favorite = false;
            if (!savedNames.contains(itemName)) {
                favorite = true;
            }
            //Toggle the item's favorite state
            if (favorite) {
                savedNames.add(itemName);
            } else {
                savedNames.remove(itemName);
            }

            // The copy is written back whole. apply updates the in-memory preferences at once and
            // disk later, so a read right after sees the new set.
            SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
            prefsEditor.putStringSet(key, savedNames);
            prefsEditor.apply();

            // The broadcast action comes from a string resource; passing doRefresh false lets a
            // caller update preferences without notifying listeners.
            if (doRefresh) {
                Intent intent = new Intent(context.getResources().getString(R.string.deep_link_fav_special_section_item_action));
                context.sendBroadcast(intent);
            }
        }
        return savedNames;
    }

    /**
     * Calls the sync with a null name, so this only reads. Matching is by exact name, so items
     * that share a name also share one favorite state.
     */
    public static boolean isItemFavorited(Context context,
                                          SharedPreferences sharedPreferences,
                                          SpecialSectionItem item) {
        Set<String> savedNames = syncSpecialSectionFavItems(context, sharedPreferences, null);

        if (savedNames.contains(item.getName())) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Builds the list in the set's iteration order, which for a HashSet does not follow the order
     * of allItems. A saved name with no matching item adds a null entry.
     */
    public static ArrayList<SpecialSectionItem> getSavedItems(ArrayList<SpecialSectionItem> allItems,
                                                              Set<String> savedSet) {
        ArrayList<SpecialSectionItem> savedItems = new ArrayList<>();

        Iterator<String> savedItemsIterator = savedSet.iterator();
        while (savedItemsIterator.hasNext()) {
            savedItems.add(getSpecialSectionItemFromName(allItems, savedItemsIterator.next()));
        }
        return savedItems;
    }

    /**
     * Linear search that returns the first item whose name equals name, or null when none does.
     */
    private static SpecialSectionItem getSpecialSectionItemFromName(ArrayList<SpecialSectionItem> specialSectionItems, String name) {
        SpecialSectionItem result = null;
        for(SpecialSectionItem item : specialSectionItems) {
            if(item.getName().equals(name)) {
                result = item;
                break;
            }
        }

        return result;
    }

    /**
     * Joins caption and credit as "caption (credit)", parses the result as HTML, then styles it.
     * The caption part gets a sans-serif span. The credit part, found by counting back
     * credit.length() from the end, gets sans-serif, bold and a pixel size from a dimension
     * resource. Either input may be null or empty.
     */
    public static SpannableStringBuilder buildCaptionSpan(Resources resources,
                                                 String captionText,
                                                 String credit) {
        captionText = TextUtils.isEmpty(captionText) ? "" : captionText;
        credit = TextUtils.isEmpty(credit) ? "" : credit;
        // For example, caption "Crowds gather" with credit "Staff" gives "Crowds gather (Staff)";
        // an empty credit adds nothing, not empty parentheses.
        credit = (credit.length() > 0) ? " (" + credit + ")" : credit;
        String combined = captionText + credit;
        combined = combined.trim();
        // Html.fromHtml collapses markup and entities, so SS can be shorter than combined; the
        // span offsets below are taken from SS's length.
        SpannableStringBuilder SS = new SpannableStringBuilder(Html.fromHtml(combined));
        // With a credit, the caption span ends where the credit begins: 21 - 8 = 13 for "Crowds
        // gather (Staff)". Without one, it covers the whole text.
        if (captionText.length() > 0) {
            SS.setSpan(new CustomTypefaceSpan("", Typeface.SANS_SERIF), 0, SS.length() - credit.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (credit.length() > 0) {
            // If parsing or trimming makes the text shorter than credit.length(), start is clamped
            // to 0 instead of going negative.
            int start = SS.length() - credit.length();
            start = (start < 0) ? 0 : start;
            SS.setSpan(new CustomTypefaceSpan("", Typeface.SANS_SERIF), start, SS.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            SS.setSpan(new AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.caption_credit)), start, SS.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SS.setSpan(new StyleSpan(Typeface.BOLD), start, SS.length(), 0);
        }
        return SS;
    }

    /**
     * Once tv has been laid out, either collapses it to maxLine lines with a trailing expandText
     * link or shows the full text. maxLine selects the mode: 0 shows the full text as HTML with
     * links active, a positive value truncates only when the text has more lines than that, and -1
     * shows all text with the link appended. callback runs after every link click.
     */
    public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore, final GenericCallback callback) {

        // The tag holds the text as it was before this pass, and each toggle rebuilds from it, not
        // from the text currently shown.
        tv.setTag(tv.getText());
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = tv.getViewTreeObserver();

                // The listener removes itself first, so the setText calls below, which trigger
                // another layout, do not run this block again.
                obs.removeGlobalOnLayoutListener(this);
                if (maxLine == 0) {
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(Html.fromHtml(tv.getText().toString()));
                } else if (maxLine > 0 && tv.getLineCount() > maxLine) {
                    // Cuts back from the end of the last allowed line by the link length plus 5,
                    // leaving room for a space and the link on that line. For example, with
                    // maxLine 3, a third line ending at 240 and "View More" (9 chars), firstOffset
                    // = 240 - 9 - 5 = 226, so 226 characters plus " View More" are shown.
                    int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    int firstOffset = lineEndIndex - expandText.length() - 5;
                    // When the offset falls outside the text, the view is left as it was.
                    if(firstOffset >= 0 && firstOffset < tv.getText().length()) {
                        String text = tv.getText().subSequence(0, firstOffset) + " " + expandText;
                        tv.setText(text);
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        // The text is parsed as HTML again and the clickable span attached; the
                        // LinkMovementMethod set just above is what routes taps to that span.
                        tv.setText(
                                addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine,
                                        expandText,
                                        viewMore, callback), TextView.BufferType.SPANNABLE);
                    }
                } else if (tv.getLayout() != null) {
                    // -1 is the expanded mode: every line is kept and expandText is appended after
                    // the end of the last line.
                    if (maxLine == -1) {
                        int lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                        String text = "";
                        text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;

                        tv.setText(text);
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        tv.setText(
                                addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex,
                                        expandText,
                                        viewMore, callback), TextView.BufferType.SPANNABLE);
                    } else {
                        // Any other case, such as a positive maxLine that the text already fits
                        // within, only renders the text as HTML with links active.
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        tv.setText(Html.fromHtml(tv.getText().toString()));
                    }
                }
            }
        });

    }

    /**
     * Attaches a ClickableSpan over the first occurrence of spanableText; if it is absent, the
     * text comes back unchanged. A click on a "more" link restores the full text from the tag and
     * reruns makeTextViewResizable with -1 and "View Less". A click on the other link restores it
     * and collapses to 3 lines with "View More". Each toggle registers a fresh layout listener for
     * the next pass.
     */
    private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv,
                                                                    final int maxLine, final String spanableText, final boolean viewMore, final GenericCallback callback) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        if (str.contains(spanableText)) {


            ssb.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {

                    if (viewMore) {
                        // Setting the layout params again asks for a new layout pass. That pass
                        // runs after this handler returns, so the listener registered by the call
                        // below still sees it.
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, -1, "View Less", false, callback);
                    } else {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, 3, "View More", true, callback);
                    }
                    // callback is called unconditionally, so it must be non-null whenever a link
                    // can be clicked.
                    callback.run();
                }
            }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);

        }
        return ssb;

    }

    /**
     * Formats a past epoch-millis time relative to now: under 1 minute is "Just now", under 60
     * minutes is "N min ago", under 24 hours is whole hours, and anything older is a US-English
     * date. For example, 90 minutes gives 90 / 60 = 1, so "1 hr ago", and 150 minutes gives "2 hrs
     * ago". A future time makes diff negative, so it also reads "Just now".
     */
    public static String dateFormatted(long time) {
        String timeResult;
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - time;
        // Integer division truncates, so 59.9 seconds still counts as 0 minutes.
        long convertedDiff = diff / 1000 / 60;
        if (convertedDiff < 1) {
            timeResult = "Just now";
        } else if (convertedDiff < 60) {
            timeResult = convertedDiff + " min ago";
        } else if (convertedDiff < (24 * 60)) {
            int hrs = (int) (convertedDiff / 60);
            if (hrs > 1) {
                timeResult = hrs + " hrs ago";
            } else {
                timeResult = hrs + " hr ago";
            }
        } else {
            // SimpleDateFormat uses the device's default time zone here.
            timeResult = new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(new Date(time));
        }
        return timeResult;
    }

    /**
     * Full month name, day, year and 12-hour time with an AM/PM marker, in the default time zone.
     */
    public static String articleateFormatted(long time) {
        return new SimpleDateFormat("MMMM d, yyyy, hh:mm a", Locale.US).format(new Date(time));
    }

    public static String dateYearFormatted(long time) {
        return new SimpleDateFormat("yyyy", Locale.US).format(new Date(time));
    }

    /**
     * Returns the article text minus the drop-cap characters that getFirstLetter takes. When
     * ignoreStartChar is true the input comes back untouched. Otherwise leading HTML tags are
     * stripped, then either a leading quote plus the next character or just the first character is
     * cut.
     */
    public static String getBodyText(String textInput) {
        String txt;
        if (ignoreStartChar(textInput)) {
            txt = textInput;
        } else {
            txt = removeHtmlTags(textInput);

            if (txt.length() > 0) {
                int firstCharAscii = (int) txt.charAt(0);
                // The quote set is the ASCII double and single quote plus the curly left and right
                // forms, code points 8220, 8221, 8216 and 8217.
                if (firstCharAscii == '"'
                        || firstCharAscii == '\''
                        || firstCharAscii == 8220
                        || firstCharAscii == 8221
                        || firstCharAscii == 8216
                        || firstCharAscii == 8217) {
                    // index 0 is a quotation. Skip it and the character after it
                    if (txt.length() > 1) {
                        // This pairs with getFirstLetter, which returns the quote plus the
                        // following letter. The body text drops those two chars so they are not
                        // shown twice.
                        txt = txt.substring(2);
                    } else {
                        txt = "";
                    }
                } else {
                    // Without a leading quote, only the single first letter is removed from the
                    // front.
                    txt = txt.substring(1);
                }
            }
        }
        return txt;
    }

    /**
     * Trims the text, turns non-breaking spaces into plain spaces, then keeps dropping everything
     * up to the first ">" while the text starts with "<". For example, "<p><b>Hello</b>" loses
     * "<p>" and then "<b>", leaving "Hello</b>". Only leading tags are removed, and text that
     * starts with "<" but has no ">" is left as is.
     */
    public static String removeHtmlTags(String textInput) {
        textInput = textInput.trim();
        String txt;
        txt = textInput.replace(String.valueOf('\u00A0'), " ");
        while (!TextUtils.isEmpty(txt)
                && txt.substring(0, 1).equalsIgnoreCase("<")
                && txt.contains(">")) {
            // Index 0 is a html tag. Continue until txt is clear
            txt = txt.substring(txt.indexOf(">") + 1, txt.length()).trim();
        }
        return txt;
    }

    /**
     * Returns the drop-cap text: the first visible character, or a quote plus the character after
     * it. It reads only the first 100 characters and removes every space, newline and non-breaking
     * space there before stripping leading tags. Returns an empty string when ignoreStartChar is
     * true or nothing remains.
     */
    public static String getFirstLetter(String textInput) {
        if (ignoreStartChar(textInput)) {
            return "";
        } else {
            String firstLetter = "";
            // substring(0, 100) needs at least 100 characters, which the false result of
            // ignoreStartChar guarantees.
            String txt = textInput.substring(0, 100);
            txt = txt.replace(" ", "");
            txt = txt.replace("\n", "");
            txt = txt.replace(String.valueOf('\u00A0'), "");
            txt = txt.trim();

            while(!TextUtils.isEmpty(txt)
                    && txt.substring(0, 1).equalsIgnoreCase("<")
                    && txt.contains(">") ){
                // Index 0 is a html tag. Continue until txt is clear
                txt = txt.substring(txt.indexOf(">") + 1, txt.length()).trim();
            }

            if (txt.length() > 0) {
                firstLetter = txt.substring(0, 1);
                int firstCharAscii = (int) txt.charAt(0);
                if (firstCharAscii == '"'
                        || firstCharAscii == '\''
                        || firstCharAscii == 8220
                        || firstCharAscii == 8221
                        || firstCharAscii == 8216
                        || firstCharAscii == 8217) {
                    // index 0 is a quotation. Append second character
                    if (txt.length() > 1) {
                        firstLetter = txt.substring(0, 2);
                    }
                }

            }
            return firstLetter;
        }
    }

    /**
     * True means skip the drop-cap split: on API levels below 18, for null or empty text, or for
     * text shorter than 100 characters. This threshold is what lets getFirstLetter read a fixed
     * 100-character window.
     */
    public static boolean ignoreStartChar(String textInput) {
        if (Build.VERSION.SDK_INT < 18 || TextUtils.isEmpty(textInput) || textInput.length() < 100) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets fulltext as spannable and colors the first occurrence of subtext. The cast holds
     * because BufferType.SPANNABLE makes getText return a Spannable. A subtext that is not found
     * leaves the text uncolored.
     */
    public static void setSpanTextColor(TextView view, String fulltext, String subtext, int color) {
        view.setText(fulltext, TextView.BufferType.SPANNABLE);
        Spannable str = (Spannable) view.getText();
        int i = fulltext.indexOf(subtext);
        if ( i >= 0 ) {
            str.setSpan(new ForegroundColorSpan(color), i, i + subtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Converts meters to miles with at most two decimal places, using the default locale's
     * grouping and decimal separators; for example, 5000 m gives 3.106855, shown as "3.11".
     */
    public static String convertMetersToMiles(float meters) {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        return df.format(meters * 0.000621371F);
    }

    /**
     * Builds, but does not start, an ACTION_SEND intent typed message/rfc822 so a chooser offers
     * email apps. A null cc stores a null CC extra, not an empty array.
     */
    public static Intent newEmailIntent(String address, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
        intent.setType("message/rfc822");
        return intent;
    }

    /**
     * If the device is offline, registers a receiver for connectivity and Wi-Fi state changes. The
     * first broadcast that finds the device online unregisters it and runs callback once. If the
     * device is already online, nothing is registered and callback is not run. Each offline call
     * adds its own receiver.
     */
    public static void listenForConnection(Context context, final Callback callback) {
        if (context == null) {
            return;
        }
        if (!NetworkUtilities.isOnline(context)) {
            final BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, Intent intent) {
                    if (NetworkUtilities.isOnline(context)) {
                        // Unregistering before the callback keeps later network broadcasts from
                        // running it again.
                        context.unregisterReceiver(this);
                        callback.run();
                    }
                }
            };

            final IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

            context.registerReceiver(networkChangeReceiver, intentFilter);

        }
    }

}
