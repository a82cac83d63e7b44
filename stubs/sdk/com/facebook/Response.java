// Stand-in for the Facebook SDK's Graph response: raw JSON text or an error.
package com.facebook;

public class Response
{
	private final String raw;
	private final FacebookRequestError error;

	Response(String raw, FacebookRequestError error)
	{
		this.raw = raw;
		this.error = error;
	}

	public FacebookRequestError getError()
	{
		return error;
	}

	public String getRawResponse()
	{
		return raw;
	}
}
