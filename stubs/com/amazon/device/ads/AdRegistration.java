/* Stand-in for the ad service: only what SevenHearts calls, no network, nothing shown. */
package com.amazon.device.ads;

public final class AdRegistration
{
	static String appKey;

	/** Keeps the key; an ad loads only once one is set. */
	public static void setAppKey(String key)
	{
		appKey = key;
	}
}
