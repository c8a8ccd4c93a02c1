/*
 * Static string helpers for capitalizing, curling quotes, joining lists and removing angle-bracket
 * tags. stripHTML repeatedly calls pull, which uses DecoderString to find the end positions of the
 * first "<" and first ">" and cuts out the text between them. curlQuotes relies on replaceCharAt,
 * which leaves the string unchanged for an out-of-range position.
 */
package com.cyvarix.next.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Simple class for text manipulation
 */
public class TextUtil {

    public static String capitalize(final String line) {
        // Only the first character changes, and null or empty input is returned as it is.
        return !TextUtils.isEmpty(line) ? line.substring(0, 1).toUpperCase() + line.substring(1) : line;
    }

    public static String replaceCharAt(String s, int pos, char c) {
        StringBuilder myName = new StringBuilder(s);
        try {
            myName.setCharAt(pos, c);
        } catch (IndexOutOfBoundsException e) {
            // out-of-range positions leave the string unchanged
        }
        return myName.toString();
    }

    public static String curlQuotes(String in) {
        String out = in;
        // Straight double quotes alternate between opening and closing marks, so say "hi" becomes
        // say “hi”; an odd count leaves the last one opening.
        char replacementChar = '“';
        for (int i = 0; i < out.length(); i++) {
            if (out.charAt(i) == '"') {
                out = replaceCharAt(out, i, replacementChar);
                if (replacementChar == '“') {
                    replacementChar = '”';
                } else replacementChar = '“';
            }
        }
        return out;
    }

    /**
     * An empty list gives ""; ["a","b"] with "," gives "a,b", with glue only between items.
     */
    public static String join(ArrayList<String> s, String glue) {
        int k = s.size();
        if (k == 0) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        out.append(s.get(0));
        for (int i = 1; i < k; ++i) {
            out.append(glue).append(s.get(i));
        }
        return out.toString();
    }

    /**
     * Removes one tag per pass until no "<" is left or pull makes no change, then drops any stray
     * ">". Example: "a<b>c" becomes "ac".
     */
    public static String stripHTML(String source) {
        String updatedString = source;
        while (updatedString.contains("<")) {
            try {
                String pulled = pull(updatedString);
                // stop when no more tags can be removed
                if (pulled.equals(updatedString)) {
                    break;
                }
                updatedString = pulled;
            } catch (Exception e) {
            }
        }
        return updatedString.replace(">", "");
    }

    public static class DecoderString {
        private String fullString;

        public DecoderString(String inString) {
            fullString = inString;
        }

        public String getString() {
            return fullString;
        }

        /**
         * The argument is compiled as a regular expression, and the result is the index just after
         * the first match.
         */
        public int matchToString(String checkString) {
            Pattern pattern = Pattern.compile(checkString);
            Matcher matcher = pattern.matcher(fullString);

            boolean matchFound = matcher.find();
            if (matchFound) return matcher.end();
            else return -1;
        }

        public int matchToString(String checkString, int start) {
            Pattern pattern = Pattern.compile(checkString);
            Matcher matcher = pattern.matcher(fullString);

            boolean matchFound = matcher.find();
            if (matchFound) return matcher.end();
            else return -1;
        }
    }


    public static String pull(String origString) {
        String StopVal = ">";
        int startInd;
        int stopInd;
        DecoderString decoderString = new DecoderString(origString);
        startInd = decoderString.matchToString("<");
        stopInd = decoderString.matchToString(StopVal);
        if (stopInd != -1) {
            // Since each end index points past its character, startInd - 1 is the "<" position and
            // stopInd is just after ">". For "a<b>c", startInd is 2 and stopInd is 4, keeping "a"
            // and "c".
            origString = origString.substring(0, startInd - 1) + origString.substring(stopInd, origString.length());
        }
        return origString;
    }


}
