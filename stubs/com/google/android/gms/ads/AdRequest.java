/*
 * Stand-in for the ad service's request, which is not rebuilt here: only the builder the app calls.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    /**
     * Builder here offers only build.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
