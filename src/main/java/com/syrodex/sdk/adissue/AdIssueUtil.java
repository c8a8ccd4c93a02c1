/*
 * Stores ad-issue snapshots as PNG files in one folder under the app cache. setImageCacheDir must
 * run first: before it, captureSnapshot does nothing and getSnapshots returns an empty array. The
 * reporter reads every file in the folder, and cleanSnapshotDir deletes them all.
 */
package com.syrodex.sdk.adissue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import com.syrodex.util.RFMLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Keeps the snapshots of an ad-issue report as PNG files in one cache folder.
 */
public class AdIssueUtil {
	private static File snapshotDir;

	public static void setImageCacheDir(Context context) {
		snapshotDir = new File(context.getCacheDir(), "rfm_adissue");
		snapshotDir.mkdirs();
	}

	/**
	 * Draws view into snapshotDir/fileName. A view not laid out yet is skipped.
	 */
	public static void captureSnapshot(ViewGroup view, String fileName) {
		if (snapshotDir == null || view.getWidth() == 0 || view.getHeight() == 0) {
			return;
		}
		try {
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(new File(snapshotDir, fileName));
			// PNG is lossless and ignores the quality argument, so 100 has no effect on the
			// output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			RFMLog.e("AdIssueUtil", "adReporting", "Failed to save snapshot " + fileName + ", " + e);
		}
	}

	static File[] getSnapshots() {
		File[] files = snapshotDir == null ? null : snapshotDir.listFiles();
		// listFiles returns null when the folder is missing or unreadable; an empty array lets
		// callers loop without a check.
		return files == null ? new File[0] : files;
	}

	public static void cleanSnapshotDir() {
		for (File file : getSnapshots()) {
			file.delete();
		}
	}
}
