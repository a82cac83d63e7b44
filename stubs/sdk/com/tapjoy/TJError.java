// Stand-in for the Tapjoy SDK error.
package com.tapjoy;

public class TJError {
}
