/*
 * Reads the SDK's shipped defaults (assets/resource/defaults.json) and writes them into a
 * PrefsStore with the types their readers use. The server's config answer has the same form.
 */
package com.melnefen.newad.core.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

public class Initializer {

	private final Context context;
	private JSONObject defaults;

	public Initializer(Context context) {
		this.context = context;
	}

	public void load() throws IOException, JSONException {
		InputStream in = context.getAssets().open("resource/defaults.json");
		try {
			defaults = new JSONObject(CoreUtils.readText(in));
		} finally {
			in.close();
		}
	}

	/**
	 * A key the store already holds, such as a server address set before the first start, is
	 * kept.
	 */
	public void applyTo(PrefsStore prefs) throws JSONException {
		apply(defaults, prefs, false);
	}

	/**
	 * pref_key_showcointime is read as a long, text stays text, and every other value is an int.
	 */
	static void apply(JSONObject values, PrefsStore prefs, boolean overwrite)
			throws JSONException {
		Iterator<String> keys = values.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (!overwrite && prefs.contains(key)) {
				continue;
			}
			Object value = values.get(key);
			if ("pref_key_showcointime".equals(key)) {
				prefs.put(key, values.getLong(key));
			} else if (value instanceof String) {
				prefs.put(key, (String) value);
			} else {
				prefs.put(key, values.getInt(key));
			}
		}
	}
}
