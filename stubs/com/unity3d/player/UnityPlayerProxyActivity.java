// Stand-in for the Unity engine's UnityPlayerProxyActivity, the activity that a notification
// opens: a plain activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerProxyActivity extends Activity {
}
