// Stand-in for Unity's player activity, which the game brings; it lets the plug-ins build and run here.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty, unlike Unity's, which creates and runs the player.
 */
public class UnityPlayerActivity extends Activity {
}
