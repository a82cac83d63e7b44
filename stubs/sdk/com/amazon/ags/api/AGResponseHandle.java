// Stand-in for GameCircle's request handle: hands its answer to the callback on the main looper.
package com.amazon.ags.api;

import android.os.Handler;
import android.os.Looper;

public class AGResponseHandle<T>
{
	private final T response;

	public AGResponseHandle(T response)
	{
		this.response = response;
	}

	public void setCallback(final AGResponseCallback<T> callback)
	{
		new Handler(Looper.getMainLooper()).post(() -> callback.onComplete(response));
	}
}
