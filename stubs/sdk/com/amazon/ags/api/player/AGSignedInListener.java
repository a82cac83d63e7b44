// Stand-in for GameCircle's sign-in state listener.
package com.amazon.ags.api.player;

public interface AGSignedInListener
{
	void onSignedInStateChange(boolean signedIn);
}
