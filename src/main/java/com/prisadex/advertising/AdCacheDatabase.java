/*
 * Stores cached ad creatives in a local SQLite table, ad_cache, and hands them back through the
 * AdDataStore methods. Every method takes the one static lock, opens the database, runs its
 * statement and closes the database in a finally block, so calls from different threads run one at
 * a time. SQL errors are logged and turned into a neutral result such as -1, null, false or an
 * empty vector instead of being thrown. The two list queries return only downloaded ads inside
 * their date window and under both impression caps, least recently displayed first.
 */
package com.prisadex.advertising;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

final class AdCacheDatabase extends SQLiteOpenHelper implements AdDataStore {
    /**
     * Static, so every instance shares it and all access through this class is serialized.
     */
    private static Lock lock = new ReentrantLock();

    public AdCacheDatabase(Context context) {
        // Database name and schema version 1 go to the helper; onCreate builds the tables the
        // first time the file is opened.
        super(context, "medialytics.db", null, 1);
    }

    @Override
    public final long insertAd(AdCreative creative) {
        long result = -1;

        if (!containsAd(creative)) {
            lock.lock();

            try {
                SQLiteDatabase writableDatabase = getWritableDatabase();
                ContentValues cv = creative.toContentValues();
                // Both counters are forced to zero for a new row, replacing whatever
                // toContentValues supplied.
                cv.put("impressions", "0");
                cv.put("runImpressions", "0");
                result = writableDatabase.insert("ad_cache", null, cv);
                writableDatabase.close();
            } catch (SQLException sqlEx) {
                ThriftAdSource.logError("SQLException inserting ad " + creative.adID + "..."
                        + sqlEx.toString());
            } finally {
                lock.unlock();
            }
        }

        return result;
    }

    @Override
    public final AdCreative findAd(String adID) {
        AdCreative result = null;
        Cursor c = null;
        SQLiteDatabase database = null;

        lock.lock();

        try {
            database = getReadableDatabase();
            c = database.rawQuery("SELECT * FROM ad_cache WHERE adID = ?", new String[] { adID });

            if (c.moveToNext())
                result = AdCreative.fromCursor(c);
        } catch (SQLException sqlEx) {
            ThriftAdSource.logError("SQLException caught retrieving ad " + adID + "... " + sqlEx.toString());
        } finally {
            // Cursor and database are each checked for null, since either may be unset if the
            // exception came early.
            if (c != null)
                c.close();

            if (database != null)
                database.close();
            lock.unlock();
        }

        return result;
    }

    @Override
    public final Vector getAllAds() {
        Cursor c = null;
        Vector<AdCreative> ads = new Vector<AdCreative>();

        lock.lock();

        // The current time is formatted once and spliced into the query, so start and end
        // timestamps are compared as text against it; both bounds are strict.
        Date date = new Date();
        String dateString = DeviceConstants.dateFormat.format(date);

        SQLiteDatabase database = null;

        try {
            database = getReadableDatabase();
            // Example: impressions 9, maxImpressions 10, runImpressions 3, maxRunImpressions 3
            // excludes the ad because the run cap is reached, until clear sets runImpressions back
            // to 0.
            String rawQuery = "SELECT * FROM ad_cache WHERE impressions < maxImpressions" +
                    " AND runImpressions < maxRunImpressions AND startTimestamp < '" + dateString
                    + "' AND endTimestamp > '" + dateString + "' AND adSlotType = 5" +
                    " AND creativeDownloaded = 1 " +
                    "ORDER BY lastDisplayTimestamp ASC";
            c = database.rawQuery(rawQuery, null);

            while (c.moveToNext()) {
                ads.add(AdCreative.fromCursor(c));
            }
        } catch (SQLException sqlEx) {
            ThriftAdSource.logError("SQLException caught retrieving ads..." + sqlEx.toString());
        } finally {
            if (c != null)
                c.close();

            if (database != null)
                database.close();
            lock.unlock();
        }

        return ads;
    }

    @Override
    public final Vector getAdsRange(int width, int height) {
        Cursor c = null;
        Vector<AdCreative> ads = new Vector<AdCreative>();

        lock.lock();

        Date date = new Date();
        String dateString = DeviceConstants.dateFormat.format(date);

        SQLiteDatabase database = null;

        try {
            database = getReadableDatabase();
            String rawQuery = "SELECT * FROM ad_cache WHERE impressions < maxImpressions" +
                    " AND runImpressions < maxRunImpressions AND width = " + width +
                    " AND height = " + height + " AND startTimestamp < '"
                    + dateString + "' AND endTimestamp > '" + dateString + "' AND " +
                    "creativeDownloaded = 1 ORDER BY lastDisplayTimestamp ASC";
            ThriftAdSource.logVerbose("getAds() SQL Statement: " + rawQuery);
            c = database.rawQuery(rawQuery, null);

            while (c.moveToNext()) {
                ads.add(AdCreative.fromCursor(c));
            }
        } catch (SQLException sqlEx) {
            ThriftAdSource.logError("SQLException caught retrieving ads..." + sqlEx.toString());
        } finally {
            if (c != null)
                c.close();

            if (database != null)
                database.close();
            lock.unlock();
        }

        return ads;
    }

    @Override
    public final void clear() {
        SQLiteDatabase database = null;
        lock.lock();

        try {
            database = getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("runImpressions", Integer.valueOf(0));
            database.update("ad_cache", cv, null, null);
        } catch (SQLException sqlEx) {
            ThriftAdSource.logError("Exception caught clearing run impressions... " + sqlEx.toString());
        } finally {
            if (database != null)
                database.close();
            lock.unlock();
        }
    }

