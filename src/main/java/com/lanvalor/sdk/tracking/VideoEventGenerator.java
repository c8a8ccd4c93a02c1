package com.lanvalor.sdk.tracking;

import com.lanvalor.sdk.YMSdk;
import com.lanvalor.sdk.util.Clock;
import com.lanvalor.sdk.util.TimeSource;

import java.util.HashSet;
import java.util.Set;

/**
 * Encapsulates functionality for tracking video events that occur when the video is played,
 * such as when the quarter, half, three-quarter, and full points of the video have been reached
 */
public class VideoEventGenerator extends EventGenerator {

    /**
     * Holds the non-repeatable types already sent by this instance; each one is reported at most
     * once.
     */
    private Set<VideoEngagementEvent.VideoEventType> reportedTypes = new HashSet<VideoEngagementEvent.VideoEventType>();
    private static float millisPerSecond = 1000f;

    public VideoEventGenerator(TimeSource clock, String pageViewId, long pageViewTime, String placementId) {
        super(clock, pageViewId, pageViewTime, placementId);
    }

    public VideoEventGenerator(EventProperties properties) {
        this(new Clock(), properties.getPageViewId(), properties.getPageViewTime(), properties.getPlacementId());
    }

    /**
     * Times arrive in milliseconds and are sent in seconds, so 1500 ms becomes 1.5.
     */
    public void trackVideoEvent(VideoEngagementEvent.VideoEventType videoEventType, float currentTimeInMillis, float durationInMillis) {

        if(shouldReport(videoEventType))
        {
            // Build and send a corresponding tracking event
            VideoEngagementEvent event = new VideoEngagementEvent(videoEventType, toSeconds(currentTimeInMillis), toSeconds(durationInMillis));
            populateEvent(event);
            TrackingEventService.track(YMSdk.getAppContext(), event);

            // Log the type of event so it is not sent again
            if (!isRepeatable(videoEventType)) {
                reportedTypes.add(videoEventType);
            }
        }
    }

    /**
     * Track video progress based on checkpoints and report the event
     *
     * @param currentTimeInMillis Current time within the video in milliseconds
     * @param durationInMillis Total duration of the video in milliseconds
     */
    public void onVideoProgress(float currentTimeInMillis, float durationInMillis) {
        VideoEngagementEvent.VideoEventType eventType = VideoEngagementEvent.VideoEventType.INVALID;
        // Example: 20000 of 30000 ms is 66.7%, which maps to HALF_PLAYBACK. A zero duration gives
        // Infinity for a positive time, which counts as three quarters, and NaN at time zero,
        // which matches no milestone.
        float percentageComplete = (currentTimeInMillis / durationInMillis) * 100;

        // Only the highest milestone reached is reported per call. A jump from 10% to 80% sends
        // three quarters and skips quarter and half unless a later call falls in their range.
        if (percentageComplete >= 75) {
            eventType = VideoEngagementEvent.VideoEventType.THREE_QUARTER_PLAYBACK;
        } else if (percentageComplete >= 50) {
            eventType = VideoEngagementEvent.VideoEventType.HALF_PLAYBACK;
        } else if (percentageComplete >= 25) {
            eventType = VideoEngagementEvent.VideoEventType.QUARTER_PLAYBACK;
        }

        // Only track valid events, which include quarter, half, three-quarters.  Completed videos
        // are not tracked
        if (eventType != VideoEngagementEvent.VideoEventType.INVALID) {
            // FULL_PLAYBACK is never produced here; only a direct call to trackVideoEvent can send
            // it.
            trackVideoEvent(eventType, currentTimeInMillis, durationInMillis);
        }
    }

    /**
     * Determine whether this event should be reported based on prior history
     *
     * @param type Type of the event that may need to be reported
     * @return boolean indicating whether this should be reported to the server
     */
    public boolean shouldReport(VideoEngagementEvent.VideoEventType type) {
        return isRepeatable(type) || (!reportedTypes.contains(type));
    }

    /**
     * @param type Type of the event
     * @return Whether events of this type may be reported more than once
     */
    private boolean isRepeatable(VideoEngagementEvent.VideoEventType type) {
        // Replay, pause and resume can be sent any number of times; every other type, including
        // INVALID, only once.
        switch(type) {
            case VIDEO_REPLAY:
            case VIDEO_PAUSED:
            case VIDEO_RESUMED:
                return true;
            default:
                return false;
        }
    }

    /**
     * Converts the specified time to seconds from miliseconds
     */
    private static float toSeconds(float timeInMillis) {
        return timeInMillis / millisPerSecond;
    }
}
