/*
 * Keeps a process-wide set of string keys in memory and mirrors it to one global preference value.
 * Callers get the single instance, load stored keys with readAlreadyRead, mark keys with add,
 * query with isAlreadyRead and save with writeAlreadyRead. Loading and saving each start a new
 * thread, so the set can change while either is in flight.
 */
package com.ixrovex.universalnews.util;

import android.content.Context;

import com.cyvarix.next.data.DSCacheAccessHelper;
import com.cyvarix.next.data.DSCacheStoreHelper;
import com.ensighten.Ensighten;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

//keeps track of which items have already been read, persisted as a JSON list in the global prefs
public class AlreadyReadManager {
    /**
     * Becomes true once add inserts a key not already present; writeAlreadyRead returns early
     * while it is false.
     */
    private boolean needsWrite = false;
    private static final String ALREADY_READ_KEY = "key_already_read";

    private Set<String> mAlreadyRead = Collections.synchronizedSet(new HashSet<String>());

    private AlreadyReadManager() {
    }

    /**
     * INSTANCE is built when getSingleInstance first touches this holder class, and class
     * initialization makes that happen once even across threads.
     */
    private static class SingletonHolder {
        private final static AlreadyReadManager INSTANCE = new AlreadyReadManager();
    }

    public static AlreadyReadManager getSingleInstance() {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.util.AlreadyReadManager", "getSingleInstance", null);

        return SingletonHolder.INSTANCE;
    }


    public void add (String key) {
        Ensighten.evaluateEvent(this, "add", new Object[]{key});
        // A duplicate key leaves needsWrite unchanged, so re-marking a key never causes a save by
        // itself.
        if (!isAlreadyRead(key)) {
            mAlreadyRead.add(key);
            needsWrite = true;
        }
    }



    public void readAlreadyRead(final Context context) {
        Ensighten.evaluateEvent(this, "readAlreadyRead", new Object[]{context});

        if (context == null) {
            return;
        }

        // The load runs off the caller's thread, so isAlreadyRead can return false for a stored
        // key until this thread has merged it; keys added meanwhile are kept because addAll only
        // merges.
        new Thread( new Runnable() {
            @Override
            public void run() {
                Ensighten.evaluateEvent(this, "run", null);

                String serializedString = DSCacheAccessHelper.getGlobalPrefValue(context, ALREADY_READ_KEY);
                mAlreadyRead.addAll(deserializeToList(serializedString));
            }
        }).start();
    }

    public synchronized void writeAlreadyRead(final Context context) {
        Ensighten.evaluateEvent(this, "writeAlreadyRead", new Object[]{context});

        if (context == null || mAlreadyRead.size() == 0 || !needsWrite) {
            return;
        }

        new Thread( new Runnable() {
            @Override
            public void run() {
                Ensighten.evaluateEvent(this, "run", null);

                String serializedSet;
                // Gson iterates the set, and a synchronized set needs its lock held during
                // iteration; otherwise an add from another thread could throw
                // ConcurrentModificationException.
                synchronized (mAlreadyRead) {
                    serializedSet = serializeSet(mAlreadyRead);
                }
                if (serializedSet != null) {
                    DSCacheStoreHelper.setGlobalPrefValue(context, ALREADY_READ_KEY, serializedSet);
                }
            }
        }).start();
    }

    public boolean isAlreadyRead(String key) {
        Ensighten.evaluateEvent(this, "isAlreadyRead", new Object[]{key});
        return mAlreadyRead.contains(key);
    }


    public static String serializeSet(Set<String> set) {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.util.AlreadyReadManager", "serializeSet", new Object[]{set});

        // Gson writes the set as a JSON array, e.g. a and b become ["a","b"]; any exception leaves
        // null, which writeAlreadyRead skips.
        String returnVal = null;
        try {
            Gson gson = new Gson();
            returnVal = gson.toJson(set);

        } catch(Exception e) {}

        return returnVal;
    }

    public List<String> deserializeToList(String serializedSet) {
        Ensighten.evaluateEvent(this, "deserializeToList", new Object[]{serializedSet});

        List<String> returnList = null;
        try {
            Gson gson = new Gson();
            returnList = gson.fromJson(serializedSet,
                    new TypeToken<List<String>>(){}.getType());

        } catch(Exception e) {}

        // Gson returns null for a null stored value, and malformed JSON throws into the empty
        // catch, so both end here with an empty list.
        if (returnList == null) {
            returnList = Collections.synchronizedList(new ArrayList<String>());
        }


        return returnList;
    }

}
