/*
 * Keeps the last search text, category, common-use data and list display level in static fields,
 * and stores them in one private shared preferences file. init must run before save or load, which
 * use the stored handle without a null check.
 */
package com.galvavex.app.mantra;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
	private static SharedPreferences gPreferences = null;
	
	public static String gLastSearchText = "";
	private static String TAG_LAST_SEARCH_TEXT = "TAG_LAST_SEARCH_TEXT";
	
	public static String gLastCategory = "";
	private static String TAG_LAST_CATEGORY = "TAG_LAST_CATEGORY";
	
	public static String gCommonUse = "";
	private static String TAG_COMMON_USE = "TAG_COMMON_USE";
	
	public static int gListItemType = 0;
	private static String TAG_LAST_LIST_ITEM_TYPE = "TAG_LAST_LIST_ITEM_TYPE";
	
	public static void init(Context context) {
    	// Later calls keep the first handle and ignore their context.
    	if(gPreferences == null) {
    		gPreferences = context.getSharedPreferences("", 
    				context.MODE_PRIVATE);
    	}
    }
	
	public static void save() {
		SharedPreferences.Editor edit = gPreferences.edit();
    	edit.putString(TAG_LAST_SEARCH_TEXT, gLastSearchText);
    	edit.putString(TAG_LAST_CATEGORY, gLastCategory);
    	edit.putString(TAG_COMMON_USE, gCommonUse);
    	edit.putInt(TAG_LAST_LIST_ITEM_TYPE, gListItemType);
    	// commit writes to storage before returning.
    	edit.commit();
	}
	
	public static void load(Context context) {
		gLastSearchText = gPreferences.getString(
	    		TAG_LAST_SEARCH_TEXT, "");
    	gCommonUse = gPreferences.getString(
	    		TAG_COMMON_USE, "");
		// A missing category falls back to the all-categories string, and a missing display level
		// falls back to TYPE_LINE3, the full view.
		gLastCategory = gPreferences.getString(
				TAG_LAST_CATEGORY, 
				context.getString(R.string.all_category));
		gListItemType = gPreferences.getInt(TAG_LAST_LIST_ITEM_TYPE,
				MantraListViewItem.TYPE_LINE3);
	}
}
