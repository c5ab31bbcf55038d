/*
 * Shows a dimmed, translucent dialog with a native ad, OK and cancel buttons, and a progress bar
 * while the ad loads. onCreate starts the ad request and a BackgroundThread that checks adView
 * every 100 ms. When loading finishes, or timeout runs out after 20 checks (about 2 seconds), the
 * thread messages mHandler. mHandler shows the text and button rows and hides the progress bar.
 */
package com.talrevan.mic;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

public class AdDialog extends Dialog {
    Context mContext;

    Button btn_ok, btn_cancel;
    View.OnClickListener mOKClickListener;
    View.OnClickListener mCancelClickListener;
    ProgressBar progressBar;

    /**
     * Number of 100 ms checks left before the rows are shown even if the ad is still loading; set
     * to -1 once loading has finished.
     */
    int timeout = 20;
    LinearLayout ll_ad_text, ll_ad_button;

    NativeExpressAdView adView;

    public AdDialog(Context context, View.OnClickListener okClickListener, View.OnClickListener cancelClickListener) {

        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        // Dialog 배경을 투명 처리 해준다.

        mContext = context;
        mOKClickListener = okClickListener;
        mCancelClickListener = cancelClickListener;

    }

    /**
     * setLayout must run after setContentView, because it looks its views up in that layout.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();

        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        // Darkens the screen behind the dialog to 80 percent.
        lpWindow.dimAmount = 0.8f;

        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.ad_dialog);

        setLayout();

        // 광고를 가져온다.
        adView = (NativeExpressAdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The thread is started after setLayout, since mHandler uses the rows and progress bar
        // that setLayout finds.
        Thread thread1 = new BackgroundThread();
        thread1.start();

        progressBar.setVisibility(View.VISIBLE);

    }

    private void setLayout() {

        ll_ad_text = (LinearLayout) findViewById(R.id.ll_ad_text);
        ll_ad_button = (LinearLayout) findViewById(R.id.ll_ad_button);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);

        //버튼에 클릭 이벤트를 달아준다.
        btn_ok.setOnClickListener(mOKClickListener);
        btn_cancel.setOnClickListener(mCancelClickListener);

        progressBar = (ProgressBar) findViewById(R.id.progress);
    }

    // 광고화면 로딩 처리
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ll_ad_text.setVisibility(View.VISIBLE);
            ll_ad_button.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
    };

    class BackgroundThread extends Thread {

        /**
         * Each pass sleeps 100 ms; if the ad is already done on the first check, the rows appear
         * after about 100 ms.
         */
        public void run() {

            // 인터럽트되면 로그를 남기고 다시 대기한다.
            while (true) {
                try {
                    while (true) {
                        Thread.sleep(100);
                        if (timeout <= 0) {
                            mHandler.sendEmptyMessage(0);
                            return;
                        }
                        if ( adView.isLoading())
                            timeout--;
                        else
                        {
                            mHandler.sendEmptyMessage(0);
                            timeout = -1;
                            return;
                        }
                    }

                } catch (InterruptedException ex) {
                    Log.e("SampleJavaThread", "Exception in thread.", ex);
                }
            }
        }
    }
}
