/* Stand-in for the ad service: only what SevenHearts calls, no network, nothing shown. */
package com.amazon.device.ads;

/** Why an ad failed to load, handed to onAdFailedToLoad. */
public class AdError
{
}
