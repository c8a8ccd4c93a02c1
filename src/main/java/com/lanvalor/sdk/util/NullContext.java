package com.lanvalor.sdk.util;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.UserHandle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.DisplayAdjustments;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Placeholder Context used when the SDK has no valid context. Every method logs a warning
 * and returns an empty or default value instead of doing any work.
 */
public class NullContext extends Context {



    /**
     * Used both as the log tag for every warning and as the prefix of the placeholder string, so
     * getPackageName returns "NullContext - Invalid". Renaming it changes both the tag and that
     * returned value.
     */
    private static final String OWNER = "NullContext";

    /**
     * One message is shared by every override, so warnings from different methods are identical
     * and a log line does not show which Context method was called.
     */
    private static final String NOT_INITIALIZED = "Context not properly initialized for SDK";



    @Override
    @Nullable
    public ComponentName startService(Intent service) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    /**
     * Broadcast senders here and below only log: no receiver is ever reached and nothing signals
     * the failure to the caller.
     */
    @Override
    public void sendBroadcast(Intent intent) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    @Override
    public void sendBroadcast(Intent intent, String s) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    /**
     * Core framework accessors from here to getClassLoader return null, so a chained call such as
     * getResources().getString(...) needs a null check first.
     */
    @Override
    public AssetManager getAssets() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    @Override
    public Resources getResources() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    @Override
    public PackageManager getPackageManager() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    @Override
    public ContentResolver getContentResolver() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    /**
     * Returns null, so code that builds a Handler for the main thread from this context must check
     * the looper before passing it on.
     */
    @Override
    public Looper getMainLooper() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    @Override
    public Context getApplicationContext() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    /**
     * The theme id is dropped, and getTheme keeps returning null afterwards.
     */
    @Override
    public void setTheme(int resid) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    @Override
    public Resources.Theme getTheme() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    @Override
    public ClassLoader getClassLoader() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    /**
     * Returns a non-null placeholder instead of null, so string operations on it succeed. It
     * contains spaces, so it is not a valid package name and matches no installed package.
     */
    @Override
    public String getPackageName() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return OWNER + " - Invalid";
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    /**
     * Returns the same placeholder as getPackageName; read as a path it is relative and points to
     * no APK.
     */
    @Override
    public String getPackageResourcePath() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return OWNER + " - Invalid";
    }

    @Override
    public String getPackageCodePath() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return OWNER + " - Invalid";
    }

    /**
     * Returns null for every name and mode, so callers must check the result before reading values
     * or calling edit().
     */
    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }


    /**
     * Declares FileNotFoundException but never throws it, so a missing stream shows up as null. A
     * catch block for that exception alone does not cover this case.
     */
    @Override
    public FileInputStream openFileInput(String s) throws FileNotFoundException {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    /**
     * Same as openFileInput: it returns null instead of throwing, and nothing is written.
     */
    @Override
    public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    /**
     * false reports that no file was deleted, the same result Context gives for a name that does
     * not exist.
     */
    @Override
    public boolean deleteFile(String name) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return false;
    }

    @Override
    public File getFileStreamPath(String name) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }


    /**
     * Directory getters return null. new File(getFilesDir(), "a.txt") therefore resolves to the
     * relative path "a.txt", because java.io.File treats a null parent as absent.
     */
    @Override
    public File getFilesDir() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    @Override
    public File getNoBackupFilesDir() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    @Nullable
    @Override
    public File getExternalFilesDir(String type) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    /**
     * Array getters return a zero-length array instead of null, so loops over the result run zero
     * times without a null check.
     */
    @Override
    public File[] getExternalFilesDirs(String type) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return new File[0];
    }

    @Override
    public File getObbDir() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    @Override
    public File[] getObbDirs() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return new File[0];
    }

    @Override
    public File getCacheDir() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    @Override
    public File getCodeCacheDir() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    @Nullable
    @Override
    public File getExternalCacheDir() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    @Override
    public File[] getExternalCacheDirs() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return new File[0];
    }

    @Override
    public File[] getExternalMediaDirs() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return new File[0];

    }

    @Override
    public String[] fileList() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return new String[0];
    }

    @Override
    public File getDir(String name, int mode) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    /**
     * Both openOrCreateDatabase overloads return null without creating anything, and they never
     * call the supplied factory or errorHandler.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    /**
     * false means no database was deleted; moveDatabaseFrom further down returns false in the same
     * way.
     */
    @Override
    public boolean deleteDatabase(String name) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return false;
    }

    @Override
    public File getDatabasePath(String name) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    @Override
    public String[] databaseList() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return new String[0];
    }

    @Deprecated
    @Override
    public Drawable getWallpaper() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    @Deprecated
    @Override
    public Drawable peekWallpaper() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    /**
     * The deprecated wallpaper size getters return 0 for both width and height.
     */
    @Deprecated
    @Override
    public int getWallpaperDesiredMinimumWidth() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return 0;
    }

    @Deprecated
    @Override
    public int getWallpaperDesiredMinimumHeight() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return 0;
    }

    /**
     * Declares IOException but only logs. The bitmap or stream is never read, so the caller still
     * has to close the stream, and nothing tells it that no wallpaper was set.
     */
    @Deprecated
    @Override
    public void setWallpaper(Bitmap bitmap) throws IOException {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    @Deprecated
    @Override
    public void setWallpaper(InputStream data) throws IOException {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    @Deprecated
    @Override
    public void clearWallpaper() throws IOException {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    /**
     * Activity launches here and in the overloads below only log. The Intent and options are
     * dropped, no ActivityNotFoundException is thrown, and nothing tells the caller that no
     * activity started.
     */
    @Override
    public void startActivity(Intent intent) {
        YMLogger.w(OWNER, NOT_INITIALIZED);

    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    @Override
    public void startActivities(Intent[] intents) {
        YMLogger.w(OWNER, NOT_INITIALIZED);

    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        YMLogger.w(OWNER, NOT_INITIALIZED);

    }

    /**
     * Declares IntentSender.SendIntentException but never throws it; the sender is never invoked.
     */
    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        YMLogger.w(OWNER, NOT_INITIALIZED);

    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        YMLogger.w(OWNER, NOT_INITIALIZED);

    }

    @Override
    public void sendOrderedBroadcast(Intent intent, String receiverPermission) {
        YMLogger.w(OWNER, NOT_INITIALIZED);

    }

    /**
     * resultReceiver is never called back, so code that waits for the final result of the ordered
     * broadcast never receives initialCode, initialData or initialExtras.
     */
    @Override
    public void sendOrderedBroadcast(@NonNull Intent intent, String receiverPermission, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    @Override
    public void sendBroadcastAsUser(Intent intent, UserHandle user) {
        YMLogger.w(OWNER, NOT_INITIALIZED);

    }

    @Override
    public void sendBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    @Override
    public void sendOrderedBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    @Deprecated
    @Override
    public void sendStickyBroadcast(Intent intent) {
        YMLogger.w(OWNER, NOT_INITIALIZED);

    }

    @Deprecated
    @Override
    public void sendStickyOrderedBroadcast(Intent intent, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        YMLogger.w(OWNER, NOT_INITIALIZED);

    }

    @Deprecated
    @Override
    public void removeStickyBroadcast(Intent intent) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return;
    }

    @Deprecated
    @Override
    public void sendStickyBroadcastAsUser(Intent intent, UserHandle user) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return;
    }

    @Deprecated
    @Override
    public void sendStickyOrderedBroadcastAsUser(Intent intent, UserHandle user, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    @Deprecated
    @Override
    public void removeStickyBroadcastAsUser(Intent intent, UserHandle user) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    /**
     * Returns null, the same value a real registration gives when no sticky broadcast matches.
     * From the result alone, callers cannot tell that the receiver was never registered and will
     * never be invoked.
     */
    @Nullable
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    @Nullable
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    /**
     * Only logs. The receiver was never registered, yet no IllegalArgumentException is raised for
     * it.
     */
    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        YMLogger.w(OWNER, NOT_INITIALIZED);

    }

    /**
     * false reports that no running service was stopped.
     */
    @Override
    public boolean stopService(Intent service) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return false;
    }

    /**
     * false signals that the bind failed, and conn gets no onServiceConnected call. A later
     * unbindService with the same conn only logs.
     */
    @Override
    public boolean bindService(Intent service, @NonNull ServiceConnection conn, int flags) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return false;
    }

    @Override
    public void unbindService(@NonNull ServiceConnection conn) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    @Override
    public boolean startInstrumentation(@NonNull ComponentName className, String profileFile, Bundle arguments) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return false;
    }

    /**
     * Returns null for every service name, so the result of any manager lookup must be
     * null-checked before use.
     */
    @Override
    public Object getSystemService(@NonNull String name) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }


    /**
     * This check and every permission or URI permission check below return PERMISSION_DENIED, so
     * code that gates a feature on a check takes the denied branch.
     */
    @Override
    public int checkPermission(@NonNull String permission, int pid, int uid) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return PackageManager.PERMISSION_DENIED;
    }

    @Override
    public int checkCallingPermission(@NonNull String permission) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return PackageManager.PERMISSION_DENIED;
    }

    @Override
    public int checkCallingOrSelfPermission(@NonNull String permission) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return PackageManager.PERMISSION_DENIED;
    }

    /**
     * The enforce methods only log and return. No SecurityException is raised, so execution
     * continues past them even though the check methods report denial.
     */
    @Override
    public void enforcePermission(@NonNull String permission, int pid, int uid, String message) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    @Override
    public void enforceCallingPermission(@NonNull String permission, String message) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    @Override
    public void enforceCallingOrSelfPermission(@NonNull String permission, String message) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    /**
     * No grant is recorded, and revokeUriPermission below likewise changes nothing.
     */
    @Override
    public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    @Override
    public void revokeUriPermission(Uri uri, int modeFlags) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    @Override
    public int checkUriPermission(Uri uri, int pid, int uid, int modeFlags) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return PackageManager.PERMISSION_DENIED;
    }

    @Override
    public int checkCallingUriPermission(Uri uri, int modeFlags) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return PackageManager.PERMISSION_DENIED;
    }

    @Override
    public int checkCallingOrSelfUriPermission(Uri uri, int modeFlags) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return PackageManager.PERMISSION_DENIED;
    }

    @Override
    public int checkUriPermission(Uri uri, String readPermission, String writePermission, int pid, int uid, int modeFlags) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return PackageManager.PERMISSION_DENIED;
    }

    @Override
    public void enforceUriPermission(Uri uri, int pid, int uid, int modeFlags, String message) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    @Override
    public void enforceCallingUriPermission(Uri uri, int modeFlags, String message) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    @Override
    public void enforceCallingOrSelfUriPermission(Uri uri, int modeFlags, String message) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    @Override
    public void enforceUriPermission(Uri uri, String readPermission, String writePermission, int pid, int uid, int modeFlags, String message) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    /**
     * Returns null for every packageName without throwing the declared
     * PackageManager.NameNotFoundException, so callers get null rather than the exception.
     */
    @Override
    public Context createPackageContext(String packageName, int flags) throws PackageManager.NameNotFoundException {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    @Override
    public Context createConfigurationContext(@NonNull Configuration overrideConfiguration) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    @Override
    public Context createDisplayContext(@NonNull Display display) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    /**
     * Unlike the other overrides, this method and checkSelfPermission below return without calling
     * YMLogger, so they leave no warning even at Warn level.
     */
    @TargetApi(23)
    @Override
    public String getSystemServiceName(Class<?> serviceClass) {
        return null;
    }


    /**
     * Gives the same PERMISSION_DENIED result as the other checks, but without logging.
     */
    @TargetApi(23)
    @Override
    public int checkSelfPermission(@NonNull String permission) {
        return PackageManager.PERMISSION_DENIED;
    }

    /**
     * Returns null, not the placeholder that getPackageName returns, so the two package-name
     * getters give different results for the same instance.
     */
    @Override
    public String getBasePackageName() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    /**
     * The File-based overload also returns null, and it ignores the int argument i.
     */
    @Override
    public SharedPreferences getSharedPreferences(File file, int i) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    /**
     * false: no preferences are moved from the given context, and deleteSharedPreferences below
     * reports that nothing was deleted.
     */
    @Override
    public boolean moveSharedPreferencesFrom(Context context, String s) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return false;
    }

    @Override
    public boolean deleteSharedPreferences(String s) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return false;
    }

    @Override
    public void reloadSharedPreferences() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    @Override
    public File getSharedPreferencesPath(String s) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    @Override
    public File getDataDir() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    @Override
    public File getPreloadsFileCache() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    @Override
    public boolean moveDatabaseFrom(Context context, String s) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return false;
    }

    /**
     * These broadcast overloads take extra int, String[] or Bundle parameters but behave like the
     * ones above: they log and drop the Intent.
     */
    @Override
    public void sendBroadcastAsUserMultiplePermissions(Intent intent, UserHandle userHandle, String[] strings) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    @Override
    public void sendBroadcast(Intent intent, String s, int i) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, String s, int i, BroadcastReceiver broadcastReceiver, Handler handler, int i1, String s1, Bundle bundle) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    @Override
    public void sendBroadcastAsUser(Intent intent, UserHandle userHandle, String s, Bundle bundle) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    @Override
    public void sendBroadcastAsUser(Intent intent, UserHandle userHandle, String s, int i) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    @Override
    public void sendOrderedBroadcastAsUser(Intent intent, UserHandle userHandle, String s, int i, BroadcastReceiver broadcastReceiver, Handler handler, int i1, String s1, Bundle bundle) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    @Override
    public void sendOrderedBroadcastAsUser(Intent intent, UserHandle userHandle, String s, int i, Bundle bundle, BroadcastReceiver broadcastReceiver, Handler handler, int i1, String s1, Bundle bundle1) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    @Override
    public void sendStickyBroadcastAsUser(Intent intent, UserHandle userHandle, Bundle bundle) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    /**
     * Returns null like the other registerReceiver variants; the int argument i is ignored and the
     * receiver is never registered.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, String s, Handler handler, int i) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    @Override
    public Intent registerReceiverAsUser(BroadcastReceiver broadcastReceiver, UserHandle userHandle, IntentFilter intentFilter, String s, Handler handler) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    @Override
    public Intent registerReceiverAsUser(BroadcastReceiver broadcastReceiver, UserHandle userHandle, IntentFilter intentFilter, String s, Handler handler, int i) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    /**
     * Foreground and per-user service starts return null, the no-service result, and
     * stopServiceAsUser reports false.
     */
    @Override
    public ComponentName startForegroundService(Intent intent) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    @Override
    public ComponentName startForegroundServiceAsUser(Intent intent, UserHandle userHandle) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    @Override
    public ComponentName startServiceAsUser(Intent intent, UserHandle userHandle) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    @Override
    public boolean stopServiceAsUser(Intent intent, UserHandle userHandle) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return false;
    }

    /**
     * The IBinder overloads of checkPermission and checkUriPermission also return
     * PERMISSION_DENIED, whatever their arguments.
     */
    @Override
    public int checkPermission(String s, int i, int i1, IBinder iBinder) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return PackageManager.PERMISSION_DENIED;
    }

    @Override
    public void revokeUriPermission(String s, Uri uri, int i) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    @Override
    public int checkUriPermission(Uri uri, int i, int i1, int i2, IBinder iBinder) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return PackageManager.PERMISSION_DENIED;
    }

    /**
     * Returns null without throwing the declared NameNotFoundException, like createPackageContext.
     */
    @Override
    public Context createApplicationContext(ApplicationInfo applicationInfo, int i) throws PackageManager.NameNotFoundException {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    @Override
    public Context createContextForSplit(String s) throws PackageManager.NameNotFoundException {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    /**
     * The storage-context factories return null rather than this, and isDeviceProtectedStorage and
     * isCredentialProtectedStorage below both report false.
     */
    @Override
    public Context createDeviceProtectedStorageContext() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    @Override
    public Context createCredentialProtectedStorageContext() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    /**
     * Returns null for any display id argument.
     */
    @Override
    public DisplayAdjustments getDisplayAdjustments(int i) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return null;
    }

    /**
     * 0 equals Display.DEFAULT_DISPLAY, so callers see the default display id even though no
     * display is behind this context.
     */
    @Override
    public int getDisplayId() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return 0;
    }

    /**
     * The display id is dropped, and getDisplayId keeps returning 0.
     */
    @Override
    public void updateDisplay(int i) {
        YMLogger.w(OWNER, NOT_INITIALIZED);
    }

    @Override
    public boolean isDeviceProtectedStorage() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return false;
    }

    @Override
    public boolean isCredentialProtectedStorage() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return false;
    }

    /**
     * Returns false like the other boolean queries here.
     */
    @Override
    public boolean canLoadUnsafeResources() {
        YMLogger.w(OWNER, NOT_INITIALIZED);
        return false;
    }
}
