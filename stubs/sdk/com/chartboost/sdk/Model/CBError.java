// Stand-in for the Chartboost SDK error model: the impression and click error kinds.
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        INTERNAL, NETWORK_FAILURE, NO_AD_FOUND
    }

    public enum CBClickError {
        URI_INVALID, URI_UNRECOGNIZED
    }
}
