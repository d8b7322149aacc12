/*
 * Shows the notification when the alarm fires: onReceive reads the values that schedule stored,
 * normalizes the extras JSON and posts a notification whose tap opens the Unity launcher activity
 * with the same values.
 */
package com.solrerex.localnotifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayerProxyActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver {
	
	/**
	 * These keys are shared with DelayedNotification, which writes the extras under them.
	 */
	public static final String NOTIFICATION_KEY = "NOTIF_ID";
	public static final String TITLE_KEY = "TITLE_KEY";
	public static final String BODY_KEY = "BODY_KEY";
	public static final String SUBJECT_KEY = "SUBJECT_KEY";
  public static final String NOTIFICATIONS_EXTRAS = "EXTRAS_JSON";

	public static final String c_tag = "CCRecv";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String title = intent.getStringExtra(TITLE_KEY);
		String subject = intent.getStringExtra(SUBJECT_KEY);
		String body = intent.getStringExtra(BODY_KEY);
		// A missing id reads as 0, the same default that DelayedNotification uses.
		int id = intent.getIntExtra(NOTIFICATION_KEY, 0);
        String notifExtras = intent.getStringExtra(NOTIFICATIONS_EXTRAS);

        if (notifExtras==null)
          notifExtras = "";

        // parse out extras and pass it as json
        try
        {
          // Valid JSON is re-serialized from the parsed object; an empty or invalid string throws,
          // gets logged and is passed on unchanged, so bad extras do not stop the notification.
          JSONObject jsonObj = new JSONObject(notifExtras);
          notifExtras = jsonObj.toString();
        }
        catch (JSONException e)
        {
           Log.e( context.getPackageName(),"Cannot parse JSON with information: " + notifExtras );
        }
        try {
			Resources res = context.getResources();
			int iconId = res.getIdentifier("app_icon", "drawable",  context.getPackageName());
			// getIdentifier gives 0 rather than throwing when there is no such icon.
			if (iconId == 0)
				throw new Resources.NotFoundException("app_icon");
			


			// The activity intent carries all five values, so the app can tell which notification
			// opened it.
			Intent resultIntent = new Intent(context , com.unity3d.player.UnityPlayerProxyActivity.class);
			resultIntent.setAction(Intent.ACTION_MAIN);
			resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resultIntent.putExtra(TITLE_KEY, title);
			resultIntent.putExtra(BODY_KEY, body);
			resultIntent.putExtra(SUBJECT_KEY, subject);
			resultIntent.putExtra(NOTIFICATION_KEY, id);
            resultIntent.putExtra(NOTIFICATIONS_EXTRAS,notifExtras);
			
			// Using the id as the request code keeps a separate content intent for each
			// notification id; FLAG_UPDATE_CURRENT refreshes the extras of one already pending for
			// that id.
			PendingIntent resultPendingIntent =PendingIntent.getActivity(
					context, id, resultIntent,
					PendingIntent.FLAG_UPDATE_CURRENT );

			/* builder */
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context.getApplicationContext());
			
			/* construct */
			mBuilder
					.setSmallIcon(iconId)
					.setContentTitle(title)
					.setContentText(body)
					.setTicker(subject)
					.setContentIntent(resultPendingIntent)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true);
			
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posting with the same id replaces a notification already shown under that id;
			// setAutoCancel removes it when it is tapped.
			mNotificationManager.notify(  id , mBuilder.build());
			
		} catch (Resources.NotFoundException e) {
			Log.e(  context.getPackageName() , "Cannot display notification, icon does not exist.", e);
		}
	}

}
