/*
 * Stand-in for Google Mobile Ads' AdRequest, which no registry here serves. It carries nothing:
 * the stand-in views it is handed to reach no ad service.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
