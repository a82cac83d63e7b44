// Stand-in for the Chartboost SDK error model: the impression and click error kinds.
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        NO_AD_FOUND
    }

    public enum CBClickError {
    }
}
