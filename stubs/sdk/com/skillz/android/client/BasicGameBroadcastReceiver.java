// Stand-in for the Skillz SDK's game launch receiver: only the names of the launch intent's extras.
package com.skillz.android.client;

public final class BasicGameBroadcastReceiver
{
	// Boolean extra: the game was launched to play a Skillz tournament
	public static final String START_GAME = "com.skillz.android.client.START_GAME";
	// Serializable HashMap<String,String> extra: the tournament's game rules
	public static final String GAME_RULES = "com.skillz.android.client.GAME_RULES";
}
