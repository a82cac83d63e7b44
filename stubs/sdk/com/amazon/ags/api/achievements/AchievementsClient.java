// Stand-in for GameCircle's achievements client: keeps each achievement's best progress this service run, and the overlay lists it.
package com.amazon.ags.api.achievements;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class AchievementsClient
{
	private final Map<String, Float> progress = new TreeMap<String, Float>();

	public void updateProgress(String id, float percent)
	{
		Log.i("GameCircle", "updateProgress " + id + " " + percent);
		progress.put(id, Math.max(percent, progress.containsKey(id) ? progress.get(id) : 0f));
	}

	public void showAchievementsOverlay()
	{
		Log.i("GameCircle", "showAchievementsOverlay " + progress);
	}
}
