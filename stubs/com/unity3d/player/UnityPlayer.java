// Stand-in for Unity's player (the game engine is not rebuilt here): only the member the code
// uses. The game, or its stand-in in a test, sets currentActivity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
