// Stand-in for the Skillz SDK (loaded by reflection): logs what the game reports; getRandom is seeded from the rules of the
// tournament that launched the newest activity.
package com.skillz.android.client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public final class Skillz
{
	private static final String TAG = "Skillz";
	private static Activity activity;
	private static Application application;
	private static Map<?, ?> rules;
	private static Random random;

	private static void log(Context context, String text)
	{
		if (context instanceof Activity)
		{
			activity = (Activity) context;
		}
		Log.i(TAG, text);
	}

	public static void init(Activity act)
	{
		// The lobby launches a tournament into the running app as a new activity; follow the newest one
		if (act.getApplication() != application)
		{
			application = act.getApplication();
			application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
			{
				public void onActivityCreated(Activity created, Bundle state) { activity = created; }
				public void onActivityStarted(Activity a) {}
				public void onActivityResumed(Activity a) {}
				public void onActivityPaused(Activity a) {}
				public void onActivityStopped(Activity a) {}
				public void onActivitySaveInstanceState(Activity a, Bundle state) {}
				public void onActivityDestroyed(Activity a) {}
			});
		}
		log(act, "init " + act.getClass().getName());
	}

	public static void reportFinalScore(Context context, HashMap<?, ?> metrics)
	{
		// Only logs here, unlike the Skillz SDK, which submits the final score to Skillz.
		log(context, "reportFinalScore " + metrics);
	}

	public static void reportStats(Context context, int score, HashMap<?, ?> metrics)
	{
		log(context, "reportStats " + score + " " + metrics);
	}

	public static void abortGame(Activity act, boolean returnToSkillz)
	{
		log(act, "abortGame " + returnToSkillz);
	}

	public static void startSkillzActivity(Context context)
	{
		// Only logs here, where the Skillz SDK opens its own lobby activity.
		log(context, "startSkillzActivity");
	}

	public static void onPause(Activity act)
	{
		log(act, "onPause");
	}

	public static void onResume(Activity act)
	{
		log(act, "onResume");
	}

	public static Boolean isGCMRegistered(Context context)
	{
		boolean registered = context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean("gcm", false);
		log(context, "isGCMRegistered " + registered);
		return registered;
	}

	public static void setRegisteredGCM(Context context)
	{
		context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putBoolean("gcm", true).apply();
		log(context, "setRegisteredGCM");
	}

	// The tournament is the one the activity was launched for; a new set of rules starts a new sequence
	public static Random getRandom()
	{
		Intent intent = (activity != null) ? activity.getIntent() : null;
		if ( (intent == null) || (intent.getBooleanExtra(BasicGameBroadcastReceiver.START_GAME, false) == false) )
		{
			return null;
		}
		Serializable tournament = intent.getSerializableExtra(BasicGameBroadcastReceiver.GAME_RULES);
		if ( (tournament instanceof Map) == false )
		{
			return null;
		}
		if (tournament.equals(rules) == false)
		{
			rules = (Map<?, ?>) tournament;
			long seed = new TreeMap<Object, Object>(rules).toString().hashCode();
			random = new Random(seed);
			Log.i(TAG, "getRandom seed " + seed + " for " + rules);
		}
		return random;
	}
}
