/*
 * Hosts the game full-screen. It reads one saved line from the private file 7H.DAT, hands it to
 * the game surface, and writes the surface's bet, credits, payout ratio, receipts and payments
 * back on pause and destroy. An interstitial ad requested at creation is shown once loaded only
 * while the surface's state is 0. Ad failure or dismissal resets that state to 0. The surface's
 * running flag is cleared on pause and destroy and set on resume.
 */
package com.rallelix.sevenheartsfree;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class SevenHearts extends Activity
{

	public SevenHeartsSurface surface;
	
	private String fileData = "";
	
	private InterstitialAd advert;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The no-title feature must be requested before setContentView is called.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Load runs before the surface is built so that its constructor receives the saved line.
		// If the file can't be read, fileData stays empty.
		this.Load();
		
		AdRegistration.setAppKey("YOUR_AMAZON_APP_KEY");
		
		this.advert = new InterstitialAd(this);
		this.advert.setListener(new AdvertListener());
		
		this.advert.loadAd();
		
		surface = new SevenHeartsSurface(this, fileData);
		surface.setOnTouchListener(surface);
		
		surface.sh = this;
		
		setContentView(surface);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		this.Save();
		surface.running = 0;
	}
	
	@Override
	public void onResume()
	{
	    super.onResume();
	    this.Load();
	    // The file is reloaded and pushed into the surface, since it may have changed since
	    // creation, and becomes the line that the surface restores from.
	    surface.raw = fileData;
	    surface.load(fileData);
	    surface.running = 1;
	}	
	
	@Override
	public void onDestroy()
	{
	    super.onDestroy();
	    this.Save();
	    surface.running = 0;
	}	
	

	public void Load()
	{
		String thisLine;
		BufferedReader input = null;
		try
		{
			input = new BufferedReader(new InputStreamReader(this
					.openFileInput("7H.DAT")));
			// Only the first line is read. An empty file makes readLine return null, which is then
			// stored.
			thisLine = input.readLine();
			this.fileData = thisLine;
			Log.d("7H", "Load:"+thisLine);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	public void Save()
	{
		String line;
		String lineEnd = System.getProperty("line.separator");
		BufferedWriter writer = null;
		try
		{
			writer = new BufferedWriter(new OutputStreamWriter(this
					.openFileOutput("7H.DAT", Context.MODE_PRIVATE)));
			
			// Fields are joined with '|' as bet, credits, payout, receipts, payments, e.g.
			// 5|100|0.9|50|45, giving the single line Load reads back.
			line = "" + surface.bet;
			
			line += "|" + surface.credits;
			try
			{
				// Payout is payments over receipts as a double, e.g. 45 / 50 = 0.9, and is stored
				// back into the surface.
				surface.payout = (double) surface.payments / surface.receipts;
			}
			catch(Exception e)
			{
				surface.payout = 0.0;
			}
			line += "|" + surface.payout;
			
			line += "|" + surface.receipts;
			line += "|" + surface.payments + lineEnd;

	    	Log.d("7H", "Save:"+line);
			writer.write(line);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (writer != null)
			{
				try
				{
					writer.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	

	class AdvertListener extends DefaultAdListener
	{
	    @Override
	    public void onAdLoaded(Ad ad, AdProperties adProperties)
	    {
	    	// Matches by reference against this activity's own interstitial.
	    	if(ad == advert)
	    	{
	    		if(surface.state == 0)
	    		{
	    			advert.showAd();
	    		}
	    	}
	    }

	    @Override
	    public void onAdFailedToLoad(Ad ad, AdError error)
	    {
	    	surface.state = 0;
	    }

	    @Override
	    public void onAdDismissed(Ad ad)
	    {
        	surface.state = 0;
	    }
	}	

	
}
