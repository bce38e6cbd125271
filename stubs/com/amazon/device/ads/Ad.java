/* Stand-in for the ad service: only what SevenHearts calls, no network, nothing shown. */
package com.amazon.device.ads;

/** An ad, as handed back to the listener. */
public interface Ad
{
}
