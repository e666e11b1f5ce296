/*
 * Serves two SQLite tables, local scores and achievements, through content URIs under
 * ScoreClient.AUTHORITY. initUriMatcher must run once AUTHORITY is set and before any other call,
 * because each method first turns its URI into a match code with match. That code indexes TABLES
 * for the table and KEYS for the key column. For an item URI, where and whereArgs add "key = ?"
 * with the URI's last segment to the caller's selection, so query, update and delete act on that
 * one row. insert uses only the table and returns the URI it was given with the new row id
 * appended.
 */
package com.ui.api.scoreclient;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.ui.api.scoreclient.provider.ScoreClient;
import com.ui.api.scoreclient.provider.ScoreClient.Achievements;
import com.ui.api.scoreclient.provider.ScoreClient.Scores;

/**
 * Keeps the local scores and the achievements in SQLite, under ScoreClient.AUTHORITY.
 */
public class ScoreClientProvider extends ContentProvider {

	/**
	 * These codes index TABLES and KEYS, whose slot 0 is unused, so they must stay 1 to 4 in this
	 * order.
	 */
	private static final int SCORES = 1;
	private static final int SCORE_ID = 2;
	private static final int ACHIEVEMENTS = 3;
	private static final int ACHIEVEMENT_ID = 4;
	/** Per match code: the table, and the key column that an item URI ends with. */
	private static final String[] TABLES = { null, Scores.TABLE, Scores.TABLE,
			Achievements.TABLE, Achievements.TABLE };
	/**
	 * A null key marks a directory URI, and where, whereArgs and getType all test for it.
	 * Achievement rows are keyed by NUMBER, not _ID, so an achievement's item URI carries its
	 * number.
	 */
	private static final String[] KEYS = { null, null, Scores._ID, null,
			Achievements.NUMBER };

	/**
	 * Static, so it is shared by every instance and reflects AUTHORITY only as it was at the last
	 * initUriMatcher call.
	 */
	private static UriMatcher uriMatcher;

	/**
	 * Builds the matcher from the current ScoreClient.AUTHORITY.
	 */
	public static void initUriMatcher() {
		// "#" matches one numeric path segment, so "scores/12" gives SCORE_ID while "scores/abc"
		// gives NO_MATCH.
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(ScoreClient.AUTHORITY, Scores.TABLE, SCORES);
		matcher.addURI(ScoreClient.AUTHORITY, Scores.TABLE + "/#", SCORE_ID);
		matcher.addURI(ScoreClient.AUTHORITY, Achievements.TABLE, ACHIEVEMENTS);
		matcher.addURI(ScoreClient.AUTHORITY, Achievements.TABLE + "/#", ACHIEVEMENT_ID);
		uriMatcher = matcher;
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// The helper opens nothing yet; the database file is created on the first
		// getReadableDatabase or getWritableDatabase call, which runs onCreate below.
		helper = new SQLiteOpenHelper(getContext(), "scoreclient.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// AUTOINCREMENT keeps ids rising and never reuses them, so ScoresController can
				// order equal scores by _ID to rank the older one first.
				db.execSQL("CREATE TABLE " + Scores.TABLE + " (" + Scores._ID
						+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + Scores.MODE + " INTEGER, "
						+ Scores.SCORE + " REAL, " + Scores.USER_NAME + " TEXT)");
				// NUMBER is the primary key and is supplied by the caller, so inserting a taken
				// number fails. HIDDEN and STATUS default to 0: not hidden and not achieved.
				db.execSQL("CREATE TABLE " + Achievements.TABLE + " ("
						+ Achievements.NUMBER + " INTEGER PRIMARY KEY, "
						+ Achievements.POINTS + " INTEGER, " + Achievements.TITLE + " TEXT, "
						+ Achievements.DESCRIPTION + " TEXT, " + Achievements.UNACHIEVED_ICON
						+ " TEXT, " + Achievements.ACHIEVED_ICON + " TEXT, "
						+ Achievements.LOCKED_ICON + " TEXT, " + Achievements.HIDDEN
						+ " INTEGER DEFAULT 0, " + Achievements.STATUS + " INTEGER DEFAULT 0, "
						+ Achievements.SEQ + " INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/**
	 * Rejects any URI the matcher does not know, so the array lookups below never see NO_MATCH
	 * (-1).
	 */
	private static int match(Uri uri) {
		int code = uriMatcher.match(uri);
		if (code == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return code;
	}

	/** The selection, narrowed to the row of an item URI. */
	private static String where(int code, String selection) {
		// Example: ACHIEVEMENT_ID with selection "status = ?" becomes "(status = ?) AND (number =
		// ?)". A null or empty selection becomes just "number = ?".
		return KEYS[code] == null ? selection : DatabaseUtils.concatenateWhere(
				selection, KEYS[code] + " = ?");
	}

	private static String[] whereArgs(Uri uri, int code, String[] selectionArgs) {
		// The URI's last segment goes after the caller's arguments, matching the "?" that where
		// added last. For example, ".../achievements/3" with args {"1"} gives {"1", "3"}.
		return KEYS[code] == null ? selectionArgs : DatabaseUtils.appendSelectionArgs(
				selectionArgs, new String[] { uri.getLastPathSegment() });
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int code = match(uri);
		return helper.getReadableDatabase().query(TABLES[code], projection,
				where(code, selection), whereArgs(uri, code, selectionArgs), null, null,
				sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int code = match(uri);
		// insertOrThrow raises an SQLException on a constraint failure, such as a duplicate
		// achievement NUMBER, instead of returning -1.
		long id = helper.getWritableDatabase().insertOrThrow(TABLES[code], null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int code = match(uri);
		return helper.getWritableDatabase().update(TABLES[code], values,
				where(code, selection), whereArgs(uri, code, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int code = match(uri);
		return helper.getWritableDatabase().delete(TABLES[code],
				where(code, selection), whereArgs(uri, code, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		int code = match(uri);
		// Example: ".../scores" gives vnd.android.cursor.dir/vnd.scoreclient.scores, and
		// ".../achievements/4" gives vnd.android.cursor.item/vnd.scoreclient.achievements.
		return (KEYS[code] == null ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/")
				+ "vnd.scoreclient." + TABLES[code];
	}
}
