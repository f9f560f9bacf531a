package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's main activity (the engine is not rebuilt): a plain Activity that
 * the manifest launches and that the splash ad hands over to.
 */
public class UnityPlayerActivity extends Activity
{
}
