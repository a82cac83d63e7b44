// Stand-in for the Facebook SDK's "the user cancelled" exception.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException
{
	public FacebookOperationCanceledException(String message)
	{
		super(message);
	}
}
