/*
 * Keeps an in-memory list of approved UUID strings and saves it with Java serialization to the
 * private file ".uuids". The constructor loads the file and falls back to an empty list if the
 * load fails. add() appends under the instance lock and then calls writeUuids(), which serializes
 * a copy of the list on a new background thread. writeLock makes those writer threads run one at a
 * time, so file writes never overlap. isApproved() checks whether a UUID is in the list.
 */
package com.ixrovex.authentication.management;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class AuthApproved {

	private Context context;
	/**
	 * Stays null until readUuids() succeeds or the constructor installs the empty fallback.
	 */
	private ArrayList<String> uuids = null;
	private final Object writeLock = new Object();
	
	public AuthApproved(Context context){
		this.context = context.getApplicationContext();
		if(!readUuids()){
			uuids = new ArrayList<String>();
		}
	}

	/**
	 * Add UUID to the list and Write to disk
	 */
	public void add(String uuid){
		synchronized(this){
			uuids.add(uuid);
		}
		writeUuids();
	}

	/**
	 * Read the file and set uuids
	 * @return true if successfully read/initialized, false if failed to read
	 */
	@SuppressWarnings("unchecked")
	public boolean readUuids(){
		// Any IOException or ClassNotFoundException is swallowed; the method then returns false
		// and leaves uuids unchanged, for example when the file does not exist yet.
		boolean retVal = false;
		FileInputStream fileIn = null;
		try{
			fileIn = context.openFileInput(".uuids");
			ObjectInputStream in = new ObjectInputStream(fileIn);
			uuids = (ArrayList<String>) in.readObject();
			in.close();
			retVal = true;
		}catch(IOException i){
		}catch(ClassNotFoundException c){
		}finally{
			if(fileIn != null){
				try{
					fileIn.close();
				}catch(IOException e){
				}
			}
		}
		return retVal;
	}

	/**
	 * Writes uuids to disk
	 */
	public synchronized void writeUuids(){
		// An empty list is never written, so the file is never overwritten with an empty list.
		if(uuids.size() != 0){
			new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized(writeLock){
						ArrayList<String> snapshot;
						// The copy is taken under the instance lock, so a concurrent add() cannot
						// change the list while it is being serialized.
						synchronized(AuthApproved.this){
							snapshot = new ArrayList<String>(uuids);
						}
						FileOutputStream fileOut = null;
						try{
							// Mode 0 is Context.MODE_PRIVATE, which replaces the file's earlier
							// contents.
							fileOut = context.openFileOutput(".uuids", 0);
							ObjectOutputStream out = new ObjectOutputStream(fileOut);
							out.writeObject(snapshot);
							out.close();
							fileOut.close();
						}catch(FileNotFoundException f){
						}catch(IOException i){
						}finally{
							if(fileOut != null){
								try{
									fileOut.close();
								}catch(IOException e){
								}
							}
						}
					}
				}
			}).start();
		}
	}
	
	public boolean isApproved(String uuid){
		return uuids.contains(uuid);
	}
	
}
