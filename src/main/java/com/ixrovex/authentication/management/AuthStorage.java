/*
 * A string key-value store backed by a ConcurrentHashMap, which is serialized as a whole to a
 * private file named by filename. The constructor loads the file. Changes from put and remove stay
 * in memory until write() is called. Ints and longs are stored as decimal strings and parsed back
 * when read.
 */
package com.ixrovex.authentication.management;

import android.content.Context;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.ConcurrentHashMap;

public class AuthStorage{
	
	private ConcurrentHashMap<String, String> map;
	private String filename;

	public AuthStorage(Context context, String filename) {
		map = new ConcurrentHashMap<String, String>();
		this.filename = filename;
		// If the read fails, for example because the file does not exist yet, the stack trace is
		// printed and the map stays empty.
		read(context);
	}
	
	public void write(Context context){
		// Replaces the whole file with the current map; any exception is printed, not thrown.
		try(FileOutputStream fileOut = context.openFileOutput(filename, 0);
			ObjectOutputStream out = new ObjectOutputStream(fileOut)){
			out.writeObject(map);
			out.flush();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@SuppressWarnings({ "unchecked" })
	public void read(Context context){
		try(FileInputStream fileIn = context.openFileInput(filename);
			ObjectInputStream in = new ObjectInputStream(fileIn)){
			// The loaded map replaces the current one, so entries added before read() are lost.
			map = (ConcurrentHashMap<String, String>) in.readObject();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void remove(String key){
		// Null or empty keys are ignored and do not throw.
		if(!TextUtils.isEmpty(key))
			map.remove(key);
	}

	public String getString(String key, String defaultValue){
		String returnValue = defaultValue;
		if(!TextUtils.isEmpty(key) && map.containsKey(key)){
			returnValue = map.get(key);
		}
		return returnValue;
	}

	public void putString(String key, String value){
		// ConcurrentHashMap rejects null keys and values, so such calls are skipped instead of
		// throwing.
		if(!TextUtils.isEmpty(key) && value != null){
			map.put(key, value);
		}
	}

	public int getInt(String key, int defaultValue){
		int returnValue = defaultValue;
		if(!TextUtils.isEmpty(key) && map.containsKey(key)){
			// Integer.parseInt throws NumberFormatException if the stored text is not an int, such
			// as "abc" stored by putString.
			returnValue = Integer.parseInt(map.get(key));
		}
		return returnValue;
	}

	public void putInt(String key, int value){
		// This method has no key check, so the key must be non-null; ConcurrentHashMap throws on a
		// null key.
		map.put(key, String.valueOf(value));
	}

	public long getLong(String key, long defaultValue){
		long returnValue = defaultValue;
		if(!TextUtils.isEmpty(key) && map.containsKey(key)){
			returnValue = Long.parseLong(map.get(key));
		}
		return returnValue;
	}

	public void putLong(String key, long value){
		map.put(key, String.valueOf(value));
	}
	
	public void setFilename(String filename){
		// Only changes the target of later read() and write() calls; the map in memory is left as
		// it is.
		this.filename = filename;
	}

}
