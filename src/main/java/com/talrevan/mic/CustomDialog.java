/*
 * Shows a dimmed, translucent dialog whose image view is filled with a bitmap that Glide loads
 * from mImgURL. Both disk and memory caching are turned off for that load. The cancel button is
 * made visible only after the bitmap arrives. Click listeners are attached only when both are
 * supplied.
 */
package com.talrevan.mic;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class CustomDialog extends Dialog {

    Context mContext;

    ImageView iv_ad;
    Button btn_cancel;

    View.OnClickListener mCancelClickListener;
    View.OnClickListener mIvClickListener;

    String mImgURL;

    ProgressDialog mDlg;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();

        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        lpWindow.dimAmount = 0.8f;

        getWindow().setAttributes(lpWindow);


        setContentView(R.layout.custom_dialog);

        setLayout();

        // With both caches skipped, the image is fetched again each time a dialog is created.
        Glide.with(mContext).load(mImgURL).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                // The bitmap becomes the view's background, and only then is the cancel button
                // made visible.
                iv_ad.setBackgroundDrawable(new BitmapDrawable(resource));
                btn_cancel.setVisibility(View.VISIBLE);

            }
        });

        setClickListener(mIvClickListener, mCancelClickListener);

    }

    /**
     * Attaches both listeners or neither: if either is null, the image and cancel button get no
     * click listener at all.
     */
    private void setClickListener(View.OnClickListener ivClickListener, View.OnClickListener cancelListener) {
        if(ivClickListener == null || cancelListener == null)
            return;

        iv_ad.setOnClickListener(ivClickListener);
        btn_cancel.setOnClickListener(cancelListener);
    }

    /**
     * This constructor leaves mImgURL null, so onCreate's Glide load has no image to show.
     */
    public CustomDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;

        // progressDialog를 보여준다.
        mDlg = new ProgressDialog(context);
        mDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The horizontal progress dialog is shown as soon as this constructor runs, before the
        // custom dialog itself is shown.
        mDlg.show();

    }

    /**
     * Stores the URL and listeners that onCreate later uses for the image load and the clicks.
     */
    public CustomDialog(Context context, String imgURL, View.OnClickListener ivClickListener, View.OnClickListener cancelListener) {
        // Dialog 배경을 투명 처리 해준다.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        mImgURL = imgURL;
        mContext = context;
        mIvClickListener = ivClickListener;
        mCancelClickListener = cancelListener;


    }

    /**
     * Both lookups work only after setContentView; onCreate calls this before the Glide callback
     * and setClickListener use the views.
     */
    private void setLayout() {

        iv_ad = (ImageView)findViewById(R.id.iv_ad);
        btn_cancel = (Button)findViewById(R.id.btn_cancel);
    }
}
