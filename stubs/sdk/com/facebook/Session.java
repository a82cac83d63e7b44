// Stand-in for the Facebook SDK's session: logs in locally with a generated token, cached for this process until cleared.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Session
{
	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	private static final String TAG = "Facebook";
	private static Session activeSession;
	// Token of the last UI login, which a silent login reopens
	private static String cachedToken;
	private static List<String> cachedPermissions = Collections.emptyList();
	private SessionState state = SessionState.CREATED;
	private String token;
	private List<String> permissions = Collections.emptyList();

	public static Session getActiveSession()
	{
		return activeSession;
	}

	public static Session openActiveSession(Activity activity, final boolean allowLoginUI, List<String> permissions, final StatusCallback callback)
	{
		final Session session = new Session();
		final List<String> asked = (permissions != null) ? new ArrayList<String>(permissions) : new ArrayList<String>();
		activeSession = session;
		session.state = SessionState.OPENING;
		Log.i(TAG, "openActiveSession allowLoginUI=" + allowLoginUI + " permissions=" + asked);
		new Handler(Looper.getMainLooper()).post(() ->
		{
			if (allowLoginUI)
			{
				cachedToken = "EAA" + UUID.randomUUID().toString().replace("-", "");
				cachedPermissions = Collections.unmodifiableList(asked);
			}
			if (cachedToken != null)
			{
				session.token = cachedToken;
				session.permissions = cachedPermissions;
				session.state = SessionState.OPENED;
			}
			else
			{
				session.state = SessionState.CLOSED;
			}
			Log.i(TAG, "session " + session.state + ((session.token != null) ? " token " + session.token + " permissions " + session.permissions : ": no cached token"));
			if (callback != null)
			{
				callback.call(session, session.state, null);
			}
		});
		return session;
	}

	public boolean isOpened()
	{
		return state == SessionState.OPENED;
	}

	public String getAccessToken()
	{
		return token;
	}

	public List<String> getPermissions()
	{
		return permissions;
	}

	// Login happens without an activity here, so no result is ever the session's
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	public void closeAndClearTokenInformation()
	{
		Log.i(TAG, "closeAndClearTokenInformation " + token);
		state = SessionState.CLOSED;
		token = null;
		permissions = Collections.emptyList();
		cachedToken = null;
		cachedPermissions = Collections.emptyList();
	}
}
