// Stand-in for Play services' API client: a local connection that carries the signed-in player id.
package com.google.android.gms.common.api;

public class GoogleApiClient
{
	private String playerId;

	public void connect(String playerId)
	{
		this.playerId = playerId;
	}

	public void disconnect()
	{
		playerId = null;
	}

	public boolean isConnected()
	{
		return playerId != null;
	}

	public String getPlayerId()
	{
		return playerId;
	}
}
