/*
 * Builds an ad-issue report on the calling thread, then uploads it on the shared thread pool and
 * reports the outcome on the main thread. The report is the issue's JSON with each snapshot file
 * added under its file name as base64 text. If building fails, nothing is shown or sent and the
 * listener is not told. The dialog appears only when the context is an Activity, and the listener
 * hears uploadDataStarted before the upload and uploadDataEnded after it.
 */
package com.syrodex.sdk.adissue;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.RedEye_CTA.R;
import com.syrodex.network.RFMNetworkConnector;
import com.syrodex.network.RFMUrlConnection;
import com.syrodex.util.RFMLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Uploads an ad-issue report: the report's JSON, with its snapshots as base64 PNGs under
 * "snapshots", posted as the form field "report" to the ad server's "ad_issue". An activity shows
 * the progress, then the outcome, in an AdIssueReportProgressDialog.
 */
public class AdIssueReporter {
	private final Context context;
	private final AdIssueReportListener listener;

	public AdIssueReporter(Context context, AdIssueReportListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void sendReport(AdIssueData data) {
		final String report;
		try {
			JSONObject json = new JSONObject(data.getAdIssue().toString());
			JSONObject snapshots = new JSONObject();
			for (File file : AdIssueUtil.getSnapshots()) {
				// The buffer is sized to the file's length, and NO_WRAP keeps the base64 text on
				// one line as a single JSON string value.
				byte[] bytes = new byte[(int) file.length()];
				FileInputStream in = new FileInputStream(file);
				in.read(bytes);
				in.close();
				snapshots.put(file.getName(), Base64.encodeToString(bytes, Base64.NO_WRAP));
			}
			json.put("snapshots", snapshots);
			report = json.toString();
		} catch (Exception e) {
			RFMLog.e("AdIssueReporter", "adReporting", "Failed to build the report, " + e);
			return;
		}
		final AdIssueReportProgressDialog dialog = context instanceof Activity
				? new AdIssueReportProgressDialog(context, AdIssueReportProgressDialog.PROGRESS_TYPE).setTitleText("Reporting ad")
				: null;
		if (dialog != null) {
			dialog.show();
		}
		if (listener != null) {
			listener.uploadDataStarted();
		}
		// The endpoint name is appended as is to the string resource, with no separator added.
		final String url = context.getString(R.string.syrodex_ad_server) + "ad_issue";
		new AsyncTask<Void, Void, String>() {
			// Carries the exception text from doInBackground to onPostExecute, which runs after it
			// returns.
			private String error;

			@Override
			protected String doInBackground(Void... none) {
				RFMUrlConnection connection = new RFMUrlConnection(null);
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("report", report));
					return connection.getHttpResponseForURL(url, RFMNetworkConnector.HTTPMETHOD.POST, params, null);
				} catch (Exception e) {
					error = e.toString();
					return null;
				} finally {
					// Runs on success and failure alike, so the connection is disconnected either
					// way.
					connection.close();
				}
			}

			@Override
			protected void onPostExecute(String response) {
				boolean sent = response != null;
				if (dialog != null) {
					dialog.setTitleText(sent ? "Ad reported" : "Report failed");
					dialog.changeAlertType(sent ? AdIssueReportProgressDialog.SUCCESS_TYPE : AdIssueReportProgressDialog.ERROR_TYPE);
				}
				if (listener != null) {
					// The listener gets the server's body on success, or the exception text on
					// failure.
					listener.uploadDataEnded(sent, sent ? response : error);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
