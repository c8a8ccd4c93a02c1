package com.lanvalor.sdk.tracking;

import java.util.List;

/**
 * Event indicating some interaction involving one or more panes.
 * This includes tracking swipe gestures by the users and panes fully viewed.
 */
public class PaneEngagementEvent extends TrackingEvent {

    public enum EngagementType {
        SWIPE,
        PANE_FULL_VIEW
    }

    private int mainPaneIndex;
    private List<Integer> viewablePaneIndices;
    private EngagementType type;

    public PaneEngagementEvent(EngagementType type, int mainPaneIndex, List<Integer> viewablePaneIndices) {
        this.type = type;
        this.mainPaneIndex = mainPaneIndex;
        this.viewablePaneIndices = viewablePaneIndices;
    }

    /**
     * Example: a full view of pane 2 with panes 1 and 2 visible yields
     * "type=pfv&pane=2&vps=1%2C2&" followed by the common arguments.
     */
    @Override
    protected String buildArguments() {
        String arguments = "";

        arguments += "type=";
        switch (type) {
            case SWIPE:
                arguments += "s";
                break;
            case PANE_FULL_VIEW:
                arguments += "pfv";
                break;
        }
        arguments += "&";

        arguments += "pane=" + mainPaneIndex;
        arguments += "&";

        arguments += "vps=";
        arguments += buildViewablePanesArg();
        // Ends with "&" because the base arguments start without a separator.
        arguments += "&";

        arguments += super.buildArguments();

        return arguments;
    }

    /**
     * Build the right-hand side of the parameter that indicates an array of pane indices currently
     * determined to be viewable by the user at the time this event occurs
     *
     * @return Completed argument value (including % values for URL encoding comma's)
     */
    private String buildViewablePanesArg() {
        // An empty list yields an empty value, giving "vps=&".
        String arg = "";
        for (int i = 0; i < viewablePaneIndices.size(); i++) {
            arg += viewablePaneIndices.get(i);
            if (i < viewablePaneIndices.size() - 1) {
                arg += "%2C"; // URL encoding representation of comma ,
            }
        }
        return arg;
    }
}
