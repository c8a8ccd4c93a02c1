package com.cyvarix.next.util;

import android.content.Context;

import com.cyvarix.next.config.SyncingGlobals;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.SectionItem;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Static utility methods to help deal with wrappers to the mobile syncing lib
 */
public class DSUtils {
	/*
	 * UTILITY FUNCTIONS
	 */

	public static String getAppId(Context context) {
		return getEnvironmentAwareString(context, "app_id");
	}

	private static String getAppSecret(Context context) {
		return getEnvironmentAwareString(context, "app_secret");
	}

	public static String getContentProfile(Context context) {
		return getEnvironmentAwareString(context, "content_profile");
	}

	public static String getDSBaseUrl(Context context) {
		return getEnvironmentAwareString(context, "ds_url");
	}

	/**
	 * Add a little bit of smarts so we can still do environment overrides for
	 * whatever we want.
	 * 
	 * For instance if the name of the string was ds_url we would look up the resource
     * ds_url_qa, ds_url_dev or ds_url_stage depending on the environment, or ds_url otherwise.
	 * 
	 * @param context
	 * @param baseName
	 * @return the string resource value, or an empty string if it does not exist
	 */
	private static String getEnvironmentAwareString(Context context, String baseName) {

        String name = baseName;
        // Example: "ds_url" in STAGE becomes "ds_url_stage". Any other environment uses the bare
        // name. A missing suffixed resource does not fall back to the bare name.
        switch (SyncingGlobals.ENVIRONMENT) {
        case QA:
            name += "_qa";
            break;
        case DEV:
            name += "_dev";
            break;
        case STAGE:
            name += "_stage";
            break;
        default:
            break;
        }
		int resourceId = context.getResources().getIdentifier(name, "string", context.getPackageName());

		String value = "";
		// getIdentifier returns 0 when no resource has that name, which gives "".
		if (resourceId > 0) {
			value = context.getString(resourceId);
		}

		return value;
	}

	/**
	 * The token is the secret followed by today's date as "MM/dd/yyyy". The hash therefore changes
	 * at local midnight.
	 */
	public static String generateSHA_1Hash(Context context) {
        String secretKey = getAppSecret(context);
        String token = secretKey + genDateForSHA();
        return SHA1.hash(token);
	}

	/**
	 * generate the date string used in the SHA-1 token
	 * 
	 * @return string repping a date in correct DS format
	 */
	public static String genDateForSHA() {
        // now
        long timeInMillisecondsForDateString = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillisecondsForDateString);
        Date date = cal.getTime();
        // Locale.US keeps the digits ASCII on every device. The date uses the device's default
        // time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        return dateFormat.format(date);
	}

	public static String getMd5Hash(String input) {
		String md5;
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset.
			byte[] messageDigest = digest.digest(input.getBytes());

			// Create zero-padded hex string
			md5 = new BigInteger(1, messageDigest).toString(16);
			while (md5.length() < 32) {
				md5 = "0" + md5;
			}
		} catch (NoSuchAlgorithmException e) {
			// Returns null when no MD5 implementation is available.
			md5 = null;
		}
		return md5;
	}

	/**
	 * Removes items whose content id already appeared earlier in the list.
	 * 
	 * @param input
	 * @return list without duplicate content ids
	 */
	public static ArrayList<ContentItem> removeDuplicates(ArrayList<ContentItem> input) {
		// Keeps the first occurrence of each content id, compared case-insensitively, and
		// preserves order. Cost grows with the square of the list size.
		ArrayList<ContentItem> output = new ArrayList<ContentItem>();
		for (ContentItem item : input) {
			if (!isItemAlreadyInList(output, item)) {
				output.add(item);
			}
		}
		return output;
	}

	private static boolean isItemAlreadyInList(ArrayList<ContentItem> list, ContentItem item) {
		for (ContentItem ci : list) {
			if (item.get_content_id().equalsIgnoreCase(ci.get_content_id())) {
				return true;
			}
		}

		return false;
	}

	public static class compareSectionItemByUserOrder implements Comparator<SectionItem> {
		@Override
		public int compare(SectionItem r1, SectionItem r2) {
			// Sorts in ascending user order.
			return r1.getUserOrder() - r2.getUserOrder();
		}
	}

	public static class compareSectionItemBySequence implements Comparator<SectionItem> {
		@Override
		public int compare(SectionItem r1, SectionItem r2) {
			return r1.getSequence() - r2.getSequence();
		}
	}


    /**
     * Requires type 4 and a source type of "photogallery" in any case.
     */
    public static boolean isPhotoGallery(ContentItem item) {
        return (item.get_type() == 4)
                && item.getSource_type().equalsIgnoreCase("photogallery");
    }

}
