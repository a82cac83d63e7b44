// Stand-in for GameCircle's player client: the player the service signed in.
package com.amazon.ags.api.player;

import android.util.Log;

import com.amazon.ags.api.AGResponseHandle;

public class PlayerClient
{
	private final String playerId;

	public PlayerClient(String playerId)
	{
		this.playerId = playerId;
	}

	public boolean isSignedIn()
	{
		return playerId != null;
	}

	// The stand-in never changes sign-in state, so the listener is never called
	public void setSignedInListener(AGSignedInListener listener)
	{
	}

	public AGResponseHandle<RequestPlayerResponse> getLocalPlayer(Object... userData)
	{
		Log.i("GameCircle", "getLocalPlayer " + playerId);
		return new AGResponseHandle<RequestPlayerResponse>(new RequestPlayerResponse((playerId != null) ? new Player(playerId) : null));
	}
}
