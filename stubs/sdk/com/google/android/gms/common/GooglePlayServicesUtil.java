// Stand-in for Play services' availability check: the local stand-in services are always there.
package com.google.android.gms.common;

import android.content.Context;
import android.util.Log;

public final class GooglePlayServicesUtil
{
	public static int isGooglePlayServicesAvailable(Context context)
	{
		Log.i("GooglePlayGames", "isGooglePlayServicesAvailable " + ConnectionResult.SUCCESS);
		return ConnectionResult.SUCCESS;
	}
}