    @Override
    public final boolean saveAd(AdCreative creative) {
        boolean success = true;
        lock.lock();
        SQLiteDatabase database = null;

        try {
            database = getWritableDatabase();
            ContentValues cv = creative.toContentValues();
            int rows = database.update("ad_cache", cv, "adID = ?",
                    new String[] { creative.adID });

            if (rows != 1)
                success = false;
        } catch (SQLException e) {
            ThriftAdSource.logError("SQLException caught updating ad " + creative.adID + "... " + e.toString());
            success = false;
        } finally {
            if (database != null)
                database.close();
            lock.unlock();
        }

        return success;
    }

    @Override
    public final void updateAd(AdCreative creative) {
        lock.lock();
        SQLiteDatabase readableDatabase = null;

        try {
            readableDatabase = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("impressions", Integer.valueOf(creative.impressions));
            cv.put("runImpressions", Integer.valueOf(creative.runImpressions));
            ThriftAdSource.logVerbose("Updating ad: " + creative.adID + " with impressions: "
                    + creative.impressions + " and run impressions: " + creative.runImpressions);
            int rows = readableDatabase.update("ad_cache", cv, "adID = ?",
                    new String[] { creative.adID });

            if (rows != 1)
                ThriftAdSource.logError("Error! Impression count not updated for " + creative.adID);
        } catch (SQLException sqlEx) {
            ThriftAdSource.logError("SQLException caught recording impression for " + creative.adID
                    + "..." + sqlEx.toString());
        } finally {
            if (readableDatabase != null)
                readableDatabase.close();
            lock.unlock();
        }
    }

    @Override
    public final boolean containsAd(AdCreative creative) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        boolean result = false;
        lock.lock();

        try {
            database = getReadableDatabase();
            cursor = database.query("ad_cache", new String[] { "adID" }, "adID = ?" +
                    " AND CAST(adVersion AS INTEGER) >= ?" +
                    " AND creativeDownloaded = 1",
                    new String[] { creative.adID, String.valueOf(creative.adVersion) }, null, null,
                    null);
            result = cursor.getCount() > 0;
        } catch (SQLException sqlEx) {
            ThriftAdSource.logError("Exception checking for ad... " + sqlEx.toString());
        } finally {
            if (cursor != null)
                cursor.close();

            if (database != null)
                database.close();
            lock.unlock();
        }

        return result;
    }

    @Override
    public final void onCreate(SQLiteDatabase sqLiteDatabase) {
        String createTable = "CREATE TABLE run_forcasting " +
                "(" +
                "adSlotID CHAR(50)NOT NULL PRIMARY KEY, " +
                "requests INT NOT NULL, " +
                "currentadID TEXT, " +
                "adSlotType INT NOT NULL," +
                "blockList TEXT, " +
                "slotTargetKeywords TEXT" +
                ");";
        sqLiteDatabase.execSQL(createTable);
        String createTable_1 = "CREATE TABLE run_impressions (" +
                "adID CHAR(50) NOT NULL PRIMARY KEY, " +
                "impressions INT NOT NULL" +
                ");";
        sqLiteDatabase.execSQL(createTable_1);
        String createTable_2 = "CREATE TABLE ad_cache (" +
                "adID CHAR(50) PRIMARY KEY, " +
                "fetchTimestamp TIMESTAMP, " +
                "lastModTimestamp TIMESTAMP, " +
                "lastDisplayTimestamp TIMESTAMP, " +
                "adType TEXT, " +
                "adSlotType TEXT, " +
                "adClipType TEXT, " +
                "width TEXT, " +
                "height TEXT, " +
                "expandedWidth TEXT, " +
                "expandedHeight TEXT, " +
                "image BLOB, " +
                "imageName TEXT, " +
                "clickThroughURLString TEXT, " +
                "htmlResources TEXT, " +
                "otherResources TEXT, " +
                "impressions INT DEFAULT '0', " +
                "runImpressions INT DEFAULT '0', " +
                "maxImpressions INT, " +
                "maxRunImpressions INT, " +
                "startTimestamp TIMESTAMP, " +
                "endTimestamp TIMESTAMP, " +
                "displayTimeSlices TEXT, " +
                "blockList TEXT, " +
                "slotTargetKey TEXT, " +
                "slotTargetNames TEXT, " +
                "slotTargetKeywords TEXT, " +
                "avcClassName TEXT, " +
                "mainFile TEXT, " +
                "expandedMainFile TEXT, " +
                "expandedTitle TEXT, " +
                "isTest TEXT, " +
                "adVersion TEXT, " +
                "minNetwork TEXT, " +
                "displaysCloseButton TEXT, " +
                "closeButtonLibID TEXT, " +
                "closeButtonOrientation TEXT, " +
                "adWeight TEXT, " +
                "trackingPixels TEXT, " +
                "notForAdRotation TEXT, " +
                "transparentView TEXT, " +
                "creativeDownloaded INT" +
                ");";
        sqLiteDatabase.execSQL(createTable_2);
        // These cover the adID lookups, the adSlotType filter and the lastDisplayTimestamp
        // ordering used by both list queries.
        sqLiteDatabase.execSQL("CREATE INDEX adIDIndex ON ad_cache(adID);");
        sqLiteDatabase.execSQL("CREATE INDEX adSlotTypeIndex ON ad_cache(adSlotType);");
        sqLiteDatabase.execSQL("CREATE INDEX lastDisplayIndex ON ad_cache(lastDisplayTimestamp);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {}
}
