// Stand-in for GameCircle's local player answer: an error when there is no player.
package com.amazon.ags.api.player;

public class RequestPlayerResponse
{
	private final Player player;

	public RequestPlayerResponse(Player player)
	{
		this.player = player;
	}

	public boolean isError()
	{
		return player == null;
	}

	public Player getPlayer()
	{
		return player;
	}
}
