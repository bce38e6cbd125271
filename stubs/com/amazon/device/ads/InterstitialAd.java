/* Stand-in for the ad service: only what SevenHearts calls, no network, nothing shown. */
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Answers on the main thread, never inside the call: loadAd reports loaded when an app key has
 * been set and failed when none has; showAd shows nothing and reports the ad dismissed at once.
 */
public class InterstitialAd implements Ad
{
	private final Handler main;
	private DefaultAdListener listener = new DefaultAdListener();

	public InterstitialAd(Context context)
	{
		main = new Handler(Looper.getMainLooper());
	}

	public void setListener(DefaultAdListener listener)
	{
		this.listener = listener;
	}

	public void loadAd()
	{
		final boolean registered = AdRegistration.appKey != null;
		main.post(new Runnable()
		{
			public void run()
			{
				if (registered)
					listener.onAdLoaded(InterstitialAd.this, new AdProperties());
				else
					listener.onAdFailedToLoad(InterstitialAd.this, new AdError());
			}
		});
	}

	public void showAd()
	{
		main.post(new Runnable()
		{
			public void run()
			{
				listener.onAdDismissed(InterstitialAd.this);
			}
		});
	}
}
