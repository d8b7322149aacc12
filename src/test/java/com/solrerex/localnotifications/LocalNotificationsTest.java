/*
 * Checks DelayedNotification scheduling and NotificationReceiver posting against Robolectric's
 * alarm and notification shadows, in a fresh activity for each test. Alarms are read from the
 * shadow AlarmManager. Firing one sends its broadcast, and the main looper must be idled before
 * posted can read the notification by id.
 */
package com.solrerex.localnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import com.solrerex.flurryadsapi.FlurryAdsApi;
import com.unity3d.player.UnityPlayerProxyActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {
    private FlurryAdsApi game;
    private ShadowAlarmManager alarms;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(FlurryAdsApi.class).setup().get();
        alarms = shadowOf(game.getSystemService(AlarmManager.class));
    }

    private Notification posted(int id) {
        // Gives null for an id under which nothing was posted, which the no-icon test relies on.
        return shadowOf(game.getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void scheduleSetsOneRtcAlarmPerId() {
        DelayedNotification.schedule(game, "A", "a", "first", 1000L, 1);
        DelayedNotification.schedule(game, "B", "b", "second", 2000L, 2);
        // Scheduling id 2 again replaces its alarm rather than adding one, so two alarms remain
        // and id 2's carries the latest body and time.
        DelayedNotification.schedule(game, "B", "b", "second again", 3000L, 2);
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        for (ScheduledAlarm alarm : scheduled) {
            // Each alarm is RTC, so its trigger time is wall-clock milliseconds, and it broadcasts
            // to NotificationReceiver.
            assertEquals(AlarmManager.RTC, alarm.type);
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(NotificationReceiver.class.getName(), intent.getComponent().getClassName());
            // A trigger time of 1000 marks id 1's alarm; the other must hold id 2's replacement
            // body.
            assertEquals(alarm.triggerAtTime == 1000L ? "first" : "second again", intent.getStringExtra(NotificationReceiver.BODY_KEY));
        }
    }

    @Test
    public void clearAllCancelsThatIdOnly() {
        DelayedNotification.schedule(game, "A", "a", "first", 1000L, 1);
        DelayedNotification.schedule(game, "B", "b", "second", 2000L, 2);
        DelayedNotification.clearAll(game, 1);
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Only id 2's alarm, due at 2000, may remain.
        assertEquals(2000L, alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void firedAlarmPostsANotificationThatOpensUnity() {
        DelayedNotification.schedule(game, "Title", "Ticker", "Body", 1000L, 7, "{ \"reward\" : 5 }");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling runs the broadcast the fired alarm queued, so the notification exists before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = posted(7);
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Ticker", notification.tickerText);
        // The notification must have an icon; 0 would mean none.
        assertNotEquals(0, notification.icon);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerProxyActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Title", tap.getStringExtra(NotificationReceiver.TITLE_KEY));
        // JSON extras are re-serialised compactly, so the spaces in the scheduled text are gone.
        assertEquals("{\"reward\":5}", tap.getStringExtra(NotificationReceiver.NOTIFICATIONS_EXTRAS));
    }

    @Test
    public void extrasThatAreNotJsonArePassedOnAsTheyAre() {
        // The intent carries no id, and the notification is read back under id 0; extras that are
        // not JSON must pass through unchanged.
        new NotificationReceiver().onReceive(game, new Intent().putExtra(NotificationReceiver.NOTIFICATIONS_EXTRAS, "level=3"));
        Intent tap = shadowOf(posted(0).contentIntent).getSavedIntent();
        assertEquals("level=3", tap.getStringExtra(NotificationReceiver.NOTIFICATIONS_EXTRAS));
    }

    @Test
    public void noNotificationWithoutAnIcon() {
        // A context reporting a different package name leaves the receiver without an icon, as the
        // test's name says; nothing may then be posted under id 3.
        Context noIcon = new ContextWrapper(game) {
            @Override
            public String getPackageName() {
                return "com.example.noicon";
            }
        };
        new NotificationReceiver().onReceive(noIcon, new Intent().putExtra(NotificationReceiver.NOTIFICATION_KEY, 3));
        assertNull(posted(3));
    }
}
