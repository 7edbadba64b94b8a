/*
 * The SDK's SQLite store: card ads, offer-wall slots and items as the server last gave them, and
 * one row for each offered app the user has downloaded. A download row's install column holds the
 * install state that AdUtils.checkInstallReward reads: 0 downloaded, not installed; 3 installed,
 * first reward unpaid; any other value the time of the last paid run.
 */
package com.melnefen.newad.core.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.melnefen.newad.core.model.AdDownload;
import com.melnefen.newad.core.model.AdInfo;
import com.melnefen.newad.core.model.AdSlot;
import com.melnefen.newad.core.model.AdTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdStore extends SQLiteOpenHelper {

	private static final String TAG_COLUMNS = "aid, slot, title, subtitle, description, icon, package, data, points, bonus";

	private static AdStore instance;

	private AdStore(Context context) {
		super(context.getApplicationContext(), "newad.db", null, 1);
	}

	private static synchronized SQLiteDatabase db(Context context) {
		if (instance == null) {
			instance = new AdStore(context);
		}
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE ads (id TEXT PRIMARY KEY, type INTEGER, image TEXT, url TEXT, deeplink TEXT)");
		db.execSQL("CREATE TABLE slots (aid INTEGER PRIMARY KEY, title TEXT, pos INTEGER)");
		db.execSQL("CREATE TABLE items (aid TEXT PRIMARY KEY, slot INTEGER, title TEXT, subtitle TEXT, description TEXT,"
				+ " icon TEXT, package TEXT, data TEXT, points INTEGER, bonus INTEGER)");
		db.execSQL("CREATE TABLE downloads (aid TEXT PRIMARY KEY, slot INTEGER, title TEXT, subtitle TEXT, description TEXT,"
				+ " icon TEXT, package TEXT, data TEXT, points INTEGER, bonus INTEGER, path TEXT, state INTEGER DEFAULT 0,"
				+ " pending INTEGER DEFAULT 0, progress INTEGER DEFAULT 0, size INTEGER DEFAULT 0,"
				+ " install INTEGER DEFAULT 0, runs INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Card ads of one type; an empty list when there are none.
	 */
	public static ArrayList<AdInfo> getAds(Context context, int type) {
		ArrayList<AdInfo> ads = new ArrayList<AdInfo>();
		Cursor c = db(context).rawQuery("SELECT id, type, image, url, deeplink FROM ads WHERE type = ?",
				new String[] { String.valueOf(type) });
		while (c.moveToNext()) {
			AdInfo ad = new AdInfo();
			ad.id = c.getString(0);
			ad.type = c.getInt(1);
			ad.imageUrl = c.getString(2);
			ad.url = c.getString(3);
			ad.deeplink = c.getString(4);
			ads.add(ad);
		}
		c.close();
		return ads;
	}

	public static void saveAds(Context context, List<AdInfo> ads) {
		SQLiteDatabase db = db(context);
		for (AdInfo ad : ads) {
			ContentValues values = new ContentValues();
			values.put("id", ad.id);
			values.put("type", ad.type);
			values.put("image", ad.imageUrl);
			values.put("url", ad.url);
			values.put("deeplink", ad.deeplink);
			db.insertWithOnConflict("ads", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	public static ArrayList<AdSlot> loadSlots(Context context) {
		ArrayList<AdSlot> slots = new ArrayList<AdSlot>();
		Cursor c = db(context).rawQuery("SELECT aid, title FROM slots ORDER BY pos", null);
		while (c.moveToNext()) {
			AdSlot slot = new AdSlot();
			slot.aid = c.getInt(0);
			slot.title = c.getString(1);
			slots.add(slot);
		}
		c.close();
		return slots;
	}

	/**
	 * The server's slot list replaces the stored one, in its order.
	 */
	public static void saveSlots(Context context, List<AdSlot> slots) {
		SQLiteDatabase db = db(context);
		db.beginTransaction();
		try {
			db.delete("slots", null, null);
			for (int i = 0; i < slots.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("aid", slots.get(i).aid);
				values.put("title", slots.get(i).title);
				values.put("pos", i);
				db.insert("slots", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public static ArrayList<AdTag> loadItems(Context context, int slotAid) {
		return readTags(db(context).rawQuery("SELECT " + TAG_COLUMNS + " FROM items WHERE slot = ?",
				new String[] { String.valueOf(slotAid) }));
	}

	public static void saveItems(Context context, List<AdTag> tags) {
		SQLiteDatabase db = db(context);
		db.beginTransaction();
		try {
			for (AdTag tag : tags) {
				db.insertWithOnConflict("items", null, tagValues(tag), SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * aid -> AdDownload for every download row.
	 */
	public static HashMap<String, AdDownload> loadDownloads(Context context) {
		HashMap<String, AdDownload> downloads = new HashMap<String, AdDownload>();
		Cursor c = db(context).rawQuery("SELECT " + TAG_COLUMNS
				+ ", path, state, pending, progress, size FROM downloads", null);
		while (c.moveToNext()) {
			AdDownload download = new AdDownload(readTag(c));
			download.filePath = c.getString(10);
			download.state = c.getInt(11);
			download.pending = c.getInt(12) != 0;
			download.progress = c.getLong(13);
			download.size = c.getLong(14);
			download.installed = download.size > 0 && download.progress >= download.size;
			downloads.put(download.aid, download);
		}
		c.close();
		return downloads;
	}

	/**
	 * A new download row for the tag; -1 when it can't be written.
	 */
	public static long insert(Context context, AdTag tag) {
		return db(context).insert("downloads", null, tagValues(tag));
	}

	/**
	 * Writes what the download service knows of a running download.
	 */
	public static void updateDownload(Context context, AdDownload download) {
		ContentValues values = new ContentValues();
		values.put("path", download.filePath);
		values.put("state", download.state);
		values.put("pending", download.pending ? 1 : 0);
		values.put("progress", download.progress);
		values.put("size", download.size);
		db(context).update("downloads", values, "aid = ?", new String[] { download.aid });
	}

	/**
	 * The tag of the download row of that package, or null.
	 */
	public static AdTag getTag(Context context, String packageName) {
		ArrayList<AdTag> tags = readTags(db(context).rawQuery("SELECT " + TAG_COLUMNS
				+ " FROM downloads WHERE package = ?", new String[] { packageName }));
		return tags.isEmpty() ? null : tags.get(0);
	}

	/**
	 * -1 when the package has no download row.
	 */
	public static long getInstallState(Context context, String packageName) {
		Cursor c = db(context).rawQuery("SELECT install FROM downloads WHERE package = ?",
				new String[] { packageName });
		long state = c.moveToFirst() ? c.getLong(0) : -1;
		c.close();
		return state;
	}

	/**
	 * The item now shows open; a row still at 0 becomes 3, so its first run is paid.
	 */
	public static void markInstalled(Context context, String packageName) {
		db(context).execSQL("UPDATE downloads SET state = ?, install = CASE install WHEN 0 THEN 3 ELSE install END"
				+ " WHERE package = ?", new Object[] { 2, packageName });
	}

	/**
	 * Counts a run and stamps its time; returns the number of rows changed.
	 */
	public static int updateRunCount(Context context, String packageName) {
		SQLiteStatement update = db(context).compileStatement(
				"UPDATE downloads SET runs = runs + 1, install = ? WHERE package = ?");
		update.bindLong(1, System.currentTimeMillis());
		update.bindString(2, packageName);
		int changed = update.executeUpdateDelete();
		update.close();
		return changed;
	}

	private static ContentValues tagValues(AdTag tag) {
		ContentValues values = new ContentValues();
		values.put("aid", tag.aid);
		values.put("slot", tag.slotId);
		values.put("title", tag.title);
		values.put("subtitle", tag.subtitle);
		values.put("description", tag.description);
		values.put("icon", tag.iconUrl);
		values.put("package", tag.packageName);
		values.put("data", tag.data);
		values.put("points", tag.points);
		values.put("bonus", tag.bonusPoints);
		return values;
	}

	private static ArrayList<AdTag> readTags(Cursor c) {
		ArrayList<AdTag> tags = new ArrayList<AdTag>();
		while (c.moveToNext()) {
			tags.add(readTag(c));
		}
		c.close();
		return tags;
	}

	/**
	 * Reads the TAG_COLUMNS at the start of the cursor's row.
	 */
	private static AdTag readTag(Cursor c) {
		AdTag tag = new AdTag();
		tag.aid = c.getString(0);
		tag.slotId = c.getInt(1);
		tag.title = c.getString(2);
		tag.subtitle = c.getString(3);
		tag.description = c.getString(4);
		tag.iconUrl = c.getString(5);
		tag.packageName = c.getString(6);
		tag.data = c.getString(7);
		tag.points = c.getInt(8);
		tag.bonusPoints = c.getInt(9);
		return tag;
	}
}
