// Stand-in for a Google Play Games player: just its id.
package com.google.android.gms.games;

public class Player
{
	private final String playerId;

	Player(String playerId)
	{
		this.playerId = playerId;
	}

	public String getPlayerId()
	{
		return playerId;
	}
}
