// Stand-in for the Tapjoy SDK event request.
package com.tapjoy;

public class TJEventRequest {
}
