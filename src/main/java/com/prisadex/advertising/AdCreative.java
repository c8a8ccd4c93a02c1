/*
 * Holds one ad creative's metadata and moves it between three forms: a string map, a SQLite row
 * read through a Cursor, and ContentValues written back to that table. Lists are stored as
 * comma-joined text and dates go through DeviceConstants.dateFormat, so joinList and splitList,
 * and the shared formatter, keep both directions in step. recordImpression and touchLastDisplay
 * change counters or the display time, then hand the object to the data store. unpack extracts the
 * downloaded zip bundle into the app's medialytics folder, deletes the zip, then copies the bridge
 * script into the creative's folder.
 */
package com.prisadex.advertising;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Represents an individual creative on the Android device
 * 
 */
@SuppressWarnings("unchecked")
final class AdCreative {
    /**
     * Fetch, modification and last display times are set to the current time on creation and are
     * never read from a map or cursor; later, only touchLastDisplay changes lastDisplayDate.
     */
    private Date fetchDate;
    private Date lastModDate;
    private Date lastDisplayDate;
    private Date startDate;
    private Date endDate;
    /**
     * Read from the adSlotType key or column and written back under that same name.
     */
    private int slotType = 0;
    String adID;
    int adVersion;
    String mainFile;
    String expandedMainFile;
    private int adType;
    int width, height;
    private int expandedWidth, expandedHeight;
    private String clickThroughURLString;
    /**
     * maxImpressions and maxRunImpressions are limits read from the source. impressions and
     * runImpressions are counters that each call to recordImpression raises by one together.
     */
    int maxImpressions;
    int maxRunImpressions;
    int impressions;
    int runImpressions;
    /**
     * When true, toContentValues leaves out impressions and runImpressions, so saving server data
     * writes no counters.
     */
    private boolean fromServer = false;
    int transparentView;
    /**
     * Both builders replace these lists with splitList results. For non-empty input, the result is
     * a fixed-size list from Arrays.asList.
     */
    List slotTargetNames = new ArrayList();
    List slotTargetKeywords = new ArrayList();
    List blockList = new ArrayList();
    List trackingPixels = new ArrayList();
    private String slotTargetKey = "";
    private String closeButtonLibID;
    private int closeButtonOrientation;
    private boolean displaysCloseButton = true;
    private boolean notForAdRotation = false;
    /**
     * Taken from the map through parseInt and from the cursor through getInt, then written back
     * unchanged.
     */
    int creativeDownloaded = 0;
    /**
     * unpack takes the zip file name from this value. It stays empty unless the map supplies it,
     * because fromCursor does not read it.
     */
    private String bundleURL = "";
    float adWeight = 0f;
    /**
     * The values 1, 2 and 3 stand for NotConnected, CDNConnected and WiFiConnected;
     * toContentValues writes nothing for any other value.
     */
    int  minNetwork;
    
    /**
     * Instance a new ad creative
     */
    public AdCreative() {
        this.fetchDate = new Date();
        this.lastModDate = new Date();
        this.lastDisplayDate = new Date();
        this.startDate = new Date();
        this.endDate = new Date();
        // Defaults to 1, so fromCursor keeps NotConnected when the column holds an unrecognised
        // string.
        this.minNetwork = 1;
        this.adID = "";
        this.mainFile = "";
        this.expandedMainFile = "";
        this.clickThroughURLString = "";
        this.closeButtonLibID = "";
    }
    
