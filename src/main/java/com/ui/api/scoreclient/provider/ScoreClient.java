package com.ui.api.scoreclient.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The contract of ScoreClientProvider: its authority, tables, columns and content URIs.
 */
public final class ScoreClient {

	/**
	 * Assigned by StandardScoreClientManager before ScoreClientProvider.initUriMatcher runs; the
	 * content URIs are built from its current value.
	 */
	public static String AUTHORITY;

	private ScoreClient() {
	}

	/**
	 * Local scores; a row's URI ends with its _ID.
	 */
	public static final class Scores implements BaseColumns {
		public static final String TABLE = "scores";
		public static final String MODE = "mode";
		public static final String SCORE = "score";
		public static final String USER_NAME = "user_name";

		public static Uri contentUri() {
			return Uri.parse("content://" + AUTHORITY + "/" + TABLE);
		}
	}

	/**
	 * Achievements; a row's URI ends with its NUMBER. STATUS 1 means achieved, and the list is
	 * ordered by SEQ.
	 */
	public static final class Achievements {
		public static final String TABLE = "achievements";
		public static final String NUMBER = "number";
		public static final String POINTS = "points";
		public static final String TITLE = "title";
		public static final String DESCRIPTION = "description";
		public static final String UNACHIEVED_ICON = "unachieved_icon";
		public static final String ACHIEVED_ICON = "achieved_icon";
		public static final String LOCKED_ICON = "locked_icon";
		public static final String HIDDEN = "hidden";
		public static final String STATUS = "status";
		public static final String SEQ = "seq";

		public static Uri contentUri() {
			return Uri.parse("content://" + AUTHORITY + "/" + TABLE);
		}
	}
}
