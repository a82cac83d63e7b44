// Stand-in for GameCircle's leaderboards client: keeps each leaderboard's best score this service run, and the overlay lists them.
package com.amazon.ags.api.leaderboards;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class LeaderboardsClient
{
	private final Map<String, Long> best = new TreeMap<String, Long>();

	public void submitScore(String id, long score)
	{
		Log.i("GameCircle", "submitScore " + id + " " + score);
		best.put(id, Math.max(score, best.containsKey(id) ? best.get(id) : Long.MIN_VALUE));
	}

	public void showLeaderboardsOverlay()
	{
		Log.i("GameCircle", "showLeaderboardsOverlay " + best);
	}
}
