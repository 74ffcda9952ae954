/*
 * Reads and writes app settings in one private SharedPreferences file named com.zytx.homarket.
 * Each method opens the file afresh, and writers commit synchronously, so the value is on disk
 * when they return. Only saveMarketConfig, saveScreenshotStart and setHelpFlag pass commit's
 * success result back. Fixed keys such as bgcode, bgurl, lastappupdatetime, HelpLead and
 * add_shortcut share the file with caller-supplied keys, so a caller key equal to a fixed key
 * overwrites it.
 */
package com.melsanix.main.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class Preference {

	public static void saveBGCode(Context context, int code){
		SharedPreferences settings = context.getSharedPreferences("com.zytx.homarket", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("bgcode", code);
		editor.commit();
	}
	
	/**
	 * Returns 0 when no background code has been saved.
	 */
	public static int getBGCode(Context context){
		return context.getSharedPreferences(
				"com.zytx.homarket", context.MODE_PRIVATE).
				getInt("bgcode", 0);
	}
	
	/**
	 * 
	 * @description 保存用户设置
	 * @return
	 */
	public static boolean saveMarketConfig(Context context,
			Map<String, String> config) {
		boolean res = false;

		// Returns false without touching the file when context or config is null or the map is
		// empty. Otherwise all entries go into one edit, so they are committed together.
		if (context != null && config != null && !config.isEmpty()) {

			SharedPreferences sharedPreference = context
					.getSharedPreferences(
							"com.zytx.homarket",
							context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreference.edit();

			for (Map.Entry<String, String> entry : config.entrySet()) {
				editor.putString(entry.getKey(), entry.getValue());
			}

			res = editor.commit();

		}

		return res;
	}

	/**
	 * 
	 * @description 读取用户设置项
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getMarketConfig(Context context, String key) {

		String res = null;

		// A null, empty or whitespace-only key such as "  " yields null, as does a key that was
		// never saved.
		if (context != null && key != null && !key.trim().equals("")) {
			SharedPreferences sharedPreference = context
					.getSharedPreferences(
							"com.zytx.homarket",
							context.MODE_PRIVATE);
			
			res = sharedPreference.getString(key, null);

		}

		return res;

	}

	///////////////////圖片有關
	public static void saveBGURL(Context context, String code){
		SharedPreferences settings = context.getSharedPreferences("com.zytx.homarket", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("bgurl", code);
		editor.commit();
	}
	
	/**
	 * Returns null until saveBGURL has stored a value.
	 */
	public static String getBGURL(Context context){
		return context.getSharedPreferences(
				"com.zytx.homarket", context.MODE_PRIVATE).
				getString("bgurl", null);
	}
	
	/**
	 * Stores the int under the caller's name as the key and returns commit's result.
	 */
	public static boolean saveScreenshotStart(Context context, int b, String name){
		SharedPreferences   settings = context.getSharedPreferences("com.zytx.homarket", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(name, b);
		return editor.commit();
	}
	public static void neverPromptAddShortcut(Context context) {
		SharedPreferences   settings = context.getSharedPreferences("com.zytx.homarket", context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = settings.edit();
		 editor.putBoolean("add_shortcut", false);
		 editor.commit();
	 }
	
	public static void saveAppUpdateTime(Context context, long time){
		SharedPreferences monitorstate = context.
				getSharedPreferences("com.zytx.homarket", 
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = monitorstate.edit();
		editor.putLong("lastappupdatetime", time);
		editor.commit();
	}
	
	/**
	 * -1 means no update time was saved, which distinguishes it from a stored timestamp.
	 */
	public static long getAppUpdateTime(Context context){
		return context.getSharedPreferences("com.zytx.homarket", 
				context.MODE_PRIVATE).getLong("lastappupdatetime", -1);
		
	}
	
	/**
	 * 
	 * @description 保存用户行为相关信息
	 * @param context
	 * @param time
	 * @param key
	 */
	public static void saveUserActionTime(Context context, 
				String key, String time){
		// The time is stored as a String under the caller's key; getUserActionTime returns null
		// for a key that was never saved.
		SharedPreferences monitorstate = context.
				getSharedPreferences("com.zytx.homarket", 
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = monitorstate.edit();
		editor.putString(key, time);
		editor.commit();
	}
	
	/**
	 * 
	 * @description 获取用户行为相关信息
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getUserActionTime(Context context, String key){
		return context.getSharedPreferences("com.zytx.homarket", 
		   context.MODE_PRIVATE).getString(key, null);	
	}
	
	/**
	 * 
	 * @description 保存用户行为开始时间
	 * @param context
	 * @param key
	 * @param times
	 */
	public static void saveUserActionStartTimes(Context context, String key,
				int times){
		// Stores an int under the caller's key; getUserActionStartTimes reads it back with a
		// default of 0.
		SharedPreferences monitorstate = context.
				getSharedPreferences("com.zytx.homarket", 
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = monitorstate.edit();
		editor.putInt(key, times);
		editor.commit();
	}
	
	
	/**
	 * 
	 * @description 获取用户行为开始时间
	 * @param context
	 * @param key
	 * @return
	 */
	public static int getUserActionStartTimes(Context context, String key){
		SharedPreferences monitorstate = context.getSharedPreferences(
				"com.zytx.homarket", 
			   context.MODE_PRIVATE);
		return monitorstate.getInt(key, 0);	
	}
	
	/**
	 * 
	 * @description 获取是否显示新手引导页面
	 * @param context
	 * @return
	 */
	public static boolean getHelpFlag(Context context){
		SharedPreferences monitorstate = context.
				getSharedPreferences("com.zytx.homarket",
						context.MODE_PRIVATE);
		// Stays false until setHelpFlag has run, so the guide is shown on first use.
		return monitorstate.getBoolean("HelpLead", false);
	}
	
	/**
	 * 
	 * @description 设置新手引导页面为已显示过,以后不再显示
	 * @param context
	 * @return
	 */
	public static boolean setHelpFlag(Context context){
		SharedPreferences monitorstate = context.
				getSharedPreferences(
				"com.zytx.homarket", 
				context.MODE_PRIVATE);
		// Once this commits true, getHelpFlag keeps returning true, because no method here writes
		// it back to false.
		SharedPreferences.Editor set = monitorstate.edit();
		set.putBoolean("HelpLead", true);
		return set.commit();
	}
}
