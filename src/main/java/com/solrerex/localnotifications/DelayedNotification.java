/*
 * Schedules and cancels local notifications through AlarmManager: schedule packs the texts, id and
 * extras JSON into a broadcast aimed at NotificationReceiver, and clearAll rebuilds a matching
 * broadcast to cancel it.
 */
package com.solrerex.localnotifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DelayedNotification {

	private static final String TAG = "CCNotification";
	private static final int defaultId = 0;

	/**
	 * This overload uses id 0 and empty extras, so repeated calls to it replace one another's
	 * alarm.
	 */
	public static void schedule( Activity context, String title, String subject, String message, long restAmount ) {
		schedule( context, title, subject, message, restAmount, defaultId);
	}

	public static void schedule( Activity context, String title, String subject, String message, long restAmount, int id ) {
		schedule( context, title, subject, message, restAmount, id, "");
	}

	public static void schedule(Activity context, String title, String subject, String message, long restAmount, int id, String notificationExtrasJSON) {
		try {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			
			Intent notificationIntent = new Intent(context, NotificationReceiver.class);
			
			notificationIntent.putExtra( NotificationReceiver.TITLE_KEY, title 					)
							  .putExtra( NotificationReceiver.SUBJECT_KEY, subject 				)
							  .putExtra( NotificationReceiver.BODY_KEY, message 				)
							  .putExtra( NotificationReceiver.NOTIFICATION_KEY, id )
							  .putExtra( NotificationReceiver.NOTIFICATIONS_EXTRAS, notificationExtrasJSON )
							  .setAction("com.solrerex.notificationaction");
			
			// The id is the request code, and with FLAG_UPDATE_CURRENT a later call with the same
			// id reuses the pending intent with the new extras, so AlarmManager replaces the
			// earlier alarm.
			PendingIntent broadcast = PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// RTC takes an absolute wall-clock time in milliseconds since the epoch, so restAmount
			// is a trigger time, not a delay; the alarm does not wake a sleeping device.
			am.set(AlarmManager.RTC, restAmount, broadcast);
			
		} catch(Exception e) {
			android.util.Log.e(TAG , "Error scheduling notification:", e);
		}
	}

	public static void clearAll(Activity context, int id) {
		try {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent notificationIntent = new Intent(context, NotificationReceiver.class);
			notificationIntent.setAction("com.solrerex.notificationaction");
			// Extras play no part in intent matching, so the same receiver, action and id find the
			// pending intent that schedule created.
			PendingIntent broadcast = PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			am.cancel(broadcast);
		} catch(Exception e) {
			android.util.Log.e(TAG, "Error clearing intents: " , e);
		}
	}
}
