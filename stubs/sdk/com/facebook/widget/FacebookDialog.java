// Stand-in for the Facebook SDK's native share dialog: present() starts the Facebook app's share activity for a result.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.Serializable;
import java.util.UUID;

public class FacebookDialog
{
	public static final String FACEBOOK_APP = "com.facebook.katana";
	public static final String ACTION_SHARE = "com.facebook.katana.SHARE";
	public static final String EXTRA_CALL_ID = "call_id";
	static final int REQUEST_CODE = 0xface;

	public enum ShareDialogFeature
	{
		SHARE_DIALOG
	}

	public interface Callback
	{
		void onComplete(PendingCall pendingCall, Bundle data);
		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	public static class PendingCall implements Serializable
	{
		private final String callId;
		private final int requestCode;

		PendingCall(String callId, int requestCode)
		{
			this.callId = callId;
			this.requestCode = requestCode;
		}

		public String getCallId()
		{
			return callId;
		}

		public int getRequestCode()
		{
			return requestCode;
		}
	}

	public static class ShareDialogBuilder
	{
		private final Activity activity;
		private final Bundle params = new Bundle();

		public ShareDialogBuilder(Activity activity)
		{
			this.activity = activity;
		}

		private ShareDialogBuilder put(String key, String value)
		{
			if (value != null)
			{
				params.putString(key, value);
			}
			return this;
		}

		public ShareDialogBuilder setLink(String link)
		{
			return put("link", link);
		}

		public ShareDialogBuilder setPicture(String picture)
		{
			return put("picture", picture);
		}

		public ShareDialogBuilder setCaption(String caption)
		{
			return put("caption", caption);
		}

		public ShareDialogBuilder setDescription(String description)
		{
			return put("description", description);
		}

		public ShareDialogBuilder setName(String name)
		{
			return put("name", name);
		}

		public FacebookDialog build()
		{
			return new FacebookDialog(activity, params);
		}
	}

	private final Activity activity;
	private final Bundle params;

	FacebookDialog(Activity activity, Bundle params)
	{
		this.activity = activity;
		this.params = params;
	}

	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features)
	{
		boolean installed;
		try
		{
			context.getPackageManager().getPackageInfo(FACEBOOK_APP, 0);
			installed = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			installed = false;
		}
		Log.i("Facebook", "canPresentShareDialog " + installed);
		return installed;
	}

	public PendingCall present()
	{
		PendingCall call = new PendingCall(UUID.randomUUID().toString(), REQUEST_CODE);
		Intent intent = new Intent(ACTION_SHARE).setPackage(FACEBOOK_APP).putExtras(params).putExtra(EXTRA_CALL_ID, call.getCallId());
		Log.i("Facebook", "share dialog " + call.getCallId() + " " + params);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return call;
	}
}
