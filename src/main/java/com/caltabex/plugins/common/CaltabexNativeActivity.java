package com.caltabex.plugins.common;

import com.caltabex.astove.wbb.UnityPlayerActivity;

/**
 * The game view activity that the Trident launcher builds on.
 */
public class CaltabexNativeActivity extends UnityPlayerActivity {
}
