// Stand-in for Google Play Games' API entry points: logs achievements and scores, builds the screens' intents.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games
{
	private static final String TAG = "GooglePlayGames";

	public static final AchievementsApi Achievements = new AchievementsApi();
	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
	public static final PlayersApi Players = new PlayersApi();

	// Like the real client, every call needs a connected client
	static String player(GoogleApiClient client)
	{
		if ( (client == null) || (client.isConnected() == false) )
		{
			throw new IllegalStateException("GoogleApiClient is not connected");
		}
		return client.getPlayerId();
	}

	static Intent screen(GoogleApiClient client, String action)
	{
		Log.i(TAG, "show " + action + " for " + player(client));
		return new Intent("com.google.android.gms.games." + action);
	}

	public static class AchievementsApi
	{
		public void setSteps(GoogleApiClient client, String id, int steps)
		{
			player(client);
			Log.i(TAG, "setSteps " + id + " " + steps);
		}

		public void unlock(GoogleApiClient client, String id)
		{
			player(client);
			Log.i(TAG, "unlock " + id);
		}

		public Intent getAchievementsIntent(GoogleApiClient client)
		{
			return screen(client, "SHOW_ACHIEVEMENTS");
		}
	}

	public static class LeaderboardsApi
	{
		public void submitScore(GoogleApiClient client, String id, long score)
		{
			player(client);
			Log.i(TAG, "submitScore " + id + " " + score);
		}

		public Intent getAllLeaderboardsIntent(GoogleApiClient client)
		{
			return screen(client, "SHOW_LEADERBOARDS");
		}
	}

	public static class PlayersApi
	{
		public Player getCurrentPlayer(GoogleApiClient client)
		{
			return new Player(player(client));
		}
	}
}
