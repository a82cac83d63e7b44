// Stand-in for the Facebook SDK's dialog failure exception.
package com.facebook;

public class FacebookDialogException extends FacebookException
{
	public FacebookDialogException(String message)
	{
		super(message);
	}
}
