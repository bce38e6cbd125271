/* Stand-in for the ad service: only what SevenHearts calls, no network, nothing shown. */
package com.amazon.device.ads;

/** Each event does nothing unless overridden. */
public class DefaultAdListener
{
	public void onAdLoaded(Ad ad, AdProperties adProperties)
	{
	}

	public void onAdFailedToLoad(Ad ad, AdError error)
	{
	}

	public void onAdDismissed(Ad ad)
	{
	}
}