    /**
     * Create a new ad creative object from the content in the hash
     * 
     * @param dict containing the creative parameters
     * @param server true if the dict came from the server, false otherwise
     */
    public AdCreative(HashMap dict, boolean server) {
        // This constructor does not call the no-argument one, so fields the map lacks end up null
        // or zero. For example, a map without slotTargetKey leaves that field null rather than
        // empty.
        this.fromServer = server;
        
        // first pull out string values
        this.adID = (String)dict.get("adID");
        this.mainFile = (String)dict.get("mainFile");
        this.expandedMainFile = (String)dict.get("expandedMainFile");
        this.clickThroughURLString = (String)dict.get("clickThroughURLString");
        this.closeButtonLibID = (String)dict.get("closeButtonLibID");
        this.bundleURL = (String)dict.get("bundleURL"); 
        this.slotTargetKey = (String)dict.get("slotTargetKey");        
        // A missing or empty list value becomes an empty list, and "a,b" becomes a two-element
        // list.
        this.slotTargetNames = AdCreative.splitList((String)dict.get("slotTargetNames"));
        this.slotTargetKeywords = AdCreative.splitList((String)dict.get("slotTargetKeywords"));
        this.blockList = AdCreative.splitList((String)dict.get("blockList"));
        this.trackingPixels = AdCreative.splitList((String)dict.get("trackingPixels"));
        
        // now pull ints
        this.adVersion = parseInt((String)dict.get("adVersion"));
        this.adType = parseInt((String)dict.get("adType"));
        this.slotType = parseInt((String)dict.get("adSlotType"));
        this.width = parseInt((String)dict.get("width"));
        this.height = parseInt((String)dict.get("height"));
        this.expandedWidth = parseInt((String)dict.get("expandedWidth"));
        this.expandedHeight = parseInt((String)dict.get("expandedHeight"));
        this.maxImpressions = this.parseInt((String)dict.get("maxImpressions"));
        this.maxRunImpressions = this.parseInt((String)dict.get("maxRunImpressions"));
        this.transparentView = parseInt((String)dict.get("transparentView"));
        
        // Counters are read only from non-server maps. This matches toContentValues, which writes
        // them only in that case.
        if (this.fromServer == false) {
          this.impressions = parseInt((String)dict.get("impressions"));
          this.runImpressions = parseInt((String)dict.get("runImpressions"));
          ThriftAdSource.logVerbose("AD: " + this.adID + " runImpressions: " + this.runImpressions);
        }
        
        // adWeight
        String w = (String)dict.get("adWeight");
        // A missing or empty weight gives 0; any other text must parse as a float, such as "2.5".
        this.adWeight = (w == null || w.equals("")) ? 0f : Float.parseFloat(w);
        
        // minNetwork
        String mn = (String)dict.get("minNetwork");
        // An unknown string matches no branch and leaves minNetwork at 0 here, because this
        // constructor skips the default of 1. toContentValues then writes no minNetwork.
        if (mn == null || mn.equals("") || mn.equals("NotConnected")) {
          this.minNetwork = 1;
        } else if (mn.equals("CDNConnected")) {
          this.minNetwork = 2;
        } else if (mn.equals("WiFiConnected")) {
          this.minNetwork = 3;
        }
        
        // closeButtonOrientation
        String v = (String)dict.get("closeButtonOrientation");
        // "Vertical" and missing values give 0, "Horizontal" gives 1, and any other text gives 2.
        if (v == null || v.equals("") || v.equals("Vertical")) {
          this.closeButtonOrientation = 0;
        } else if (v.equals("Horizontal")) {
          this.closeButtonOrientation = 1;
        } else {
          this.closeButtonOrientation = 2;
        }
        
        // booleans
        this.displaysCloseButton = AdCreative.parseBoolean((String)dict.get("displaysCloseButton"));
        this.notForAdRotation = AdCreative.parseBoolean((String)dict.get("notForAdRotation"));
        
        // flags
        this.creativeDownloaded = this.parseInt((String)dict.get("creativeDownloaded"));
        
        // now pull dates
        this.startDate = AdCreative.parseDate((String)dict.get("startDate"));
        this.endDate = AdCreative.parseDate((String)dict.get("endDate"));
        // These three are always set to now here, whatever the map holds.
        this.fetchDate = new Date();
        this.lastModDate = new Date();
        this.lastDisplayDate = new Date();
    }
    
