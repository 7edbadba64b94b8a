/*
 * One named SharedPreferences file. Every put is committed at once, so another thread reading the
 * same name right after sees the new value.
 */
package com.melnefen.newad.core.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

	private final SharedPreferences prefs;

	public PrefsStore(Context context, String name) {
		// MODE_PRIVATE keeps the file to this app. Stores built with the same name read and write
		// one shared file.
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void put(String key, int value) {
		// commit() writes synchronously and returns only after the write. That is what makes a new
		// value visible right away. Its boolean result is dropped here, as in the other put
		// methods.
		prefs.edit().putInt(key, value).commit();
	}

	public void put(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	public void put(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public void put(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public boolean contains(String key) {
		return prefs.contains(key);
	}

	/**
	 * Each getter returns defValue for an absent key. A key stored under another type makes
	 * SharedPreferences throw ClassCastException.
	 */
	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}
}
