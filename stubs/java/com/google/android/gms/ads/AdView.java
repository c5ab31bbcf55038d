/*
 * Stand-in for Google Mobile Ads' banner view, which no registry here serves. It reaches no ad
 * service: a load shows a plain grey block where the banner would be.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        setBackgroundColor(Color.LTGRAY);
    }
}
