// Stand-in for the Flurry ads SDK's full-screen takeover activity: a plain activity.
package com.flurry.android;

import android.app.Activity;

public class FlurryFullscreenTakeoverActivity extends Activity {
}
