// Stand-in for BaseGameUtils' GameHelper: signs in locally with a generated player id, remembered in the app's preferences until signOut.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.UUID;

public class GameHelper
{
	public interface GameHelperListener
	{
		void onSignInFailed();
		void onSignInSucceeded();
	}

	private static final String TAG = "GooglePlayGames";
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Activity activity;
	private final GoogleApiClient client = new GoogleApiClient();
	private GameHelperListener listener;
	private boolean debug;

	public GameHelper(Activity activity, int clients)
	{
		this.activity = activity;
		Log.i(TAG, "GameHelper clients " + clients);
	}

	public void enableDebugLog(boolean enabled)
	{
		debug = enabled;
	}

	public void setup(GameHelperListener listener)
	{
		this.listener = listener;
	}

	public GoogleApiClient getApiClient()
	{
		return client;
	}

	public boolean isSignedIn()
	{
		return client.isConnected();
	}

	public void beginUserInitiatedSignIn()
	{
		// The user picks the account signed in before, or a new one
		String id = prefs().getString("player", null);
		connect((id != null) ? id : "g" + (UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE));
	}

	public void signOut()
	{
		Log.i(TAG, "signOut " + client.getPlayerId());
		prefs().edit().remove("player").apply();
		client.disconnect();
	}

	public void onStart(Activity act)
	{
		final String id = prefs().getString("player", null);
		if (id != null)
		{
			connect(id);
		}
		else
		{
			handler.post(() ->
			{
				Log.i(TAG, "sign-in failed: no player signed in before");
				if (listener != null)
				{
					listener.onSignInFailed();
				}
			});
		}
	}

	public void onStop()
	{
		debug("onStop disconnects " + client.getPlayerId());
		client.disconnect();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		debug("onActivityResult " + requestCode + " " + resultCode);
	}

	public Dialog makeSimpleDialog(String text)
	{
		return makeSimpleDialog(null, text);
	}

	public Dialog makeSimpleDialog(String title, String text)
	{
		return new AlertDialog.Builder(activity).setTitle(title).setMessage(text).setPositiveButton(android.R.string.ok, null).create();
	}

	private void connect(final String id)
	{
		handler.post(() ->
		{
			client.connect(id);
			prefs().edit().putString("player", id).apply();
			Log.i(TAG, "signed in " + id);
			if (listener != null)
			{
				listener.onSignInSucceeded();
			}
		});
	}

	private SharedPreferences prefs()
	{
		return activity.getSharedPreferences("GameHelper", Context.MODE_PRIVATE);
	}

	private void debug(String text)
	{
		if (debug)
		{
			Log.d(TAG, text);
		}
	}
}
