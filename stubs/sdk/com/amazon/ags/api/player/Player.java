// Stand-in for a GameCircle player: just its id.
package com.amazon.ags.api.player;

public class Player
{
	private final String playerId;

	public Player(String playerId)
	{
		this.playerId = playerId;
	}

	public String getPlayerId()
	{
		return playerId;
	}
}
