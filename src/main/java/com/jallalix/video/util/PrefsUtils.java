/*
 * Typed get and put helpers for string, boolean and int values in the "share_date" preferences
 * file, opened with MODE_MULTI_PROCESS on each call. Every method ignores a null context: puts
 * then do nothing and gets return defVal.
 */
package com.jallalix.video.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {
	
	public static void putString(Context context, String key, String value)
	{
		if(context != null)
		{
			// Each call looks the file up again; MODE_MULTI_PROCESS asks the platform to reload it
			// if another process may have changed it.
			SharedPreferences preferences = context.getSharedPreferences("share_date", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key, value);
			// commit blocks until the write is done, so the value is stored when the method
			// returns.
			editor.commit();
		}
	}
	
	public static String getString(Context context, String key, String defVal)
	{
		if(context != null)
		{
			SharedPreferences p = context.getSharedPreferences("share_date", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
			// defVal comes back when the key is absent; a value of another type stored under the
			// key makes the getter throw ClassCastException.
			return p.getString(key, defVal);
		}
		return defVal;
	}
	
	public static boolean getBoolean(Context context,String key,boolean defVal){
		if (context != null) {
			SharedPreferences p = context.getSharedPreferences("share_date", Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
			return p.getBoolean(key, defVal);
		}
		return defVal;
	}
	
	public static void putBoolean(Context context,String key, boolean value){
		if (context != null) {
			SharedPreferences p = context.getSharedPreferences("share_date", Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor=p.edit();
			editor.putBoolean(key, value);
			editor.commit();
		}
	}
	
	public static int getInt(Context context,String key,int defVal){
		if (context != null) {
			SharedPreferences p = context.getSharedPreferences("share_date", Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
			return p.getInt(key, defVal);
		}
		return defVal;
	}
	
	public static void putInt(Context context,String key, int value){
		if (context != null) {
			SharedPreferences p = context.getSharedPreferences("share_date", Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor=p.edit();
			editor.putInt(key, value);
			editor.commit();
		}
	}
}
