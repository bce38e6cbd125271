/* Stand-in for the ad service: only what SevenHearts calls, no network, nothing shown. */
package com.amazon.device.ads;

/** What a loaded ad is, handed to onAdLoaded. */
public class AdProperties
{
}