    /**
     * Create a new creative from SQLite DB
     *
     * @param c a cursor object containing advertising data
     * @return a new instance of an ad creative
     */
    static AdCreative fromCursor(Cursor c) {
        // Builds a creative from the cursor's current row. The no-argument constructor supplies
        // defaults for columns not read here, such as adType, bundleURL and clickThroughURLString.
        AdCreative adc = new AdCreative();
        
        adc.mainFile = c.getString(c.getColumnIndex("mainFile"));
        adc.adID = c.getString(c.getColumnIndex("adID"));
        adc.slotType = AdCreative.parseInt(c.getString(c.getColumnIndex("adSlotType")));
        adc.maxRunImpressions = AdCreative.parseInt(c.getString(c.getColumnIndex("maxRunImpressions")));
        adc.adVersion = AdCreative.parseInt(c.getString(c.getColumnIndex("adVersion")));
        adc.maxImpressions = AdCreative.parseInt(c.getString(c.getColumnIndex("maxImpressions")));
        adc.width = AdCreative.parseInt(c.getString(c.getColumnIndex("width")));
        adc.height = AdCreative.parseInt(c.getString(c.getColumnIndex("height")));
        adc.expandedWidth = AdCreative.parseInt(c.getString(c.getColumnIndex("expandedWidth")));
        adc.expandedHeight = AdCreative.parseInt(c.getString(c.getColumnIndex("expandedHeight")));
        adc.expandedMainFile = c.getString(c.getColumnIndex("expandedMainFile"));
        adc.impressions = AdCreative.parseInt(c.getString(c.getColumnIndex("impressions")));
        adc.runImpressions = AdCreative.parseInt(c.getString(c.getColumnIndex("runImpressions")));
        adc.transparentView = AdCreative.parseInt(c.getString(c.getColumnIndex("transparentView")));

        adc.displaysCloseButton = AdCreative.parseBoolean(c.getString(c.getColumnIndex("displaysCloseButton")));
        
        // creativeDownloaded is read as an int column. The other numbers are read as text and
        // passed through parseInt.
        adc.creativeDownloaded = c.getInt(c.getColumnIndex("creativeDownloaded"));
        
        // now some string values that are joined lists
        adc.slotTargetNames = AdCreative.splitList(c.getString(c.getColumnIndex("slotTargetNames")));        
        adc.slotTargetKeywords = AdCreative.splitList(c.getString(c.getColumnIndex("slotTargetKeywords")));        
        adc.blockList = AdCreative.splitList(c.getString(c.getColumnIndex("blockList")));        
        adc.trackingPixels = AdCreative.splitList(c.getString(c.getColumnIndex("trackingPixels")));  
        
        // The cursor uses the startTimestamp and endTimestamp columns that toContentValues writes,
        // not the map's startDate and endDate keys.
        String start = c.getString(c.getColumnIndex("startTimestamp"));
        String end = c.getString(c.getColumnIndex("endTimestamp"));
        // Both dates share one try block. If the start fails to parse, neither is set and both
        // keep the constructor's current time; if only the end fails, the parsed start is kept.
        try {
            adc.startDate = DeviceConstants.dateFormat.parse(start);
            adc.endDate = DeviceConstants.dateFormat.parse(end);
        } catch (ParseException e) {
            ThriftAdSource.logError("Error parsing date while creating from cursor: " + e.toString());
        }
        
        // Same mapping as the map constructor, except that an unknown string keeps the default 1
        // here.
        String mn = c.getString(c.getColumnIndex("minNetwork"));
        if (mn == null || mn.equals("") || mn.equals("NotConnected")) {
          adc.minNetwork = 1;
        } else if (mn.equals("CDNConnected")) {
          adc.minNetwork = 2;
        } else if (mn.equals("WiFiConnected")) {
          adc.minNetwork = 3;
        }
        
        return adc;
    }
    
    /**
     * Join a string list into a string
     * @param input the list
     * @return joined string
     */
    private static String joinList(List input) {
      // Joins with commas and no trailing separator, so ["x","y","z"] becomes "x,y,z". An empty
      // list gives an empty string, which splitList turns back into an empty list.
      int total = input.size();
      if (total == 0) {
        return "";
      }
      
      String out = "";
      for (int i = 0; i < total; i ++) {
        out += (String)input.get(i);
        if (i != (total - 1)) {
          out += ",";
        }
      }
      return out;
    }
    
