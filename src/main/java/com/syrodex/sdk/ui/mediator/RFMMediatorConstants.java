/*
 * Mediation type keys, the class names they stand for, and the name of the MRAID script file.
 */
package com.syrodex.sdk.ui.mediator;

import com.syrodex.sdk.RFMPvtConstants;

public class RFMMediatorConstants extends RFMPvtConstants {

	//Javascript files
	public static final String RFM_MRAID_JAVASCRIPT_PATH = "rfm_mraid.js";
	//Mediation types
	public static final String RFM_MEDIATION_TYPE_RFM = "rfm";
	public static final String RFM_MEDIATION_TYPE_HTML = "html";
	/**
	 * Map lookups are case-sensitive, so this key matches only the upper-case "MRAID", while the
	 * other keys are lower case.
	 */
	public static final String RFM_MEDIATION_TYPE_MRAID = "MRAID";
	public static final String RFM_MEDIATION_TYPE_CACHE = "cache";
	public static final String RFM_MEDIATION_TYPE_VAST2 = "vast2";
	//Mediation classes
    public static final String RFM_MEDIATION_CNAME_RFM = "com.syrodex.sdk.ui.mediator.RFMApiMediator";
	/**
	 * These names match the literals that RFMBaseMediator puts in its map. That map does not use
	 * these constants, so a rename must change both places.
	 */
	public static final String RFM_MEDIATION_CNAME_HTML = "com.syrodex.sdk.ui.mediator.HTMLAdMediator";
	public static final String RFM_MEDIATION_CNAME_MRAID = "com.syrodex.sdk.ui.mediator.MRDApiMediator";
	public static final String RFM_MEDIATION_CNAME_CACHED = "com.syrodex.sdk.ui.mediator.CachedViewMediator";
	public static final String RFM_MEDIATION_CNAME_VAST = "com.syrodex.sdk.ui.mediator.VASTApiMediator";
	
}
