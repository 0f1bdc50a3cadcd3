/*
 * Stand-in for AdMob's public API (com.google.android.gms.ads), which no registry here serves
 * (play-services-ads-api is not published; play-services-ads holds only obfuscated classes).
 * Only the members the app calls. No ad network is reached: initialisation completes at once, every
 * load delivers a blank test ad on the main thread, and show() counts as watched to the end (the
 * rewarded ad earns its reward) and then dismissed, so the app's own ad flows run through.
 */
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

object MobileAds {
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        Handler(Looper.getMainLooper()).post { listener.onInitializationComplete(Any()) }
    }
}

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: Any)
}

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}

open class AdError(val code: Int, val message: String, val domain: String = "stand-in")

class LoadAdError(code: Int, message: String) : AdError(code, message)

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(error: AdError) {}
}

class RewardItem(val type: String, val amount: Int)

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(reward: RewardItem)
}

/** Delivers the loaded ad on the main thread, as the SDK does. */
internal fun deliver(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}
