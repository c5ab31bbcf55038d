/*
 * Stand-in for Google Mobile Ads' native express view, which no registry here serves. It reaches
 * no ad service, so once a load is asked for there is nothing to wait on: it shows a plain grey
 * block and is no longer loading.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public class NativeExpressAdView extends AdView {

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Always false, even before any load, unlike the real view, which is true while a request is
     * pending.
     */
    public boolean isLoading() {
        return false;
    }
}
