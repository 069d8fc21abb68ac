/*
 * Loads a rewarded interstitial ad for one ad unit: it fetches that unit's config, reports error
 * 101 to the holder's callback when none is found, and otherwise starts a Google Mobile Ads load
 * whose result goes to a handler built from the same holder.
 */
package net.soltalin.sdk.adapter

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd

class RewardedInterstitialLoader(
    private val adUnit: String,
    private val holder: LoadRequestHolder
) {
    suspend fun load() {
        val config = AdConfigSource.fetchConfig(adUnit, holder.context)

        if (config == null) {
            SoltaLinAdapter.logDebug("[RewardedInterstitial] No config found for adunit: $adUnit")
            holder.callback.onFailure(
                AdError(101, "Failed to fetch config for adunit: $adUnit", "net.soltalin.sdk.adapter")
            )
            return
        }

        SoltaLinAdapter.logDebug("[RewardedInterstitial] Loading ad with unit: $adUnit")

        // The ad unit id passed to the ad SDK comes from the fetched config, not the adUnit string
        // this loader was constructed with.
        RewardedInterstitialAd.load(
            holder.context,
            config.adUnitId,
            AdRequest.Builder().build(),
            RewardedInterstitialLoadHandler(holder)
        )
    }
}
