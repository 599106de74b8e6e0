/*
 * Gives the page key-value storage in shared preferences. Every public method other than the two
 * init overloads first calls one of them; init opens the preferences and one editor on first use,
 * keeps them in mPre and mEditor, and later calls reuse them. The int and Context arguments only
 * pick the overload, since both open the same file from the application instance. Every write
 * commits right away.
 */
package com.dorvotra.powerapp.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import app.shell.ActivityProvider;
import app.download.MainApplication;

/**
 * Every method shares one preferences file, "PowerAppBS", opened in private mode (Context.MODE_PRIVATE).
 */
public class PowerStorage extends ActivityProvider {

	public SharedPreferences mPre = null;
	/**
	 * Single editor shared by every write method; each put, remove or clear is followed by its own
	 * commit.
	 */
	public SharedPreferences.Editor mEditor = null;
	
	@JavascriptInterface
	public void init( int activityId ) {
		
		if( mPre == null ) {

			mPre = MainApplication.getInstance().getSharedPreferences("PowerAppBS", Context.MODE_PRIVATE);
			mEditor = mPre.edit();
		}
	}

	public void init( Context ctx ) {

		if( mPre == null ) {

			mPre = MainApplication.getInstance().getSharedPreferences("PowerAppBS", Context.MODE_PRIVATE);
			mEditor = mPre.edit();
		}
	}

	@JavascriptInterface
	public void clear( int activityId) {
		
		init( activityId );
		mEditor.clear();
		mEditor.commit();
	}

	@JavascriptInterface
	public void setItem(int activityId , String key , String value) {

		init( activityId );
		mEditor.putString(key, value);
		mEditor.commit();
	}

	@JavascriptInterface
	public String getItem(int activityId , String key) {
		
		init( activityId );
		// Returns null when the key has never been set or was removed.
		return mPre.getString(key, null);
	}
	
	@JavascriptInterface
	public void removeItem(int activityId , String key) {
		
		init( activityId );
		mEditor.remove(key);
		mEditor.commit();
	}
	
	@JavascriptInterface
	public int getItemCount(int activityId) {
		
		init( activityId );
		// Counts every entry in the file, including booleans stored with setBoolItem.
		return mPre.getAll().size();
	}
	
	@JavascriptInterface
	public long getTotalSize(int activityId) {
		
		init( activityId );
		return -1;
	}	
	
	// Extern ------------------------------------------------------------
	
	public void setItemEx(Context ctx , String key , String value) {

		init( ctx );
		mEditor.putString(key, value);
		mEditor.commit();
	}
	
	public String getItemEx(Context ctx , String key) {
		
		init( ctx );
		return mPre.getString(key, null);
	}

	public void removeItemEx( Context ctx ,String key) {
		
		init( ctx );
		mEditor.remove(key);
		mEditor.commit();
	}

	public boolean getBoolItem(int activityId, String key) {

		init( activityId );
		// A key that has never been set reads as true.
		return mPre.getBoolean(key, true);
	}

	public void setBoolItem(int activityId, String key , Boolean bool) {

		init( activityId );
		// bool is unboxed for putBoolean, so a null value throws.
		mEditor.putBoolean(key, bool);
		mEditor.commit();
	}

	// Extern ------------------------------------------------------------
	public String getItem( Context ctx, String key )
	{
		init( ctx );
		return mPre.getString(key, null);
	}
}
