/*
 * Drives the game activity under Robolectric and prints what each step produced, in the order a
 * game's scripts would make the calls. play sends Flurry user cookies, shows three ads and removes
 * one, schedules two delayed notifications, cancels one, fires the remaining alarm and prints the
 * posted notification. printAds walks the content view to list ad tags. The Flurry and Unity
 * values printed here are static fields, and the alarms and notifications are shadow state, all
 * filled in by the earlier calls, so the steps must run in this order.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.flurry.android.FlurryAds;
import com.solrerex.flurryadsapi.FlurryAdsApi;
import com.solrerex.localnotifications.DelayedNotification;
import com.solrerex.localnotifications.NotificationReceiver;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Starts the game's activity and does Unity's part: what the game's scripts call, then what
 * Unity is sent back. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() {
        // setup() takes the activity through create, start and resume, so its content view exists
        // before any ad is added to it.
        FlurryAdsApi game = Robolectric.buildActivity(FlurryAdsApi.class).setup().get();

        FlurryAdsApi.setUserCookies("level", "7");
        FlurryAdsApi.setUserCookies("coins", "1200");
        // FlurryAdsApiTest expects Flurry's map to be filled only by this send, keeping the last
        // value set for each name.
        FlurryAdsApi.sendUserCookies();
        System.out.println("Flurry cookies: " + FlurryAds.userCookies);

        // In FlurryAdsApiTest, place 1 gives the ad layout bottom gravity and place 2 starts the
        // full-screen takeover activity, whose class is printed below.
        FlurryAdsApi.showAd("TopBanner", 0);
        FlurryAdsApi.showAd("BottomBanner", 1);
        FlurryAdsApi.showAd("Takeover", 2);
        System.out.println("Started: " + shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        printAds(game, "Shown");
        FlurryAdsApi.removeAd("Takeover");
        printAds(game, "After removing Takeover");
        // Calling the listener directly acts as the SDK finishing the video; FlurryAdsApiTest
        // expects an 'Ad video completed' AdCallback message to reach Unity.
        FlurryAds.adListener.onVideoCompleted("Takeover");

        // 3600 * 1000 = 3,600,000 ms, added to the current time because the alarm takes an
        // absolute wall-clock (RTC) trigger time.
        long inAnHour = System.currentTimeMillis() + 3600 * 1000;
        // The last argument is the extras JSON; LocalNotificationsTest expects the tap intent to
        // carry it re-serialised without spaces.
        DelayedNotification.schedule(game, "Energy", "Energy full", "Your energy is full again", inAnHour, 1, "{\"reward\": 5}");
        DelayedNotification.schedule(game, "Bonus", "Daily bonus", "Collect your daily bonus", inAnHour, 2);
        // Cancels id 2 only, so the Energy alarm for id 1 is the one left and the printed count is
        // 1.
        DelayedNotification.clearAll(game, 2);
        ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));
        System.out.println("Alarms left: " + alarms.getScheduledAlarms().size());
        // Firing delivers the alarm's broadcast to NotificationReceiver; idling the main looper
        // lets it run, so the notification is posted before it is read below.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        for (Notification posted : shadowOf(game.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // The saved intent of the content intent is what a tap would start.
            Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
            System.out.println("Notification: " + posted.extras.getString(Notification.EXTRA_TITLE) + " / "
                    + posted.extras.getString(Notification.EXTRA_TEXT) + " / ticker " + posted.tickerText
                    + " / icon " + posted.icon + "\n  tap opens " + tap.getComponent().getClassName()
                    + " with " + tap.getStringExtra(NotificationReceiver.NOTIFICATIONS_EXTRAS));
        }
        System.out.println("Unity was sent: " + UnityPlayer.sentMessages);
    }

    /**
     * Lists the tag of each ad view two levels down: each child of the content view is cast to a
     * ViewGroup layout, and the tags of that layout's children are appended.
     */
    private static void printAds(FlurryAdsApi game, String when) {
        ViewGroup content = game.findViewById(android.R.id.content);
        StringBuilder ads = new StringBuilder(when + ":");
        for (int i = 0; i < content.getChildCount(); i++) {
            ViewGroup layout = (ViewGroup) content.getChildAt(i);
            for (int j = 0; j < layout.getChildCount(); j++) {
                ads.append(" [").append(layout.getChildAt(j).getTag()).append("]");
            }
        }
        System.out.println(ads);
    }
}
