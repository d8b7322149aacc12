/*
 * Builds a JSON description of the device and the running app from Build constants, the system
 * configuration and the current Application, which is reached through ActivityThread rather than
 * through a Context argument.
 */
package com.galvera.Galvera.config;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Build;

import com.galvera.Galvera.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {

	/**
	 * The running system and app, as sent with each request; installerPackageName only where known.
	 */
	public static JSONObject getInfo() {
		JSONObject info = new JSONObject();
		Application app = ActivityThread.currentApplication();
		try {
			info.put("build", Build.ID);
			info.put("platform", "android");
			info.put("platformVersion", Build.VERSION.RELEASE);
			info.put("deviceType", Build.MODEL);
			// A smallest screen width of at least 600 dp counts as a tablet: 600 gives true, 599
			// gives false.
			info.put("tablet", Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600);
			// True when the app's FLAG_DEBUGGABLE bit is set.
			info.put("sandbox", (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
			// putOpt leaves the key out when no installer is recorded, so the field is absent
			// rather than null.
			info.putOpt("installerPackageName", app.getPackageManager().getInstallerPackageName(app.getPackageName()));
		} catch (JSONException e) {
			Logger.error("Cannot read device info: " + e);
		}
		return info;
	}
}
