// Stand-in for the Facebook SDK's web dialog: a plain alert showing the action and parameters; Confirm completes with them, Cancel cancels.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.TreeSet;

public class WebDialog extends AlertDialog
{
	public interface OnCompleteListener
	{
		void onComplete(Bundle values, FacebookException error);
	}

	private final String action;
	private final OnCompleteListener listener;
	private boolean done;

	WebDialog(Context context, String from, final String action, Bundle parameters, OnCompleteListener listener)
	{
		super(context);
		this.action = action;
		this.listener = listener;
		final Bundle params = (parameters != null) ? new Bundle(parameters) : new Bundle();
		StringBuilder text = new StringBuilder(action);
		for (String key : new TreeSet<String>(params.keySet()))
		{
			text.append('\n').append(key).append('=').append(params.get(key));
		}
		Log.i("Facebook", "web dialog " + action + " " + from + " " + params);
		setTitle("Facebook");
		setMessage(text.toString());
		setButton(BUTTON_POSITIVE, "Confirm", (dialog, which) -> finish(params, null));
		setButton(BUTTON_NEGATIVE, "Cancel", (dialog, which) -> finish(new Bundle(), new FacebookOperationCanceledException(action + " cancelled")));
		setOnCancelListener((dialog) -> finish(new Bundle(), new FacebookOperationCanceledException(action + " cancelled")));
	}

	private void finish(Bundle values, FacebookException error)
	{
		if (done)
		{
			return;
		}
		done = true;
		Log.i("Facebook", "web dialog " + action + ((error == null) ? " complete " + values : " cancelled"));
		if (listener != null)
		{
			listener.onComplete(values, error);
		}
	}

	public static class Builder
	{
		private final Context context;
		private final String action;
		private final Bundle params;
		private String from;
		private OnCompleteListener listener;

		public Builder(Context context, Session session, String action, Bundle params)
		{
			this(context, (String) null, action, params);
			from = "session " + session.getAccessToken();
		}

		public Builder(Context context, String applicationId, String action, Bundle params)
		{
			this.context = context;
			this.from = "app " + applicationId;
			this.action = action;
			this.params = params;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener)
		{
			this.listener = listener;
			return this;
		}

		public WebDialog build()
		{
			return new WebDialog(context, from, action, params, listener);
		}
	}
}
