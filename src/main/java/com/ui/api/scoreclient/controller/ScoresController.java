package com.ui.api.scoreclient.controller;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ui.api.scoreclient.R;
import com.ui.api.scoreclient.model.Mode;
import com.ui.api.scoreclient.model.Score;
import com.ui.api.scoreclient.provider.ScoreClient.Scores;
import com.ui.api.scoreclient.ui.ScoreClientManagerSingleton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Local score lists per mode, kept through ScoreClientProvider, and the global boards of the game's
 * score server (base URL: the string resource score_server_url), spoken to in plain text over
 * HTTP. A server answer is a line "offset total", a line with the player's best score or "-",
 * then one line per score of the page; a score line is "rank TAB score TAB name".
 */
public class ScoresController {

	/** Sort order where a higher score is better: the default. */
	public static final int SORT_ORDER_HIGHER_IS_BETTER = 0;
	/** Sort order where a lower score is better, such as a time. */
	public static final int SORT_ORDER_LOWER_IS_BETTER = 1;

	/** Return codes of submitScore and queryScore, as HighScoresActivity's handler reads them. */
	public static final int RESULT_DONE = 0;
	public static final int RESULT_SUBMIT_FAILED = 1;
	public static final int RESULT_QUERY_FAILED = 3;

	private static final int TIMEOUT_MILLIS = 10000;

	private final Context context;
	private final ContentResolver resolver;
	private List<Mode> modes = new ArrayList<Mode>();
	private int scoreType = 0;
	private int scoreSortOrder = SORT_ORDER_HIGHER_IS_BETTER;
	private int localScoreListSize = 10;

	private List<Score> globalScores = new ArrayList<Score>();
	private int globalScoreOffset = 0;
	private int globalScoresCount = 0;
	private Score myGlobalScore = null;

	public ScoresController(Context context) {
		this.context = context;
		this.resolver = context.getContentResolver();
	}

	public void setModes(String[] titles) {
		List<Mode> list = new ArrayList<Mode>();
		for (String title : titles) {
			list.add(new Mode(title));
		}
		modes = list;
	}

	public List<Mode> getModes() {
		return modes;
	}

	/** 1 shows scores as doubles, any other type as ints. */
	public void setScoreType(int type) {
		scoreType = type;
	}

	public int getScoreType() {
		return scoreType;
	}

	public void setScoreSortOrder(int scoreSortOrder) {
		this.scoreSortOrder = scoreSortOrder;
	}

	public void setLocalScoreListSize(int size) {
		localScoreListSize = size;
	}

	private Cursor queryLocal(int mode) {
		return resolver.query(Scores.contentUri(), new String[] { Scores._ID, Scores.SCORE,
				Scores.USER_NAME }, Scores.MODE + " = ?", new String[] { String.valueOf(mode) },
				Scores.SCORE + (scoreSortOrder == SORT_ORDER_LOWER_IS_BETTER ? " ASC" : " DESC")
						+ ", " + Scores._ID + " ASC");
	}

	/**
	 * Saves the score in its mode's list and cuts the list to its size; an equal score ranks below
	 * the older one. Returns the saved row's id, or -1 when the score did not make the list.
	 */
	public int saveScore(Score score) {
		ContentValues values = new ContentValues();
		values.put(Scores.MODE, score.getMode());
		values.put(Scores.SCORE, score.getScore());
		values.put(Scores.USER_NAME, score.getUserName());
		int id = (int) ContentUris.parseId(resolver.insert(Scores.contentUri(), values));
		List<Long> cut = new ArrayList<Long>();
		Cursor c = queryLocal(score.getMode());
		try {
			while (c.moveToPosition(localScoreListSize + cut.size())) {
				cut.add(c.getLong(0));
			}
		} finally {
			c.close();
		}
		for (long rowId : cut) {
			resolver.delete(ContentUris.withAppendedId(Scores.contentUri(), rowId), null, null);
		}
		return cut.contains((long) id) ? -1 : id;
	}

	/** The mode's local list, best first, ranked 1..n. */
	public List<Score> getScores(int mode) {
		List<Score> scores = new ArrayList<Score>();
		Cursor c = queryLocal(mode);
		try {
			while (scores.size() < localScoreListSize && c.moveToNext()) {
				Score score = new Score(c.getDouble(1), mode);
				score.setUserName(c.getString(2));
				score.setRank(scores.size() + 1);
				scores.add(score);
			}
		} finally {
			c.close();
		}
		return scores;
	}

	/** The mode's best local score, or null when it has none. */
	public Double getBestScoreValue(int mode) {
		Cursor c = queryLocal(mode);
		try {
			return c.moveToFirst() ? c.getDouble(1) : null;
		} finally {
			c.close();
		}
	}

	/** Renames the score whose id saveScore returned. */
	public void updateScoreUser(int id, String userName) {
		ContentValues values = new ContentValues();
		values.put(Scores.USER_NAME, userName);
		resolver.update(ContentUris.withAppendedId(Scores.contentUri(), id), values, null, null);
	}

	/**
	 * Sends the score to the server and holds the page of count scores that contains it. Selection
	 * 0 is today's board, 1 the all-time board.
	 */
	public int submitScore(Score score, int count, int selection) {
		return fetch("submit", score.getMode(), "&score=" + score.getScore() + "&count=" + count
				+ "&selection=" + selection, score.getUserName(), RESULT_SUBMIT_FAILED);
	}

	/**
	 * Holds the page of count scores at offset, or with showme the page holding the player's best.
	 */
	public int queryScore(int mode, int offset, int count, boolean showme, int selection) {
		return fetch("query", mode, "&offset=" + offset + "&count=" + count + "&showme="
				+ (showme ? 1 : 0) + "&selection=" + selection,
				ScoreClientManagerSingleton.get().getLocalUserName(), RESULT_QUERY_FAILED);
	}

	private int fetch(String path, int mode, String params, String userName, int failure) {
		try {
			URL url = new URL(context.getString(R.string.score_server_url) + "/" + path + "?mode="
					+ mode + params + "&order=" + scoreSortOrder + "&name="
					+ URLEncoder.encode(userName, "UTF-8"));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return failure;
				}
				BufferedReader in = new BufferedReader(new InputStreamReader(
						connection.getInputStream(), "UTF-8"));
				String[] head = in.readLine().split(" ");
				Score mine = parseScore(in.readLine(), mode);
				List<Score> page = new ArrayList<Score>();
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					page.add(parseScore(line, mode));
				}
				globalScoreOffset = Integer.parseInt(head[0]);
				globalScoresCount = Integer.parseInt(head[1]);
				myGlobalScore = mine;
				globalScores = page;
				return RESULT_DONE;
			} finally {
				connection.disconnect();
			}
		} catch (IOException | RuntimeException e) {
			return failure;
		}
	}

	private static Score parseScore(String line, int mode) {
		if (line.equals("-")) {
			return null;
		}
		String[] fields = line.split("\t", 3);
		Score score = new Score(Double.parseDouble(fields[1]), mode);
		score.setRank(Integer.parseInt(fields[0]));
		score.setUserName(fields[2]);
		return score;
	}

	public List<Score> getGlobalScores() {
		return globalScores;
	}

	public int getGlobalScoreOffset() {
		return globalScoreOffset;
	}

	public int getGlobalScoresCount() {
		return globalScoresCount;
	}

	public Score getMyGlobalScore() {
		return myGlobalScore;
	}
}