    /**
     * Split out a string into a java list
     * @param input the comma delimetered list
     * @return back to list
     */
    private static List splitList(String input) {
        // split out the comma delimited lists, like blocklist into java lists
        if ((input == null) || (input.equals(""))) {
          return new ArrayList();
        }
        input.toLowerCase();
        // String.split drops trailing empty pieces, so "a,b," gives two elements, while "a,,b"
        // keeps the empty middle one.
        return Arrays.asList(input.split(","));
    }
    
    /**
     * Write the javascript bridge into the creative directory
     * @param c a context object
     * @return true on success, false on failure
     */
    private boolean writeBridgeFile(Context c) {
        // Copies the mmbridge.js asset into files/medialytics/<adID>/. If any step throws
        // IOException, it logs and returns false, and the finally block closes whichever streams
        // were opened.
        boolean success = true;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = c.getAssets().open("mmbridge.js");
            int size = is.available();
            
            // This method does not create the adID folder; createNewFile throws IOException if
            // that folder is missing.
            String baseFile = String.format("%s/%s/%s/mmbridge.js", c.getFilesDir(), "medialytics", this.adID);
            File f = new File(baseFile);
            f.createNewFile();
            fos = new FileOutputStream(f);
            
            // read from the bridge file
            byte[] buffer = new byte[size];
            is.read(buffer);
            fos.write(buffer);
            
            // we're done
            is.close();
            fos.close();
        }
        catch (IOException e) {
            ThriftAdSource.logError("IOException caught while writing bridge file for creative: " + this.adID);
            ThriftAdSource.logError("IOException message: " + e.toString());
            success = false;
        }
        finally {
            // Repeats the close from the try block so the streams are also closed when an
            // exception skipped it; closeQuietly ignores null and any IOException.
            closeQuietly(is);
            closeQuietly(fos);
        }
        
