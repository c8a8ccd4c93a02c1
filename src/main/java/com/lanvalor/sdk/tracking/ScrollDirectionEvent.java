package com.lanvalor.sdk.tracking;

/**
 * Event indicating a sequence of scrolling that ended in an overall direction and meets the
 * minimum distance threshold, after which it was reset
 */
public class ScrollDirectionEvent extends TrackingEvent {

    public enum ScrollDirection {
        DOWN,
        UP
    }

    private ScrollDirection direction;
    private float threshold;
    private float pageViewHeight;

    public ScrollDirectionEvent(ScrollDirection scrollDirection, float threshold, float pageViewHeight) {
        this.direction = scrollDirection;
        this.threshold = threshold;
        this.pageViewHeight = pageViewHeight;
    }

    /**
     * Example: UP, 0.5 and 800 give "type=eng&di=1&thd=0.5&pt=800.0&" followed by the common
     * arguments.
     */
    @Override
    protected String buildArguments() {
        String arguments = "";

        arguments += "type=eng";
        arguments += "&";

        arguments += "di=";
        // Only UP encodes as 1; DOWN and a null direction both encode as 0.
        if (direction == ScrollDirection.UP) {
            arguments += "1";
        } else {
            arguments += "0";
        }
        arguments += "&";

        arguments += "thd=" + threshold;
        arguments += "&";

        arguments += "pt=" + pageViewHeight;
        arguments += "&";

        arguments += super.buildArguments();

        return arguments;
    }
}
