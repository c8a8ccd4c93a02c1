/*
 * Exposes an SQLite cache of articles, sections, key/value global preferences and taxonomy entries
 * through the ContentProvider interface. A static UriMatcher turns each incoming URI into a code
 * that picks the table, and a URI ending in a number narrows the operation to the row with that
 * _id. The nested helper builds the schema, a full-text index of content titles that triggers keep
 * in step, and the upgrade path. onCreate must run before any other call, because every operation
 * reaches the database through the helper it creates. Writes tell observers through sendNotify,
 * and queries register their cursors for those changes unless the URI's notify parameter is set to
 * something other than "true".
 */
package com.cyvarix.next.data;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Declared abstract, so only a concrete subclass of it can be instantiated by the system.
 */
public abstract class DSCacheContentProvider extends ContentProvider {
    private static final String TAG = "dsCacheContentProvider";

    public static final String DATABASE_NAME        = "dscachecontent.db";
    /**
     * onUpgrade has special branches only for stored versions 59 and 60, so raising this number
     * without adding a branch sends every older database down the drop-and-recreate path.
     */
    private static final int DATABASE_VERSION       = 61;
    static final String CONTENT_VIEW                = "content_view";

    /**
     * Match codes returned by sUriMatcher. Each plural form addresses a whole table and each
     * singular form one row by _id; TAXONOMY and TAXONOMIES run in the opposite numeric order to
     * the other pairs, but every switch refers to them by name only.
     */
    private static final int CONTENTS               = 0;
    private static final int CONTENT                = 1;
    private static final int DATASOURCES            = 2;
    private static final int DATASOURCE             = 3;
    private static final int SECTIONS               = 4;
    private static final int SECTION                = 5;
    private static final int SEARCH_SUGGESTION      = 6;
    private static final int GLOBAL_PREFERENCES     = 7;
    private static final int GLOBAL_PREFERENCE      = 8;
    private static final int TAXONOMY               = 9;
    private static final int TAXONOMIES             = 10;

    /**
     * Maps the column names the search framework expects to expressions over content_fts; it is
     * built on the first suggestion query and reused by every later one.
     */
    private static Map<String, String> sSearchSuggestionsColumnsMap;

    /**
     * Kept so resetDatabase can build a replacement helper without calling getContext again.
     */
    private Context mContext;
    private ContentDatabaseOpenHelper mDatabseOpenHelper;

