/*
 * Maps a free-text publication citation to a short owner code. It lower-cases both the citation
 * and each known publication name and tests for a substring match in a fixed order, so the first
 * name found decides the owner. Any citation matching none of them gets the shared default owner.
 */
package com.cyvarix.next.util;

public class PublicationOwnerConversion {
    /**
     * Returned when no publication name below appears in the citation.
     */
    private final static String DEFAULT_OWNER = "sharednews";

    private final static String LA_PUB = "Los Angeles Times";
    private final static String LA_OWNER = "lanews";
    private final static String CHICAGO_PUB = "Chicago Tribune";
    private final static String CHICAGO_OWNER = "chinews";
    private final static String BALTIMORE_PUB = "Baltimore Sun";
    private final static String BALTIMORE_OWNER = "balnews";
    /**
     * Only the city name is matched, so any citation containing "hartford" in any letter case maps
     * to hartnews.
     */
    private final static String HARTFORD_PUB = "Hartford";
    private final static String HARTFORD_OWNER = "hartnews";
    private final static String MORNING_CALL_PUB = "Allentown Morning Call";
    private final static String MORNING_CALL_OWNER = "allnews";
    private final static String DAILY_PRESS_PUB = "Daily Press";
    private final static String DAILY_PRESS_OWNER = "hrnews";
    private final static String ORLANDO_SENTINEL_PUB = "Orlando Sentinel";
    private final static String ORLANDO_SENTINEL_OWNER = "orlnews";
    private final static String SUN_SENTINEL_PUB = "South Florida Sun-Sentinel";
    private final static String SUN_SENTINEL_OWNER = "soflanews";

    /**
     * The citation must not be null, since toLowerCase is called on it directly. Order matters: a
     * citation naming both the Los Angeles and Chicago papers yields lanews. Example: "The
     * Baltimore Sun, page 3" lower-cases to contain "baltimore sun", giving balnews.
     */
    public static String getOwnerFromPublication(String citation) {
        String owner = (citation.toLowerCase().contains(LA_PUB.toLowerCase()) ? LA_OWNER :
                citation.toLowerCase().contains(CHICAGO_PUB.toLowerCase()) ? CHICAGO_OWNER :
                        citation.toLowerCase().contains(BALTIMORE_PUB.toLowerCase()) ? BALTIMORE_OWNER :
                                citation.toLowerCase().contains(HARTFORD_PUB.toLowerCase()) ? HARTFORD_OWNER :
                                        citation.toLowerCase().contains(MORNING_CALL_PUB.toLowerCase()) ? MORNING_CALL_OWNER :
                                                citation.toLowerCase().contains(DAILY_PRESS_PUB.toLowerCase()) ? DAILY_PRESS_OWNER :
                                                        citation.toLowerCase().contains(ORLANDO_SENTINEL_PUB.toLowerCase()) ? ORLANDO_SENTINEL_OWNER :
                                                                citation.toLowerCase().contains(SUN_SENTINEL_PUB.toLowerCase()) ? SUN_SENTINEL_OWNER :
                                                                        DEFAULT_OWNER
                        );
        return owner;
    }
}
