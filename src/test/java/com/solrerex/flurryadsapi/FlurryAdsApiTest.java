/*
 * Checks the Flurry ads bridge in a fresh Robolectric activity for each test: cookies reaching
 * Flurry, where ads are placed and removed, and which ad events are forwarded to Unity. Flurry's
 * cookie map, listener and test flag, and Unity's sent messages, are static fields read directly
 * after each call.
 */
package com.solrerex.flurryadsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.ViewGroup;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryFullscreenTakeoverActivity;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlurryAdsApiTest {
    private FlurryAdsApi game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(FlurryAdsApi.class).setup().get();
    }

    @Test
    public void cookiesReachFlurryWhenSent() {
        // Clears static state left by earlier tests; sending with no cookies set must leave
        // Flurry's map empty.
        FlurryAdsApi.uCookies = null;
        FlurryAds.userCookies.clear();
        FlurryAdsApi.sendUserCookies();
        assertTrue(FlurryAds.userCookies.isEmpty());

        FlurryAdsApi.setUserCookies("level", "1");
        // Setting a name twice keeps the last value, so level ends up as 2.
        FlurryAdsApi.setUserCookies("level", "2");
        FlurryAdsApi.setUserCookies("coins", "5");
        FlurryAdsApi.sendUserCookies();
        assertEquals(Map.of("level", "2", "coins", "5"), FlurryAds.userCookies);

        // Clearing must empty Flurry's map with no further send.
        FlurryAdsApi.clearUserCookies();
        assertTrue(FlurryAds.userCookies.isEmpty());
        FlurryAdsApi.useTestAds(true);
        assertTrue(FlurryAds.testAds);
    }

    @Test
    public void showAdDisplaysEachPlaceWithOneListener() {
        FlurryAdsApi.showAd("top", 0);
        // Kept so the test can check below that later showAd calls reuse this same listener.
        FlurryAdListener listener = FlurryAds.adListener;
        FlurryAdsApi.showAd("bottom", 1);
        // The mask keeps only the vertical gravity bits, which place 1 must set to bottom.
        assertEquals(Gravity.BOTTOM, FlurryAdsApi.mLayout.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        // Places 0 and 1 start no activity.
        assertNull(shadowOf(game).getNextStartedActivity());

        FlurryAdsApi.showAd("full", 2);
        assertSame(listener, FlurryAds.adListener);
        assertEquals(FlurryFullscreenTakeoverActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        ViewGroup content = game.findViewById(android.R.id.content);
        // After all three ads, one layout remains in the content view, and its first child is the
        // last ad shown.
        assertEquals(1, content.getChildCount());
        assertEquals("full", ((ViewGroup) content.getChildAt(0)).getChildAt(0).getTag());
    }

    @Test
    public void removeAdTakesTheAdOut() {
        FlurryAdsApi.showAd("banner", 0);
        FlurryAdsApi.removeAd("banner");
        // Removing the only ad leaves the shared layout empty.
        assertEquals(0, FlurryAdsApi.mLayout.getChildCount());
    }

    @Test
    public void videoCompletionAndApplicationExitReachUnity() {
        FlurryAdsApi.showAd("video", 2);
        // Cleared after showAd so that only the listener events below are counted.
        UnityPlayer.sentMessages.clear();
        FlurryAds.adListener.onAdClicked("video");
        FlurryAds.adListener.onVideoCompleted("video");
        FlurryAds.adListener.onApplicationExit("video");
        // A click sends nothing to Unity; completion and exit each send one Solrerex.AdCallback
        // message, in call order.
        assertEquals(List.of("Solrerex.AdCallback(Ad video completed)", "Solrerex.AdCallback(Ad application exit)"),
                UnityPlayer.sentMessages);
    }
}
