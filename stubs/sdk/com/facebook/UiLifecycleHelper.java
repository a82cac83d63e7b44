// Stand-in for the Facebook SDK's UI lifecycle helper: tracks a pending share dialog call and hands its activity result to the callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper
{
	private static final String PENDING_KEY = "com.facebook.UiLifecycleHelper.pendingCall";
	private FacebookDialog.PendingCall pendingCall;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback)
	{
	}

	public void onCreate(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			pendingCall = (FacebookDialog.PendingCall) savedInstanceState.getSerializable(PENDING_KEY);
		}
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}

	public void onDestroy()
	{
	}

	public void onSaveInstanceState(Bundle outState)
	{
		if (pendingCall != null)
		{
			outState.putSerializable(PENDING_KEY, pendingCall);
		}
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall call)
	{
		pendingCall = call;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback)
	{
		FacebookDialog.PendingCall call = pendingCall;
		if ( (call == null) || (requestCode != call.getRequestCode()) )
		{
			return;
		}
		String callId = (data != null) ? data.getStringExtra(FacebookDialog.EXTRA_CALL_ID) : null;
		if ( (callId != null) && (callId.equals(call.getCallId()) == false) )
		{
			return;
		}
		pendingCall = null;
		Bundle extras = ( (data != null) && (data.getExtras() != null) ) ? data.getExtras() : new Bundle();
		extras.remove(FacebookDialog.EXTRA_CALL_ID);
		Log.i("Facebook", "share dialog " + call.getCallId() + " result " + resultCode + " " + extras);
		if (callback == null)
		{
			return;
		}
		if (resultCode == Activity.RESULT_OK)
		{
			callback.onComplete(call, extras);
		}
		else if (resultCode == Activity.RESULT_CANCELED)
		{
			callback.onError(call, new FacebookOperationCanceledException("share dialog cancelled"), extras);
		}
		else
		{
			callback.onError(call, new FacebookDialogException("share dialog failed with result " + resultCode), extras);
		}
	}
}
