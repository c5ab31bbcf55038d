package com.talrevan.mic;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here (README: mvn -q test -Dtest=Start): the ad host
 * stand-in is set going, the launcher activity is started as Android starts it, and what it shows
 * is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Launches as the tests do, then prints the started screen and each visible panel.
        MicActivity main = Screens.<MicActivity>launch().get();
        System.out.println("Started " + main.getLocalClassName() + ", showing layout activity_mic");
        for (int panel : new int[] {R.id.ll_megaphone, R.id.ll_funnysound, R.id.ll_pro})
            if (main.findViewById(panel).getVisibility() == View.VISIBLE)
                System.out.println("Visible panel: " + main.getResources().getResourceEntryName(panel));
        // Waits up to about 10 s for the popup; no ad answer makes the run fail with "timed out".
        Screens.waitUntil(() -> main.mCustomDialog != null && main.mCustomDialog.btn_cancel.getVisibility() == View.VISIBLE);
        System.out.println("Ad popup: CustomDialog showing the image of the ad host's entry, with its close button");
    }
}
