// Stand-in for GameCircle's feature list.
package com.amazon.ags.api;

public enum AmazonGamesFeature
{
	Achievements, Leaderboards, Whispersync
}
