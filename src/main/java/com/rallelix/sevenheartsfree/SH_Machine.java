/*
 * Runs a render thread that, while its running flag is set, polls the clock. Once more than 25 ms
 * have passed since the last frame, it locks the surface canvas, lets the surface draw into it
 * under the holder's lock, and posts it. setRunning(false) ends the loop after the current pass.
 */
package com.rallelix.sevenheartsfree;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class SH_Machine extends Thread
{
    private SurfaceHolder    surfaceHolder;
    private SevenHeartsSurface surface;
    private long millis = 0;
    private long last = 0;
    private boolean _run = false;

    public SH_Machine(SurfaceHolder surfaceHolder, SevenHeartsSurface surface)
    {
        this.surfaceHolder = surfaceHolder;
        this.surface = surface;
        this.millis = System.currentTimeMillis();
        this.last = System.currentTimeMillis();
    }

    public void setRunning(boolean run)
    {
        this._run = run;
    }
    
    @Override
    public void run()
    {
        Canvas c;
        while (_run)
        {
        	this.millis = System.currentTimeMillis();
        	// The loop spins without sleeping between checks, so frames are spaced at just over 25
        	// ms.
        	if (this.millis - last > 25)
        	{
        		last = this.millis;
        		c = null;
        		try
        		{
        			c = surfaceHolder.lockCanvas(null);
        			synchronized (surfaceHolder)
        			{
        				surface.onDraw(c);
        			}
        		}
        		finally
        		{
        			// do this in a finally so that if an exception is thrown
        			// during the above, we don't leave the Surface in an
        			// inconsistent state
        			if (c != null)
        			{
        				surfaceHolder.unlockCanvasAndPost(c);
        			}
        		}
        	}
        }
    }
}
