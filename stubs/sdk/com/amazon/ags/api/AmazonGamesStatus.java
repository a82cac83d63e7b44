// Stand-in for GameCircle's service status.
package com.amazon.ags.api;

public enum AmazonGamesStatus
{
	CANNOT_INITIALIZE
}
