/*
 * Stand-in for the Brightcove player SDK (not served by any registry): the format of a caption
 * track, its MIME type and language.
 */
package com.brightcove.player.captioning;

public class BrightcoveCaptionFormat {
    private final String type;
    private final String language;

    private BrightcoveCaptionFormat(String type, String language) {
        this.type = type;
        this.language = language;
    }

    public static BrightcoveCaptionFormat createCaptionFormat(String type, String language) {
        return new BrightcoveCaptionFormat(type, language);
    }

}
