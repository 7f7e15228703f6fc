/*
 * Runs the Cocos2d-x activity. onCreate starts, in order, the JsCallJava link, the splash, the
 * connectivity receiver, Play Billing with its purchase query, and then the ad config, the
 * fallback ad start, the first-day report and the ID collector. Static fields hold launch stamps,
 * splash views and server time for JsCallJava and other classes to read. onPause and onResume
 * measure time in the background so launch metrics can leave out time spent away while the splash
 * still shows.
 */
package org.cocos2dx.javascript;

import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.billingclient.api.Purchase;
import com.bugsnag.android.Bugsnag;

import app.ads.IdCardCollector;

import org.cocos2dx.javascript.network.NetworkChangeReceiver;
import org.cocos2dx.lib.Cocos2dxActivity;

import billing.BillingManager2;
import billing.PayEventReporter;
import u2.InitCallback;
import u2.QueryFailCallback;

/**
 * The game's only activity: the engine's GL view, the splash shown until JS hides it, and the
 * lifecycle values the rest of the code reads.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Reset on every onCreate, so it holds the latest creation's time.
     */
    public static long onCreateStartTime;
    public static long startTime;
    /**
     * While false, background time during launch is added to JsCallJava.inBackTimeOnLaunching.
     */
    public static boolean hideSplash;
    /** Splash views; JsCallJava.hideSplash removes them. The art is plain placeholders. */
    public static View pencil;
    public static View sSplashBgImageView;
    public static View sloganView;
    /** Time of the last move to the background. */
    public static long enterBackTimeTag = 0;
    public static long firstOpenTime;
    /** Server time in seconds, from the app config fetch. */
    public static long server_time = 0;

    /**
     * True from onPause until the next onResume.
     */
    public boolean inBack;
    /**
     * Time of the last onPause; onResume subtracts it to get the gap spent in the background.
     */
    private long pausedAt;
    private NetworkChangeReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both stamps are taken before super.onCreate, so the engine's own setup falls inside the
        // measured launch time.
        onCreateStartTime = startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        // JsCallJava needs this activity before anything below can call back into it.
        JsCallJava.app = this;
        // Added after super.onCreate so the splash views sit above the engine's content view.
        addSplash();
        networkReceiver = new NetworkChangeReceiver();
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws IllegalArgumentException, so keep the two together.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The start of the SDK inits, which JS reports through setInitOtherTime.
        JsCallJava.initOtherTime = System.currentTimeMillis();
        // Billing: connect to Play Billing; once connected, replenish unfinished orders (补单).
        BillingManager2.getInstance().init(this);
        // The purchase query runs inside onSuccess, so it is only made once the billing connection
        // is up.
        BillingManager2.getInstance().startConnection(new InitCallback() {
            @Override
            public void onSuccess() {
                PayEventReporter.reportVersionInfo(AppActivity.this);
                // Each purchase found tells JS to refresh its subscription state; a failed query
                // is ignored.
                BillingManager2.getInstance().queryInAppPurchases(new QueryFailCallback() {
                    @Override
                    public void onSuccess(Purchase purchase) {
                        JsCallJava.notifySubStateUpdate();
                    }

                    @Override
                    public void onFail() {
                    }
                });
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
        // Ads: the plan config (then MAX, consent, AppsFlyer), the 15 s fallback start, the day-1 event,
        // the ID-card collection (10 s later, when the plan config switched it on).
        AdManager.requestAdConfig(this, true);
        // Started right after the config request, so ads can still start if the config reply never
        // arrives.
        AdManager.initAdsDelayed(this);
        AdRevenueTracker.reportFirstDay();
        IdCardCollector.getInstance().init(this);
    }

    private void addSplash() {
        sSplashBgImageView = placeholder(Color.rgb(30, 60, 120));
        addContentView(sSplashBgImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pencil = placeholder(Color.rgb(250, 200, 40));
        // A 160×160 pixel square in the centre of the screen.
        addContentView(pencil, new FrameLayout.LayoutParams(160, 160, Gravity.CENTER));
        // Spins about its own centre (0.5 of its width and height) once per second and repeats
        // without end.
        RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(1000);
        spin.setRepeatCount(Animation.INFINITE);
        pencil.startAnimation(spin);
        sloganView = placeholder(Color.WHITE);
        // A 480×60 pixel strip along the bottom centre.
        addContentView(sloganView, new FrameLayout.LayoutParams(480, 60, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
    }

    /** The crash reporter's context (the ad on screen), as JsCallJava.setNativeBugsnagContext sets it. */
    public void bugSnagSetContext(String context) {
        // Only calls setContext once Bugsnag.start has run in MainApplication; before that the
        // context is not set.
        if (Bugsnag.isStarted()) {
            Bugsnag.setContext(context);
        }
    }

    private ImageView placeholder(int color) {
        ImageView view = new ImageView(this);
        view.setImageDrawable(new ColorDrawable(color));
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the splash shows, time spent in the background does not count as launch time.
        if (inBack && !hideSplash) {
            // For example, paused at 10000 ms and resumed at 13500 ms with the splash still up
            // adds 3500.
            JsCallJava.inBackTimeOnLaunching += (int) (System.currentTimeMillis() - pausedAt);
        }
        inBack = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        inBack = true;
        // Both fields get the same stamp: enterBackTimeTag for other classes to read, pausedAt for
        // onResume here.
        enterBackTimeTag = pausedAt = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, mirroring the registration in onCreate.
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }
}
