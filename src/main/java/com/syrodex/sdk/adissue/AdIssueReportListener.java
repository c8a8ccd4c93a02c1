/*
 * Callback pair bracketing an ad issue upload, reporting its success flag and info text.
 */
package com.syrodex.sdk.adissue;

public interface AdIssueReportListener {
	void uploadDataStarted();
	void uploadDataEnded(boolean uploadStatus,String uploadInfo);
}