    /**
     * NO_MATCH makes unregistered URIs return -1, which falls to the default branches that throw,
     * or to a null table name in getTableNameFromUri.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // "#" matches only a numeric segment, so item URIs always carry digits in path segment 1,
        // which the delete, update and query code splices into its SQL as the _id.
        sUriMatcher.addURI("com.cyvarix.next.data.re.content", "content", CONTENTS);
        sUriMatcher.addURI("com.cyvarix.next.data.re.content", "content/#", CONTENT);
        sUriMatcher.addURI("com.cyvarix.next.data.re.content", "datasource", DATASOURCES);
        sUriMatcher.addURI("com.cyvarix.next.data.re.content", "datasource/#", DATASOURCE);
        sUriMatcher.addURI("com.cyvarix.next.data.re.content", "sections", SECTIONS);
        sUriMatcher.addURI("com.cyvarix.next.data.re.content", "sections/#", SECTION);
        sUriMatcher.addURI("com.cyvarix.next.data.re.content", "global_preferences", GLOBAL_PREFERENCES);
        sUriMatcher.addURI("com.cyvarix.next.data.re.content", "global_preferences/#", GLOBAL_PREFERENCE);
        sUriMatcher.addURI("com.cyvarix.next.data.re.content", "taxonomy", TAXONOMIES);
        sUriMatcher.addURI("com.cyvarix.next.data.re.content", "taxonomy/#", TAXONOMY);
        // Both suggestion forms share one code; query reads the search text from selectionArgs,
        // not from the trailing path segment.
        sUriMatcher.addURI("com.cyvarix.next.data.re.content", "search_suggest_query", SEARCH_SUGGESTION);
        sUriMatcher.addURI("com.cyvarix.next.data.re.content", "search_suggest_query/*", SEARCH_SUGGESTION);
    }

    private static class ContentDatabaseOpenHelper extends SQLiteOpenHelper {

        @Override
        public void onOpen(SQLiteDatabase db){
            super.onOpen(db);
        }

        ContentDatabaseOpenHelper(Context context) {
            // Passing DATABASE_VERSION makes SQLiteOpenHelper call onCreate for a new file and
            // onUpgrade when the stored version is lower, the first time a database is requested.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("PRAGMA foreign_keys=ON;");
            // Because id is UNIQUE ON CONFLICT IGNORE, inserting a section whose id already exists
            // stores nothing and raises no error; db.insert then returns -1, which is what lets
            // bulkInsert fall back to updating that row.
            db.execSQL("CREATE TABLE " +
                    "sections" + " (" +
                    "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "id" + " INTEGER UNIQUE ON CONFLICT IGNORE," +
                    "market_id" + " INTEGER," +
                    "Name" + " TEXT," +
                    "parent_id" + " INTEGER," +
                    "path" + " TEXT," +
                    "child_count" + " INTEGER," +
                    "ad_zone" + " TEXT," +
                    "last_updated" + " INTEGER," +
                    "last_accessed" + " INTEGER," +
                    "hidden" + " INTEGER default (0)," +
                    "prefetch" + " INTEGER default (0)," +
                    "raw_metadata" + " TEXT," +
                    "layout_table" + " TEXT," +
                    "sequence" + " INTEGER);");

            // Unlike sections, id here has no UNIQUE constraint, so inserting the same id twice
            // stores two rows rather than failing.
            db.execSQL("CREATE TABLE " + "content" + " (" +
                    "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "title" + " TEXT," +
                    "body" + " TEXT," +
                    "dateline" + " TEXT," +
                    "kicker_text" + " TEXT," +
                    "create_time" + " INTEGER," +
                    "date_modified" + " INTEGER," +
                    "id" + " TEXT," +
                    "description" + " TEXT," +
                    "credit" + " TEXT," +
                    "display_time" + " INTEGER," +
                    "type" + " INTEGER," +
                    "parent_context" + " INTEGER," +
                    "mime_type" + " TEXT," +
                    "image_path" + " TEXT," +
                    "child_count" + " INTEGER default (0)," +
                    "related_count" + " INTEGER default (0)," +
                    "thumnail_path" + " TEXT," +
                    "alt_thumbnail_path" + " TEXT," +
                    "photo_service_url" + " TEXT," +
                    "extra_img_2" + " TEXT," +
                    "extra_img_3" + " TEXT," +
                    "publication" + " TEXT," +
                    "source_type" + " TEXT," +
                    "subscription_type" + " TEXT," +
                    "slug" + " TEXT," +
                    "web_url" + " TEXT," +
                    "url" + " TEXT," +
                    "is_graphic" + " INTEGER default (0)," +
                    "video_id" + " TEXT," +
                    "columnist_bio" + " TEXT," +
                    "columnist_email" + " TEXT," +
                    "columnist_facebook" + " TEXT," +
                    "columnist_name" + " TEXT," +
                    "columnist_twiter" + " TEXT," +
                    "columnist_thumbnail" + " TEXT," +
                    "columnist_alt_thumbnail" + " TEXT," +
                    "child_photo_count" + " INTEGER default (0)," +
                    "child_video_count" + " INTEGER default (0)," +
                    "is_opinion_editorial" + " INTEGER default (0)," +
                    "comments_count" + " INTEGER default (0)," +
                    "geocodes_count" + " INTEGER default (0)," +
                    "parent_id" + " TEXT," +
                    "section_path" + " TEXT," +
                    "product_affiliate_code" + " TEXT," +
                    "geo_description" + " TEXT," +
                    "geo_latitude" + " INTEGER," +
                    "geo_longitude" + " INTEGER," +
                    "is_incomplete" + " INTEGER default (0)," +
                    "taxonomy" + " TEXT," +
                    "embedded_content" + " TEXT," +
                    "sequence" + " INTEGER);");

            // Under SQLite's affinity rules the declared type STRING gives these columns numeric
            // affinity, so text that looks like a number can be stored as a number.
            db.execSQL("CREATE TABLE " + "global_preferences" + " (" +
                    "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "key" + " STRING," +
                    "value" + " STRING);");

            // Id is UNIQUE with no conflict clause, so a duplicate Id makes the insert fail;
            // Android's db.insert catches that and returns -1, and insertNewTaxonomy then returns
            // null.
            db.execSQL("CREATE TABLE " + "taxonomy" + " ("
                    + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "Id" + " TEXT UNIQUE,"
                    + "Name" + " TEXT,"
                    + "Weight" + " TEXT,"
                    + "Type" + " TEXT,"
                    + "first_article_date_modified" + " INTEGER,"
                    + "topic_date_followed" + " INTEGER);");
            // Must follow the creation of content, because the triggers made in initFTS name that
            // table.
            initFTS(db);

            Log.w(TAG, "DSContentProvider -> New database created : version " + DATABASE_VERSION);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "DSCacheContentProvider -> Upgrading database from version " + oldVersion + " to " + newVersion);

            // From 60 only the taxonomy column is added; from 59 both additions run, and their
            // order does not matter since they touch different tables. Any other lower version,
            // such as 58, drops every table and rebuilds, so all cached rows are lost.
            if(oldVersion == 60)
                addVersion61Additions(db);
            else if(oldVersion == 59) {
                addVersion61Additions(db);
                addVersion60Additions(db);

            } else if(oldVersion < newVersion) {
                // In SQLite dropping content also drops its triggers; initFTS drops the FTS table
                // and triggers again itself before recreating them.
                db.execSQL("DROP TABLE IF EXISTS content");
                db.execSQL("DROP TABLE IF EXISTS content_fts");
                db.execSQL("DROP TABLE IF EXISTS sections");
                db.execSQL("DROP TABLE IF EXISTS global_preferences");
                db.execSQL("DROP TABLE IF EXISTS taxonomy");
                onCreate(db);
            }
        }

        /**
         * Brings a version-60 taxonomy table up to the column list onCreate declares.
         */
        private void addVersion61Additions(SQLiteDatabase db) {
            db.execSQL("ALTER TABLE " + "taxonomy"
                    + " ADD COLUMN " + "topic_date_followed"
                    + " INTEGER");
        }

