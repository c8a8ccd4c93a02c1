/*
 * A serializable record of a purchased SKU, its original JSON, a reported flag and an expiration
 * time. Each record is saved in its own private file named "<sku>.sku". Static helpers load and
 * delete these files, and find an active subscription by scanning the app's file list for numeric
 * SKU names.
 */
package com.ixrovex.authentication.subscription.models;

import android.content.Context;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class PurchasedSku implements Serializable {
	/**
	 * The fixed serialVersionUID keeps existing .sku files readable after compatible changes to
	 * this class.
	 */
	private static final long serialVersionUID = 1L;
	
	private String sku;
	private String originalJson;
	private boolean reported;
	private long expirationTime;
	
	public PurchasedSku(String sku, String originalJson) {
		init(sku, originalJson);
	}
	
	public PurchasedSku(String sku) {
		init(sku, null);
	}
	
	/**
	 * A new purchase starts unreported, with expirationTime 0.
	 */
	private void init(String sku, String originalJson){
		this.sku = sku;
		this.originalJson = originalJson;
		this.reported = false;
		this.expirationTime = 0;
	}
	
	public static PurchasedSku readFromDisk(Context context, String sku){
		// Returns null if the file is missing or cannot be deserialized; the exception is only
		// printed.
		PurchasedSku purchasedSku = null;
		try{
			String filename = sku + ".sku";
			FileInputStream fileIn = context.openFileInput(filename);
			ObjectInputStream in = new ObjectInputStream(fileIn);
			purchasedSku = (PurchasedSku) in.readObject();
			in.close();
			fileIn.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return purchasedSku;
	}
	
	public boolean writeToDisk(Context context){
		boolean success = false;
		try{
			String filename = sku + ".sku";
			// Mode 0 (MODE_PRIVATE) replaces any earlier file for the same SKU. The method returns
			// false if any step fails.
			FileOutputStream fileOut = context.openFileOutput(filename, 0);
			ObjectOutputStream out = new ObjectOutputStream(fileOut);
			out.writeObject(this);
			out.flush();
			out.close();
			fileOut.close();
			success = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return success;
	}
	
	public static boolean hasActiveSubscription(Context context){
		return getActiveSubscription(context) != null;
	}
	
	public static PurchasedSku getActiveSubscription(Context context){
		PurchasedSku sku = null;
		
		ArrayList<String> skus = new ArrayList<String>();
		for(String fileName : context.fileList()){
			// Only names made of digits followed by ".sku" count, so "12345.sku" yields "12345",
			// while "abc.sku" and "12.sku.bak" are skipped.
			if(Pattern.matches("^[\\d]+\\.sku$", fileName)){
				skus.add(fileName.split("\\.")[0]);
			}
		}
		
		if(!skus.isEmpty()){
			ArrayList<PurchasedSku> purchases = new ArrayList<PurchasedSku>();
			for(String skuName : skus){
				// readFromDisk can return null, and that null is added to the list as it is.
				purchases.add(readFromDisk(context, skuName));
			}
			if(!purchases.isEmpty()){
				// The first entry in fileList order is chosen; if that file failed to load, the
				// result is null even when other files loaded.
				sku = purchases.get(0);
			}
		}
		
		return sku;
	}
	
	public static void removeSubscription(Context context, String sku){
		// An empty or null SKU is ignored, and deletion errors are suppressed.
		if(!TextUtils.isEmpty(sku)){
			String filename = sku + ".sku";
			try {
				context.deleteFile(filename);
			} catch (Exception ignore) {}
		}
	}
	
	
	public boolean isReported() {
		return reported;
	}
	
	public void setReported(boolean reported) {
		this.reported = reported;
	}
	
	public String getSku() {
		return sku;
	}
	
	public String getOriginalJson() {
		return originalJson;
	}

}
