// Stand-in for GameCircle's service readiness callback.
package com.amazon.ags.api;

public interface AmazonGamesCallback
{
	void onServiceReady(AmazonGamesClient client);
	void onServiceNotReady(AmazonGamesStatus status);
}
