// Stand-in for GameCircle's client: the service comes up on the main looper with a local player and the asked-for feature clients.
package com.amazon.ags.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.player.PlayerClient;

import java.util.EnumSet;
import java.util.UUID;

public class AmazonGamesClient
{
	private static final String TAG = "GameCircle";
	// The device's GameCircle account, made on the first start of the service
	private static String playerId;
	private final PlayerClient playerClient;
	private final AchievementsClient achievementsClient;
	private final LeaderboardsClient leaderboardsClient;

	private AmazonGamesClient(EnumSet<AmazonGamesFeature> features)
	{
		playerClient = new PlayerClient(playerId);
		achievementsClient = features.contains(AmazonGamesFeature.Achievements) ? new AchievementsClient() : null;
		leaderboardsClient = features.contains(AmazonGamesFeature.Leaderboards) ? new LeaderboardsClient() : null;
	}

	public static void initialize(Activity activity, final AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features)
	{
		final EnumSet<AmazonGamesFeature> asked = EnumSet.copyOf(features);
		Log.i(TAG, "initialize " + asked);
		new Handler(Looper.getMainLooper()).post(() ->
		{
			if (asked.isEmpty())
			{
				Log.i(TAG, "service not ready: no features");
				callback.onServiceNotReady(AmazonGamesStatus.CANNOT_INITIALIZE);
				return;
			}
			if (playerId == null)
			{
				playerId = "amzn1.account." + UUID.randomUUID().toString().replace("-", "").toUpperCase();
			}
			Log.i(TAG, "service ready " + asked + " player " + playerId);
			callback.onServiceReady(new AmazonGamesClient(asked));
		});
	}

	/**
	 * release and shutdown only log in this stub, while GameCircle's own calls free the client's
	 * service resources.
	 */
	public static void release()
	{
		Log.i(TAG, "release");
	}

	public static void shutdown()
	{
		Log.i(TAG, "shutdown");
	}

	public PlayerClient getPlayerClient()
	{
		return playerClient;
	}

	public AchievementsClient getAchievementsClient()
	{
		return achievementsClient;
	}

	public LeaderboardsClient getLeaderboardsClient()
	{
		return leaderboardsClient;
	}
}