        return success;
    }
    
    /**
     * Handy utility methods for int parsing
     * 
     * @param s the string to parse an int from, allows for null
     * @return the int value, else 0 (zero)
     */
    private static int parseInt(String s) {
        // Examples: null or "" give 0, "12" gives 12, and " 12" or "1.5" throw
        // NumberFormatException.
        return ((s == null) || (s.equals(""))) ? 0 : Integer.parseInt(s);
    }
    
    private static void closeQuietly(Closeable s) {
        // Null means the resource was never opened, so there is nothing to close.
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException e) {
            // ignore
        }
    }
    
    /**
     * Determine whether a file lies within the given base directory
     * 
     * @param base the base directory
     * @param target the file to check
     * @return true if target resolves to a location under base
     * @throws IOException if a canonical path cannot be resolved
     */
    private static boolean isWithinDirectory(File base, File target) throws IOException {
        // Canonical paths resolve ".." segments and symbolic links, so an entry like "../x" is
        // judged by where it really lands.
        String basePath = base.getCanonicalPath();
        // The trailing separator stops a sibling folder with the same prefix from passing. With
        // base /f/medialytics, the target /f/medialytics2/a fails because it does not start with
        // /f/medialytics/, and a target that is the base folder itself also fails.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }
    
    /**
     * Handy utility methods for boolean parsing
     * 
     * @param s the string to parse a boolean from, allows for null
     * @return the boolean value, false if null
     */
    private static boolean parseBoolean(String s) {
        // "TRUE" or "true" give true; null, empty, "yes" and "1" all give false.
        return ((s == null) || (s.equals(""))) ? false : Boolean.parseBoolean(s);
    }
    
    /**
     * Handy utility methods for date parsing
     * 
     * @param s the string to parse a date from, allows for null
     * @return the date value, new date is allocated on null
     */
    private static Date parseDate(String s) {
        Date d = null;
        // Null, empty and unparseable text all give the current time; only parse failures are
        // logged.
        if ((s == null) || (s.equals(""))) {
            d = new Date();
        } else {
            try {
                d = DeviceConstants.dateFormat.parse(s);
            } catch (ParseException e) {
                ThriftAdSource.logError("Error parsing date: " + s);
                d = new Date();
            }
        }
        return d;
    }
    
    /**
     * Return a ContentValues instance suitable for inserting into the advertising
     * SQLite table
     * @return a ContentValues instance
     */
    public final ContentValues toContentValues() {
        // Keys match the column names that fromCursor reads, with dates stored as formatted
        // strings and lists as comma-joined text.
        ContentValues cv = new ContentValues();
        
        // string parameters
        cv.put("adID", this.adID);
        cv.put("adVersion", this.adVersion);
        cv.put("mainFile", this.mainFile);
        cv.put("expandedMainFile", this.expandedMainFile);
        // All five dates go through the same DeviceConstants.dateFormat that fromCursor uses to
        // parse them back.
        cv.put("fetchTimestamp", DeviceConstants.dateFormat.format(this.fetchDate));
        cv.put("lastModTimestamp", DeviceConstants.dateFormat.format(this.lastModDate));
        cv.put("adType", this.adType);
        cv.put("adSlotType", this.slotType);
        cv.put("width", this.width);
        cv.put("height", this.height);
        cv.put("expandedWidth", this.expandedWidth);
        cv.put("expandedHeight", this.expandedHeight);
        cv.put("clickThroughURLString", this.clickThroughURLString);
        cv.put("maxImpressions", this.maxImpressions);
        cv.put("maxRunImpressions", this.maxRunImpressions);
        cv.put("startTimestamp", DeviceConstants.dateFormat.format(this.startDate));
        cv.put("endTimestamp", DeviceConstants.dateFormat.format(this.endDate));
        cv.put("blockList", AdCreative.joinList(this.blockList));
        cv.put("slotTargetKey", this.slotTargetKey);
        cv.put("slotTargetNames", AdCreative.joinList(this.slotTargetNames));
        cv.put("slotTargetKeywords", AdCreative.joinList(this.slotTargetKeywords));
        cv.put("trackingPixels", AdCreative.joinList(this.trackingPixels));
        // Booleans go in through ContentValues' Boolean overload, while fromCursor reads
        // displaysCloseButton back as text through parseBoolean.
        cv.put("displaysCloseButton", this.displaysCloseButton);
        cv.put("closeButtonLibID", this.closeButtonLibID);
        cv.put("closeButtonOrientation", this.closeButtonOrientation);
        cv.put("notForAdRotation", this.notForAdRotation);
        cv.put("transparentView", this.transparentView);
        cv.put("lastDisplayTimestamp", DeviceConstants.dateFormat.format(this.lastDisplayDate));
        cv.put("creativeDownloaded", this.creativeDownloaded);
        
        // and some int parameters
        if (this.fromServer == false) {
          // Left out for server-sourced creatives, so values built from server data carry no
          // counters.
          cv.put("impressions", this.impressions);
          cv.put("runImpressions", this.runImpressions);
        }
        
        // minNetwork is a text field
        if (this.minNetwork == 1) {
          cv.put("minNetwork", "NotConnected");
        } else if (this.minNetwork == 2) {
          cv.put("minNetwork", "CDNConnected");
        } else if (this.minNetwork == 3) {
          cv.put("minNetwork", "WiFiConnected");
        }
        
        return cv;
    }
    
    /**
     * Records a single impression
     */
    final void recordImpression() {
      ThriftAdSource.logVerbose("AD: " + this.adID + " runImpressions before: " + runImpressions);
      // The lifetime and run counters always move together, and the updated object then goes to
      // the data store through updateAd.
      this.impressions = this.impressions + 1;
      this.runImpressions = this.runImpressions + 1;
      ThriftAdSource.logVerbose("AD: " + this.adID + " runImpressions after: " + runImpressions);
      AdManager.getInstance().getDataStore().updateAd(this);
    }
    
    final void touchLastDisplay() {
        // Sets the display time to now and passes the creative to the data store through saveAd,
        // whereas recordImpression uses updateAd.
        this.lastDisplayDate = new Date();
        AdManager.getInstance().getDataStore().saveAd(this);
    }
    
    /**
     * Unzip the local creative file cached from the server
     * @param c a context object
     * @return true on success, false otherwise
     */
    protected final boolean unpack(Context c) {
        // grab the local file name
        int lastSlash = this.bundleURL.lastIndexOf("/");
        // The local zip name is the part of bundleURL after the last slash, so a bundleURL ending
        // in "/creatives/ad7.zip" gives files/medialytics/ad7.zip. With no slash, lastIndexOf
        // returns -1 and the whole string is used.
        String localName = String.format("%s/%s/%s", 
                                         c.getFilesDir(), 
                                         "medialytics",
                                         this.bundleURL.substring(lastSlash + 1));
        
        ThriftAdSource.logVerbose("Unpacking creative for: " + this.adID);
        ThriftAdSource.logVerbose("Local creative file: " + localName);
                
        // load the local zip file
        ZipFile file = null;
        File f = new File(localName);
        try {
            // file
            file = new ZipFile(f);
            
            // iterate the individual entries
            Enumeration entries = file.entries();
            while(entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry)entries.nextElement();
                // Any entry whose path contains MACOSX anywhere is skipped.
                if (entry.getName().indexOf("MACOSX") >= 0) {
                    continue;  // skip the silly MACOSX files
                }
                File baseDir = new File(String.format("%s/%s", c.getFilesDir(), "medialytics"));
                File entryTarget = new File(String.format("%s/%s/%s",
                                                          c.getFilesDir(),
                                                          "medialytics",
                                                          entry.getName()));
                // Each entry is resolved against files/medialytics, and any entry that would land
                // outside that folder after canonical resolution is logged and skipped.
                if (!AdCreative.isWithinDirectory(baseDir, entryTarget)) {
                    ThriftAdSource.logError("Skipping creative entry outside of creative directory: " + entry.getName());
                    continue;
                }
                // Directory entries are created along with all missing parents. File entries are
                // written with FileOutputStream, which throws IOException if the parent folder
                // does not exist yet. That folder must therefore already exist or come earlier in
                // the zip, or the whole unpack returns false.
                if(entry.isDirectory()) {
                    // create a new directory
                    String newDir = String.format("%s/%s/%s",
                                                  c.getFilesDir(),
                                                  "medialytics",
                                                  entry.getName());
                    ThriftAdSource.logVerbose("Creating directory: " + newDir);
                    File newDirFile = new File(newDir);
                    newDirFile.mkdirs();
                } else {
                    // entry from the input stream
                    InputStream is = file.getInputStream(entry);
                    BufferedOutputStream os = null;
                    try {
                    int BUFF_SIZE = 1024;
                                            
                    // make a suitable output stream
                    String newFile = String.format("%s/%s/%s", 
                                                   c.getFilesDir(), 
                                                   "medialytics", 
                                                   entry.getName()); 
                    
                    // Reads in 1024-byte chunks through an 8096-byte output buffer, and overwrites
                    // any existing file at that path.
                    os = new BufferedOutputStream(new FileOutputStream(newFile), 8096);
                        
                    int read;
                    byte buff[] = new byte[BUFF_SIZE];
                    
                    // read returns -1 at the end of the entry; a zero-byte read writes nothing and
                    // the loop continues.
                    while((read = is.read(buff)) >= 0) {
                        os.write(buff, 0, read);
                    }
                    
                    // good house keeping
                    is.close();
                    os.close();
                    } finally {
                        closeQuietly(is);
                        closeQuietly(os);
                    }
                }
            }
            
            // good house keeping
            file.close();
            // The zip is deleted only after every entry has been processed; if an exception
            // occurs, it stays on disk.
            f.delete();
        } catch (ZipException e) {
            ThriftAdSource.logError("ZipException caught while unpacking creative: " + this.adID);
            ThriftAdSource.logError("ZipException message: " + e.toString());
            // Failures return false before writeBridgeFile runs, so a partly unpacked creative
            // gets no bridge file.
            return false;
        } catch (IOException e) {
            ThriftAdSource.logError("IOException caught while unpacking creative: " + this.adID);
            ThriftAdSource.logError("IOException message: " + e.toString());
            return false;
        } finally {
            // Closes the zip if an exception skipped the close above; ZipFile is Closeable, so
            // closeQuietly handles it.
            closeQuietly(file);
        }
        
        // write the bridge file from the assets into the creative directory
        return this.writeBridgeFile(c);
    }
}
