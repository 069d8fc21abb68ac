/*
 * Creates the Unity player activity, then initializes AppLovin through a wrapper that logs the
 * call, skips it when SafeDK reports com.applovin disabled, and times it with StartTimeStats.
 */
package com.caltabex.plugins.admobapplovin;

import android.content.Context;
import android.os.Bundle;

import com.applovin.sdk.AppLovinSdk;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class AdmobapplovinNativeActivity extends com.caltabex.astove.wbb.UnityPlayerActivity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		// Superclass setup runs before the SDK call is made.
		super.onCreate( savedInstanceState );

		// The application context is passed here, not the activity itself.
		safedk_AppLovinSdk_initializeSdk_bcace5bc50dee7d4430d4db76d031a4c( getApplicationContext() );
	}

	// Initializes AppLovin only when SafeDK has the SDK enabled, timing the call.
	public static void safedk_AppLovinSdk_initializeSdk_bcace5bc50dee7d4430d4db76d031a4c( Context context )
	{
		Logger.d( "AppLovin|SafeDK: Call> Lcom/applovin/sdk/AppLovinSdk;->initializeSdk(Landroid/content/Context;)V" );
		if ( !DexBridge.isSDKEnabled( "com.applovin" ) )
		{
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure( "com.applovin",
				"Lcom/applovin/sdk/AppLovinSdk;->initializeSdk(Landroid/content/Context;)V" );
		AppLovinSdk.initializeSdk( context );
		// Stopped under the same signature string that was given to startMeasure.
		instance.stopMeasure( "Lcom/applovin/sdk/AppLovinSdk;->initializeSdk(Landroid/content/Context;)V" );
	}
}
