package com.lanvalor.sdk.tracking;

import com.lanvalor.sdk.util.YMLogger;

/**
 * Event reported when user interaction with the video itself occurs, such as playback
 * with the full time elapsed
 *
 * @see VideoEventGenerator
 */
public class VideoEngagementEvent extends TrackingEvent {

    private VideoEventType type;
    private float currentTimeInSecs;
    private float durationInSecs;

    public enum VideoEventType {
        QUARTER_PLAYBACK,
        HALF_PLAYBACK,
        THREE_QUARTER_PLAYBACK,
        FULL_PLAYBACK,
        VIDEO_REPLAY,
        VIDEO_STARTED,
        VIDEO_PAUSED,
        VIDEO_RESUMED,
        INVALID // used for mapping unknown values
    }

    /**
     * Constructor
     * @param eventType Type of video event that occurred
     * @param currentTimeInSecs Current time elapsed in seconds
     * @param durationInSecs Length of the video in seconds
     */
    public VideoEngagementEvent(VideoEventType eventType, float currentTimeInSecs, float durationInSecs) {
        this.type = eventType;
        this.currentTimeInSecs = currentTimeInSecs;
        this.durationInSecs = durationInSecs;
    }

    @Override
    protected String buildArguments() {
        // Example: HALF_PLAYBACK at 15 s of 30 s yields "type=vprog50&ct=15.0&dur=30.0&" followed
        // by the common arguments.
        String arguments = "";

        arguments += "type=";
        arguments += typeToArgument(type);
        arguments += "&";

        arguments += "ct=" + currentTimeInSecs;
        arguments += "&";

        arguments += "dur=" + durationInSecs;
        arguments += "&";

        arguments += super.buildArguments();

        return arguments;
    }

    /**
     * Maps every type to its wire code. INVALID falls to the default, which logs an error and
     * yields "vunknown".
     */
    public static String typeToArgument(VideoEventType type) {
        String arg = "";

        switch (type) {
            case FULL_PLAYBACK:
                arg = "vprog100";
                break;
            case HALF_PLAYBACK:
                arg = "vprog50";
                break;
            case VIDEO_STARTED:
                arg = "vplay";
                break;
            case QUARTER_PLAYBACK:
                arg = "vprog25";
                break;
            case THREE_QUARTER_PLAYBACK:
                arg = "vprog75";
                break;
            case VIDEO_PAUSED:
                arg = "vpause";
                break;
            case VIDEO_RESUMED:
                arg = "vcontinue";
                break;
            case VIDEO_REPLAY:
                arg = "vreplay";
                break;
            // New enum values land here until they are given their own case.
            default:
                YMLogger.e("VideoEngagementEvent", "Unknown video event type. Unable to convert to argument - " + type);
                arg = "vunknown";
        }

        return arg;
    }
}
