package com.lanvalor.sdk.tracking;

/**
 * Tracking event indicating that the ad campaign is in at least of several viewability states.
 * This includes being shown on-screen, fully-viewed and finally the duration.
 *
 * @see ViewabilityEventGenerator
 */
public class ViewabilityEvent extends TrackingEvent {

    public enum ViewabilityEventType {
        VIEWED,
        FULLY_VIEWED,
        DURATION
    }

    // The type associated with this tracking event
    private ViewabilityEventType type;

    /**
     * Must be set before buildArguments, which switches on the type.
     */
    public void setType(ViewabilityEventType type)
    {
        this.type = type;
    }

    /**
     * Example: FULLY_VIEWED yields "type=fv&" followed by the common arguments.
     */
    @Override
    public String buildArguments() {

        String arguments = "";

        arguments += "type=";

        switch (type) {
            case VIEWED:
                arguments += "v";
                break;
            case FULLY_VIEWED:
                arguments += "fv";
                break;
            case DURATION:
                arguments += "d";
                break;
        }

        arguments += "&";

        return arguments + super.buildArguments();
    }
}