        /**
         * Brings a version-59 content table up to the version-60 columns.
         */
        private void addVersion60Additions(SQLiteDatabase db) {
            db.execSQL("ALTER TABLE " + "content"
                    + " ADD COLUMN "+ "create_time" + " INTEGER");
        }

        /**
         * Builds content_fts holding _id and title plus three triggers that copy inserts, title
         * changes and deletes from content into it. The porter tokenizer stems terms, so a title
         * word such as "running" is indexed under "run". The search-suggestion query in query
         * reads from this table, so suggestions depend on it existing.
         */
        private void initFTS(SQLiteDatabase db) {

            // FTS tables and triggers are only created above API level 11
            if(Build.VERSION.SDK_INT > 11) {

                // this will trigger the creation FTS tables and triggers

                final String insertFTSRecordTriggerName = "content_fts_insert";
                final String updateFTSRecordTriggerName = "content_fts_update";
                // The update trigger below fires only when title is among the updated columns, so
                // changes to other content columns leave the index untouched.
                final String deleteFTSRecordTriggerName = "content_fts_delete";

                // Dropping first lets this method run again on a database that already has these
                // objects without a "already exists" error.
                db.execSQL("DROP TABLE IF EXISTS " + "content_fts");
                db.execSQL("DROP TRIGGER IF EXISTS " + insertFTSRecordTriggerName);
                db.execSQL("DROP TRIGGER IF EXISTS " + updateFTSRecordTriggerName);
                db.execSQL("DROP TRIGGER IF EXISTS " + deleteFTSRecordTriggerName);

                // _id is an ordinary FTS column here, separate from the FTS rowid; the suggestion
                // projection exposes rowid as the suggestion _ID and this _id as the intent data
                // id.
                db.execSQL("CREATE VIRTUAL TABLE "
                        + "content_fts"
                        + " USING fts4 ("
                        + "_id" + ", "
                        + "title"
                        + ",tokenize=porter);");

                // create the insert trigger
                db.execSQL(
                        "CREATE TRIGGER " + insertFTSRecordTriggerName + " AFTER INSERT ON "
                         + "content" + " FOR EACH ROW"
                        + " BEGIN"
                        + " INSERT INTO " + "content_fts" + "(" + "_id" + ", " + "title" + ")"
                        + " VALUES(NEW." + "_id" + ", NEW." + "title" + ");"
                        + " END");

                // create the update trigger

                db.execSQL("CREATE TRIGGER " + updateFTSRecordTriggerName + " AFTER UPDATE OF " + "title" + " ON " + "content" + " FOR EACH ROW BEGIN UPDATE " + "content_fts"
                        + " SET " + "title" + "=NEW." + "title" + " WHERE " + "_id" + "=NEW." + "_id" + ";"
                        + " END");

                // create the delete trigger

                db.execSQL("CREATE TRIGGER " + deleteFTSRecordTriggerName + " AFTER DELETE ON " + "content" + " BEGIN DELETE FROM " + "content_fts" + " WHERE "+ "_id" + "=OLD." + "_id" + ";" + " END");
            }
        }
    }

    /**
     * Closes the current helper's connections and creates a fresh helper; the file is reopened,
     * with onCreate or onUpgrade as needed, on the next database request.
     */
    public void resetDatabase() {
        mDatabseOpenHelper.close();
        mDatabseOpenHelper = new ContentDatabaseOpenHelper(mContext);
    }

    @Override
    public boolean onCreate() {
        // Captured so resetDatabase can later construct a new helper.
        mContext = getContext();
        mDatabseOpenHelper = new ContentDatabaseOpenHelper(getContext());
        // No database is opened here; the helper opens the file lazily on the first
        // getReadableDatabase or getWritableDatabase call.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        String type;

        // Plural codes report a cursor.dir type and singular codes a cursor.item type; suggestion
        // URIs report the type SearchManager defines, and anything unmatched throws.
        switch (sUriMatcher.match(uri)) {
            case CONTENT:
                type = "vnd.android.cursor.item/vnd.com.cyvarix.next.data.re.content.content";
                break;

            case CONTENTS:
                type = "vnd.android.cursor.dir/vnd.com.cyvarix.next.data.re.content.content";
                break;

            case SECTION:
                type = "vnd.android.cursor.item/vnd.com.cyvarix.next.data.re.content.section";
                break;

            case SECTIONS:
                type = "vnd.android.cursor.dir/vnd.com.cyvarix.next.data.re.content.sections";
                break;

            case GLOBAL_PREFERENCES:
                type = "vnd.android.cursor.dir/vnd.com.cyvarix.next.data.re.content.global_preferences";
                break;

            case GLOBAL_PREFERENCE:
                type = "vnd.android.cursor.item/vnd.com.cyvarix.next.data.re.content.global_preference";
                break;

            case TAXONOMIES:
                type = "vnd.android.cursor.dir/vnd.com.cyvarix.next.data.re.content.taxonomies";
                break;

            case TAXONOMY:
                type = "vnd.android.cursor.item/vnd.com.cyvarix.next.data.re.content.taxonomy";
                break;

            case SEARCH_SUGGESTION:
                type = SearchManager.SUGGEST_MIME_TYPE;
                break;

            default:
                throw new IllegalArgumentException(TAG + ": Unsupported URI: " + uri);
        }

        return  type;
    }

    @Override
    public int bulkInsert (Uri uri, ContentValues[] values) {

        // Counts rows whose insert did not store a new row; the return value is the number of
        // values minus this count.
        int failedCount = 0;
        final SQLiteDatabase db = mDatabseOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final int numValues = values.length;
            // Item and collection URIs map to the same table, so a trailing id on the URI has no
            // effect on which rows are written.
            String table = getTableNameFromUri(uri);
            Log.d(TAG, " bulkInsert table = " + table + " values.length = " + values.length);
            String updateKey;
            List<ContentValues> updateList = new ArrayList<ContentValues>();
            List<String> updateKeysList = new ArrayList<String>();
            // Example: five section values where two ids already exist give two -1 inserts, both
            // rows are queued for update, failedCount is 2 and the method returns 3; the updated
            // rows are not counted in the result.
            for(int i=0;i< numValues;i++) {

                // db.insert returns -1 instead of throwing when a constraint rejects the row or
                // SQLite ignores it.
                if(db.insert(table, null, values[i]) < 0) {
                    updateKey = null;
                    if(table.equals("content")) {
                        updateKey = "id";
                    } else if(table.equals("sections")) {
                        updateKey = "id";
                    }
                    // Only content and sections get an update key; a failed global_preferences or
                    // taxonomy row is counted and otherwise dropped.
                    if(!TextUtils.isEmpty(updateKey)) {
                        updateList.add(values[i]);
                        updateKeysList.add(updateKey);
                    }
                    failedCount++;
                }
            }
            // Runs inside this transaction as a nested one, so its updates commit only when this
            // outer transaction ends successfully; with empty lists it changes nothing and sends
            // no notification.
            bulkUpdate(uri, updateList, updateKeysList);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // An empty values array, or one where every insert failed, returns 0 and sends no
        // notification.
        if(values.length - failedCount > 0) {
            sendNotify(uri);
        }
        return values.length - failedCount;
    }

    /**
     * Updates each queued row in place, matching on the value that row carries under its update
     * key. Example: a sections row with id 42 and Name "World" becomes UPDATE sections SET id=42,
     * Name='World' WHERE id='42'. It sends its own notification when any row changed, separate
     * from bulkInsert's.
     */
    private void bulkUpdate(Uri uri, List<ContentValues> updateList, List<String> updateKeysList) {

        int updateCnt = 0;
        final SQLiteDatabase db = mDatabseOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String table = getTableNameFromUri(uri);
            String updateKey,uniqueKey;
            for(int i=0 ;i < updateList.size();i++) {
                updateKey = updateKeysList.get(i);
                uniqueKey = updateList.get(i).getAsString(updateKey);
                updateCnt += db.update(table, updateList.get(i), updateKey + "=?", new String[] {uniqueKey});
            }
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
        if(updateCnt > 0) {
            sendNotify(uri);
        }
    }

    public int bulkSectionUpdate (Uri uri, List<ContentValues> sectionLayoutUpdateList) {

        int updateCnt = 0;
        final SQLiteDatabase db = mDatabseOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if(updateCnt > 0) {
            sendNotify(uri);
        }
        return updateCnt;
    }

    /**
     * Deletes rows by the local _id, not by the id column, all in one transaction. Any exception
     * is rethrown wrapped in a RuntimeException; since setTransactionSuccessful is then never
     * reached, endTransaction rolls back every delete from this call. An empty list returns 0 and
     * sends no notification.
     */
    public int bulkSectionDelete (Uri uri, List<Long> sectionIds) {

        int deleteCnt = 0;
        final SQLiteDatabase db = mDatabseOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String table = getTableNameFromUri(uri);
            for(Long sectionId:sectionIds) {
                deleteCnt += db.delete (table, "_id" + "=?", new String[] { Long.toString(sectionId) });
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new RuntimeException(e);

        } finally {
            db.endTransaction();
        }
        if(deleteCnt > 0) {
            sendNotify(uri);
        }
        return deleteCnt;
    }

    /**
     * Only these matches map to a table; every other match yields null.
     */
    private String getTableNameFromUri(Uri uri) {

        String tableName = null;
        // The single-row and collection codes share a table, so the row id is ignored here and
        // only the table is chosen.
        switch (sUriMatcher.match(uri)) {
            case CONTENT:
            case CONTENTS:
                tableName = "content";
                break;

            case SECTION:
            case SECTIONS:
                tableName = "sections";
                break;

            case GLOBAL_PREFERENCE:
            case GLOBAL_PREFERENCES:
                tableName = "global_preferences";
                break;

            case TAXONOMY:
            case TAXONOMIES:
                tableName = "taxonomy";
                break;
        }

        return tableName;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Only collection URIs are accepted; an item URI such as content/5 reaches the default
        // branch and throws. A null result means the row was not stored.
        Uri returnUri = null;
        switch (sUriMatcher.match(uri)) {
            case CONTENTS:
                returnUri = insertNewContent(uri, initialValues);
                break;

            case SECTIONS:
                returnUri = insertNewSection(uri, initialValues);
                break;

            case GLOBAL_PREFERENCES:
                returnUri = insertNewGlobalPreference(uri, initialValues);
                break;

            case TAXONOMIES:
                returnUri = insertNewTaxonomy(uri, initialValues);
                break;

            case SEARCH_SUGGESTION:
                throw new IllegalArgumentException("Invalid URI. Inserting a record to suggestions content is not supported");

            default:
                throw new IllegalArgumentException(TAG + ": Unknown URI " + uri);
        }

        return returnUri;
    }

    /**
     * The copy leaves the caller's ContentValues untouched and turns a null argument into an empty
     * set. The returned URI is built from TaxonomyDefs.CONTENT_URI plus the new row id, not from
     * the incoming uri, and that item URI is what observers are notified with.
     */
    private Uri insertNewTaxonomy(Uri uri, ContentValues initialValues) {
        Uri returnUri = null;
        ContentValues values;
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        SQLiteDatabase db = mDatabseOpenHelper.getWritableDatabase();
        long rowId = db.insert("taxonomy",
                null,
                values);

        if (rowId > 0) {
            returnUri = ContentUris.withAppendedId(
                    DSCacheContentProviderDefs.TaxonomyDefs.CONTENT_URI,
                    rowId);
            sendNotify(returnUri);
        }
        return returnUri;
    }

    /**
     * Same flow as insertNewTaxonomy; a section whose id already exists is ignored by the table
     * constraint, so rowId is -1, the result is null and nothing is notified.
     */
    private Uri insertNewSection(Uri uri, ContentValues initialValues) {
        Uri returnUri = null;
        ContentValues values;
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        SQLiteDatabase db = mDatabseOpenHelper.getWritableDatabase();
        long rowId = db.insert("sections",
                null,
                values);

        if (rowId > 0) {
            returnUri = ContentUris.withAppendedId(
                    DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI,
                    rowId);
            sendNotify(returnUri);
        }
        return returnUri;
    }

    /**
     * Same flow as insertNewTaxonomy; the insert trigger also adds the title to content_fts so it
     * shows in search suggestions.
     */
    private Uri insertNewContent(Uri uri, ContentValues initialValues) {
        Uri returnUri = null;
        ContentValues values;
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        SQLiteDatabase db = mDatabseOpenHelper.getWritableDatabase();
        long rowId = db.insert("content",
                null,
                values);

        if (rowId > 0) {
            returnUri = ContentUris.withAppendedId(
                    DSCacheContentProviderDefs.ContentDefs.CONTENT_URI,
                    rowId);
            sendNotify(returnUri);
        }
        return returnUri;
    }

    /**
     * Same flow as insertNewTaxonomy, returning an item URI under
     * GlobalPreferenceDefs.CONTENT_URI.
     */
    private Uri insertNewGlobalPreference(Uri uri, ContentValues initialValues) {
        Uri returnUri = null;
        ContentValues values;
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        SQLiteDatabase db = mDatabseOpenHelper.getWritableDatabase();
        long rowId = db.insert("global_preferences",
                null,
                values);

        if (rowId > 0) {
            returnUri = ContentUris.withAppendedId(
                    DSCacheContentProviderDefs.GlobalPreferenceDefs.CONTENT_URI,
                    rowId);
            sendNotify(returnUri);
        }

        return returnUri;
    }

    public void printContentValues(ContentValues vals){
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {

        String whrgs = "";
        if (whereArgs != null) {
            for (String arg : whereArgs) whrgs += " " + arg;
        }
        SQLiteDatabase db = mDatabseOpenHelper.getWritableDatabase();
        int count;
        // Collection URIs pass the caller's filter straight through, so a null where deletes every
        // row of the table. Item URIs combine the _id with the caller's filter: content/12 with
        // where "type=?" and args {"3"} deletes with "_id=12 AND (type=?)". Deleting from content
        // also removes the matching content_fts rows through the delete trigger.
        switch (sUriMatcher.match(uri)) {

            case CONTENTS:
                count = db.delete("content", where, whereArgs);
                break;

            case CONTENT:
                String dsContentId = uri.getPathSegments().get(1);
                count = db.delete("content", "_id" + "=" + dsContentId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;

            case SECTIONS:
                count = db.delete("sections", where, whereArgs);
                break;

            case SECTION:
                String sectionId = uri.getPathSegments().get(1);
                count = db.delete("sections", "_id" + "=" + sectionId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;

            case GLOBAL_PREFERENCES:
                count = db.delete("global_preferences", where, whereArgs);
                break;

            case GLOBAL_PREFERENCE:
                String globalPrefId = uri.getPathSegments().get(1);
                count = db.delete("global_preferences", "_id" + "=" + globalPrefId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;

            case TAXONOMY:
                String taxonomyId = uri.getPathSegments().get(1);
                count = db.delete("taxonomy", "_id" + "=" + taxonomyId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;

            case TAXONOMIES:
                count = db.delete("taxonomy", where, whereArgs);
                break;

            default:
                throw new IllegalArgumentException(TAG + ": Unknown URI " + uri);
        }
        // Observers are notified with the URI exactly as passed, and only when at least one row
        // was removed.
        if (count > 0) {
            sendNotify(uri);
        }
        return count;

    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDatabseOpenHelper.getWritableDatabase();
        int count;

        // Uses the same URI-to-filter rules as delete: collection URIs apply the caller's
        // selection alone, item URIs add "_id=N AND (selection)". Changing a content title also
        // rewrites it in content_fts through the update trigger.
        switch (sUriMatcher.match(uri)) {

            case CONTENTS:
                count = db.update("content", values, selection, selectionArgs);
                break;

            case CONTENT:
                String dscontentID = uri.getPathSegments().get(1);
                count = db.update("content", values,
                        "_id" + "=" + dscontentID
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;


            case SECTIONS:
                count = db.update("sections", values, selection, selectionArgs);
                break;

            case SECTION:
                String sectionID = uri.getPathSegments().get(1);
                count = db.update("sections", values,
                        "_id" + "=" + sectionID
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;

            case GLOBAL_PREFERENCES:
                count = db.update("global_preferences", values, selection, selectionArgs);
                break;

            case GLOBAL_PREFERENCE:
                String globalPreferenceID = uri.getPathSegments().get(1);
                count = db.update("global_preferences", values,
                        "_id" + "=" + globalPreferenceID
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;

            case TAXONOMY:
                String taxonomyID = uri.getPathSegments().get(1);
                count = db.update("taxonomy", values,
                        "_id" + "=" + taxonomyID
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;

            case TAXONOMIES:
                count = db.update("taxonomy", values, selection, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException(TAG + ": Unknown URI " + uri);
        }
        if (count > 0) {
            sendNotify(uri);
        }
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        boolean bindCursorWithUri = false;
        // A missing notify parameter counts as "true", so only an explicit value other than
        // "true", such as notify=false, stops the cursor being registered for change
        // notifications.
        String notifyQueryParam = uri.getQueryParameter("notify");
        if ((notifyQueryParam == null) || "true".equals(notifyQueryParam)) {
            bindCursorWithUri = true;
        }

        Cursor c;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String limit = null;

        String orderBy;

        // Each case picks the table and a per-table default sort; item cases add the _id through
        // appendWhere, which SQLiteQueryBuilder ANDs with the caller's selection.
        switch (sUriMatcher.match(uri)) {

            case CONTENTS:
                qb.setTables("content");
                orderBy = DSCacheContentProviderDefs.ContentDefs.DEFAULT_SORT_ORDER;
                break;

            case CONTENT:
                qb.setTables("content");
                qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
                orderBy = DSCacheContentProviderDefs.ContentDefs.DEFAULT_SORT_ORDER;
                break;

            case SECTIONS:
                qb.setTables("sections");
                orderBy = DSCacheContentProviderDefs.SectionsDefs.DEFAULT_SORT_ORDER;
                break;

            case SECTION:
                qb.setTables("sections");
                qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
                orderBy = DSCacheContentProviderDefs.SectionsDefs.DEFAULT_SORT_ORDER;
                break;

            case SEARCH_SUGGESTION:

                // The projection map rewrites each requested name to an expression: the FTS rowid
                // becomes _ID, the title becomes the display text, and the content row's _id
                // becomes the intent data id.
                if (sSearchSuggestionsColumnsMap == null) {
                    sSearchSuggestionsColumnsMap = new HashMap<String, String>();
                    sSearchSuggestionsColumnsMap.put(BaseColumns._ID, "rowid" + " AS " + BaseColumns._ID);
                    sSearchSuggestionsColumnsMap.put(SearchManager.SUGGEST_COLUMN_TEXT_1, "title" + " AS " + SearchManager.SUGGEST_COLUMN_TEXT_1);
                    sSearchSuggestionsColumnsMap.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "_id" + " AS " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
                }
                qb.setTables("content_fts");
                qb.setProjectionMap(sSearchSuggestionsColumnsMap);

                // The caller's projection and selection are replaced, so only the first selection
                // argument is used.
                projection = new String[]{BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID};
                selection = "title"
                        + " MATCH ?";
                // Lower-cases the query text and appends "*" for an FTS prefix match, so a search
                // for "Elec" matches titles with words starting "elec".
                selectionArgs = new String[]{selectionArgs[0].toLowerCase(Locale.US) + "*"};
                // Taken from the URI's limit query parameter; when it is absent the two-argument
                // query below runs with no limit.
                limit = uri.getQueryParameter("limit");
                orderBy = null;

                // Suggestion cursors are never registered for change notifications, whatever the
                // notify parameter says.
                bindCursorWithUri = false;
                break;

            case GLOBAL_PREFERENCES:
                qb.setTables("global_preferences");
                orderBy = DSCacheContentProviderDefs.GlobalPreferenceDefs.DEFAULT_SORT_ORDER;
                break;

            case GLOBAL_PREFERENCE:
                qb.setTables("global_preferences");
                qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
                orderBy = DSCacheContentProviderDefs.GlobalPreferenceDefs.DEFAULT_SORT_ORDER;
                break;

            case TAXONOMY:
                qb.setTables("taxonomy");
                qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
                orderBy = DSCacheContentProviderDefs.TaxonomyDefs.DEFAULT_SORT_ORDER;
                break;

            case TAXONOMIES:
                qb.setTables("taxonomy");
                orderBy = DSCacheContentProviderDefs.TaxonomyDefs.DEFAULT_SORT_ORDER;
                break;

            default:
                throw new IllegalArgumentException(TAG + ": Unknown URI " + uri);
        }

        // A non-empty caller sort order replaces the default, including for suggestions, where the
        // default is no ordering.
        if (!TextUtils.isEmpty(sortOrder)) {
            orderBy = sortOrder;
        }

        if (limit != null) {
            c = qb.query(mDatabseOpenHelper.getReadableDatabase(), projection, selection,
                    selectionArgs, null, null, orderBy, limit);
        } else {
            c = qb.query(mDatabseOpenHelper.getReadableDatabase(), projection, selection,
                    selectionArgs, null, null, orderBy);
        }
        if (bindCursorWithUri) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    /**
     * Applies the same notify-parameter rule as query, so a write made through a URI with
     * notify=false triggers no observer callbacks.
     */
    private void sendNotify(Uri uri) {
        String notify = uri.getQueryParameter("notify");
        if (notify == null || "true".equals(notify)) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }
}
