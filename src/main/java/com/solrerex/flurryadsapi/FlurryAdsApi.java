/*
 * Gives Unity code static calls into Flurry ads: user cookies, test ads, showing and removing ads.
 * State is shared through static fields rather than instances. showAd builds a full-size layout,
 * registers one global ad listener on its first call, records whether a takeover is wanted and
 * then fetches. The listener later displays the received ad into whatever layout mLayout holds at
 * that moment. Cookies are collected with setUserCookies and only reach Flurry when
 * sendUserCookies is called.
 */
package com.solrerex.flurryadsapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryFullscreenTakeoverActivity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FlurryAdsApi extends UnityPlayerActivity {

    /**
     * Created on the first setUserCookies call, so sendUserCookies does nothing before then;
     * putting an existing key overwrites its value.
     */
    static Map<String, String> uCookies;

    /**
     * Shared by showAd, the listener's displayAd call and removeAd; it is null until the first
     * showAd, so an earlier removeAd passes null.
     */
    static LinearLayout mLayout=null;

    /**
     * Written by each showAd and read by the listener when an ad arrives, so the latest call's
     * choice wins if fetches overlap.
     */
    static boolean mFullscreen = false;
    /**
     * Ensures the listener is registered once per process, since the same listener serves every ad
     * space.
     */
    static boolean mAdlistenerSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // Store a key/value pair to be sent as Flurry user cookies
    public static void setUserCookies(String key, String value) {
        if (uCookies == null)
            uCookies = new HashMap<String, String>();

        uCookies.put(key, value);
    }

    /**
     * Logs each stored pair, then hands the whole map to Flurry; clearUserCookies does not empty
     * this map, so a later send resends the stored pairs.
     */
    public static void sendUserCookies() {
        if (uCookies != null) {
            Log.d("Oak", "Sending user cookies");
            Iterator it = uCookies.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry)it.next();
                Log.d("Oak", pairs.getKey() + " = " + pairs.getValue());
            }

            FlurryAds.setUserCookies(uCookies);
        }
    }

    // Clear user cookies
    public static void clearUserCookies() {
        FlurryAds.clearUserCookies();
    }

    // Enable or disable test ads
    public static void useTestAds(boolean enableTestAds) {
        FlurryAds.enableTestAds(enableTestAds);
    }

    // Remove a displayed ad
    public static void removeAd(final String adSpace) {
        // Posted to the UI thread because it touches the view held in mLayout.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d("Remove ad", adSpace);
                FlurryAds.removeAd(UnityPlayer.currentActivity.getApplicationContext(), adSpace, mLayout);
            }
        });

    }

    // Show the ad act position is specified as 0 = top banner, 1 = bottom banner, anything else for
    // full screen takeover
    public static void showAd(final String adSpace, final int place) {
        // Posted to the UI thread because it adds and removes views in the current activity.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d("Show ad", adSpace);

                // Each call replaces the previous call's full-size layout with a new one, kept in
                // mLayout, so one ad shows at a time.
                if (mLayout != null && mLayout.getParent() != null)
                    ((ViewGroup) mLayout.getParent()).removeView(mLayout);
                mLayout = new LinearLayout(UnityPlayer.currentActivity.getApplicationContext());
                UnityPlayer.currentActivity.addContentView(mLayout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                if (!mAdlistenerSet) {
                    FlurryAds.setAdListener(new FlurryAdListener() {

                        @Override
                        public void spaceDidReceiveAd(String adSpace) {
                            Log.d("Received ad", adSpace);

                            // For example, showAd("x", 2) sets mFullscreen to true, so receipt
                            // starts the takeover activity and then still calls displayAd into
                            // mLayout.
                            if (mFullscreen) {
                                Intent intent = new Intent(UnityPlayer.currentActivity.getApplicationContext(), FlurryFullscreenTakeoverActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                UnityPlayer.currentActivity.startActivity(intent);
                            }

                            FlurryAds.displayAd(UnityPlayer.currentActivity.getApplicationContext(), adSpace, mLayout);
                        }

                        @Override
                        public void spaceDidFailToReceiveAd(String adSpace) {
                            Log.d("Failed to received ad", adSpace);
                        }

                        public void onRendered(String adSpace) {

                        }


                        @Override
                        public void onAdClicked(String adSpace) {
                            Log.d("Ad clicked", adSpace);
                        }

                        @Override
                        public void onVideoCompleted(String adSpace) {
                            Log.d("On video ad completed", adSpace);
                            // Only video completion and application exit are reported back to the
                            // Unity object "Solrerex" through its "AdCallback" method.
                            UnityPlayer.UnitySendMessage("Solrerex", "AdCallback", "Ad video completed");
                        }

                        @Override
                        public boolean shouldDisplayAd(String adSpace, FlurryAdType type) {
                            Log.d("Should display ad", adSpace);
                            // Always true, so every received ad is allowed to show.
                            return true;
                        }

                        @Override
                        public void onRenderFailed(String adSpace) {
                            Log.d("Flurry On render failed", adSpace);

                        }

                        @Override
                        public void onApplicationExit(String adSpace) {
                            Log.d("On application exit", adSpace);
                            UnityPlayer.UnitySendMessage("Solrerex", "AdCallback", "Ad application exit");
                        }

                        @Override
                        public void onAdOpened(String adSpace) {
                            Log.d("Ad opened", adSpace);
                        }

                        @Override
                        public void onAdClosed(String adSpace) {
                            Log.d("Ad closed", adSpace);
                        }
                    });

                    mAdlistenerSet = true;
                }

                // The starting value is replaced in every branch below.
                FlurryAdSize flurryAdSize = FlurryAdSize.FULLSCREEN;

                // Reset on each call so that a banner request made after a fullscreen one does not
                // launch the takeover activity.
                mFullscreen = false;

                // Place 0 gives a top banner with the layout's default top gravity, place 1 a
                // bottom banner, and any other value, such as 2 or -1, gives fullscreen.
                if (place == 0) {
                    flurryAdSize = FlurryAdSize.BANNER_TOP;
                } else if (place == 1) {
                    flurryAdSize = FlurryAdSize.BANNER_BOTTOM;
                    // The layout fills the screen, so bottom gravity is what places the banner at
                    // the screen's lower edge.
                    mLayout.setGravity(Gravity.BOTTOM);
                } else {
                    flurryAdSize = FlurryAdSize.FULLSCREEN;
                    mFullscreen = true;
                }

                Log.d("Fetch ad", adSpace);
                // The result comes back through spaceDidReceiveAd, which displays it; a failure is
                // only logged.
                FlurryAds.fetchAd(UnityPlayer.currentActivity.getApplicationContext(), adSpace, mLayout, flurryAdSize);
            }
        });
    }
}
