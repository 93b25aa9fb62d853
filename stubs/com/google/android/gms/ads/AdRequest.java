/*
 * Stand-in for Google Mobile Ads' request: no ad is fetched, the request only exists.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
