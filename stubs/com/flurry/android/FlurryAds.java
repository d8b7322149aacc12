// Stand-in for the Flurry ads service: no ads are fetched from anywhere. A fetch is received at
// once, a displayed ad is one plain placeholder view, and the cookies, the test-ads switch and the
// listener are kept where a run can read them (the listener also lets a run play ad events).
package com.flurry.android;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class FlurryAds {
    public static Map<String, String> userCookies = new HashMap<String, String>();
    public static boolean testAds;
    public static FlurryAdListener adListener;

    public static void setUserCookies(Map<String, String> cookies) {
        userCookies = new HashMap<String, String>(cookies);
    }

    public static void clearUserCookies() {
        userCookies.clear();
    }

    public static void enableTestAds(boolean enable) {
        testAds = enable;
    }

    public static void setAdListener(FlurryAdListener listener) {
        adListener = listener;
    }

    public static void fetchAd(Context context, String adSpace, ViewGroup layout, FlurryAdSize size) {
        FlurryAdType type = size == FlurryAdSize.FULLSCREEN ? FlurryAdType.WEB_TAKEOVER : FlurryAdType.WEB_BANNER;
        if (adListener.shouldDisplayAd(adSpace, type)) {
            adListener.spaceDidReceiveAd(adSpace);
        }
    }

    public static void displayAd(Context context, String adSpace, ViewGroup layout) {
        TextView placeholder = new TextView(context);
        placeholder.setText("Ad: " + adSpace);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.rgb(0x1a, 0x4f, 0x8b));
        placeholder.setTag(adSpace);
        layout.addView(placeholder);
    }

    public static void removeAd(Context context, String adSpace, ViewGroup layout) {
        if (layout != null) {
            layout.removeView(layout.findViewWithTag(adSpace));
        }
    }
}
