/*
 * Reads and writes the episodes and serials tables of one SQLite file, opened read-write from the
 * app's data directory through a single instance that getInstance hands out. Query methods turn
 * rows into Episode or Serial objects or single ints, and the episode_isfavorite column holds the
 * rating. When no row matches, lookups return an empty list, 0, or an object left at its default
 * fields rather than null.
 */
package com.pelbero.flip;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelbero.Episode;
import com.pelbero.Serial;

import java.util.ArrayList;
import java.util.List;

public class DatabaseAccessor {

	public static DatabaseAccessor dBhandler = null;
	private SQLiteDatabase db;
	
	public DatabaseAccessor() {
		String dbPath = "/data/data/com.pelbero/";
		// Without a create flag the file must already exist, and openDatabase throws if it does
		// not.
		db = SQLiteDatabase.openDatabase(dbPath+"comics.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * Created on the first call and reused afterwards, so every caller shares one open database.
	 */
	public static DatabaseAccessor getInstance() {
		if (dBhandler == null) {
			dBhandler = new DatabaseAccessor();
		}
		return dBhandler;
	}

	/**
	 * Inserts one row per episode and stores its rating in episode_isfavorite; an empty list
	 * writes nothing.
	 */
	public void insertEpisodes(List<Episode> elist) {
		for (Episode e : elist) {
			ContentValues cv = new ContentValues();
			cv.put("episode_no", e.index);
			cv.put("episode_name", e.name);
			cv.put("episode_serial", e.serial);
			cv.put("episode_isfavorite", e.rating);
			db.insert("episodes", null, cv);
		}
	}
	
	public List<Episode> getJokesList(int serialNo) {
		List<Episode> episodes = new ArrayList<Episode>();
		
		String selectQuery = "SELECT * FROM episodes WHERE episode_serial =" + serialNo;
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst()) {
			do {
				Episode joke = new Episode();
				// Reading starts at column 1, so the row's first column is never mapped; each
				// episode built here also gets the image prefix d.
				joke.index = cursor.getInt(1);
				joke.name = cursor.getString(2);
				joke.serial = cursor.getString(3);
				joke.rating = cursor.getInt(4);
				joke.imagePrefix = "d";
				episodes.add(joke);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return episodes;
	}
	
	public List<Episode> getEpisodeListForRating(int rating) {
		List<Episode> episodes = new ArrayList<Episode>();
		
		String selectQuery = "SELECT * FROM episodes WHERE episode_isfavorite =" + rating;
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst()) {
			do {
				Episode joke = new Episode();
				joke.index = cursor.getInt(1);
				joke.name = cursor.getString(2);
				joke.serial = cursor.getString(3);
				joke.rating = cursor.getInt(4);
				joke.imagePrefix = "d";
				// Added twice: each entry is one flip page, and an episode has two.
				episodes.add(joke);
				episodes.add(joke);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return episodes;
	}
	

	public List<String> getAllJokesList() {
		List<String> names = new ArrayList<String>();
		String selectQuery = "SELECT episode_name FROM episodes";
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				names.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return names;
	}

	/**
	 * Returns the count stored on the serials row, not a count of episode rows, and 0 when the
	 * serial id has no row.
	 */
	public int getEpisodeCount(int serialNo) {
		int jokecount = 0;
		String selectQuery = "SELECT serial_episode_count FROM serials WHERE serial_id ="+ serialNo;
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			jokecount = cursor.getInt(0);
		}
		cursor.close();
		return jokecount;
	}

	public Serial getSerialAt(int serialNo) {
		Serial s = new Serial();
		String selectQuery = "SELECT * FROM serials WHERE serial_id =" + serialNo;
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		// Column 0 here is the serial id; with no match, s keeps its default fields.
		if (cursor.moveToFirst()) {
			s.index= cursor.getInt(0);
			s.name = cursor.getString(1);
			s.prefix = cursor.getString(2);
			s.episode_count = cursor.getInt(3);
		}
		cursor.close();
		return s;
	}

	public int getRatingsForEpisode(int serialNo, int episodeNo) {
		int rating = 0;
		
		String selectQuery = "SELECT episode_isfavorite FROM episodes WHERE episode_no = " + episodeNo + " AND episode_serial = "+ serialNo;
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			rating = cursor.getInt(0);
		}
		cursor.close();
		return rating;
	}

	public void updateRating(int serialNo, int episodeNo, float rating) {
		// The cast truncates toward zero, so a rating of 3.7 is stored as 3.
		int irating = (int) rating;
		
		String query = "UPDATE episodes SET episode_isfavorite = " + irating + " WHERE episode_no = "+episodeNo+" AND episode_serial = "+serialNo;
		db.execSQL(query);
	}
	

	public Episode getEpisodeByName(String epName) {
		String selectQuery = "SELECT episode_no,episode_serial FROM episodes WHERE  episode_name = ?";
		// The name is bound as a parameter, and only episode_no and episode_serial are filled,
		// taken from the first matching row.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(epName) });
		Episode e = new Episode();
		if (cursor.moveToFirst()) {
			e.index = cursor.getInt(0);
			e.serial = cursor.getString(1);
		}
		cursor.close();
		return e;
	}
}
