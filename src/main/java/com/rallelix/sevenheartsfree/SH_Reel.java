/*
 * Animates one slot-machine reel: a strip of 24 random symbol indices scrolls downward through
 * three 256-pixel rows, advancing a little on each draw call. The caller sets spin to true to
 * start it, and the reel stops itself after a step count derived from reelnumber and flips.
 */
package com.rallelix.sevenheartsfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class SH_Reel
{
    public Bitmap[] images;   /** reel symbol images */

    public int index = 1;
    public int left = 0;
    public int top = 0;
    public int right = 0;
    public int bottom = 0;
    /**
     * Counts draw calls within one step. Odd means the rows sit half a tile lower; even means a
     * step just completed.
     */
    public int frame = 0;
    public int show_top = 0;
    public int show_middle = 1;
    public int show_bottom = 2;
    public boolean spin = false;

    public int top_y;
    public int mid_y;
    public int bot_y;
    public int[] reel;
    public int reelnumber = 1;
    /**
     * Symbol steps taken in the current spin; reset to 0 when the spin stops.
     */
    public int changes = 0;
    public int flips = 4;
	
	public SH_Reel(Bitmap[] images, int the_left, int the_top, int the_right, int the_bottom)
	{
		left = the_left;
		top = the_top;
		right = the_right;
		bottom = the_bottom;
        reel = new int[24];
        this.images = images;
        
        // The top row starts a full 256-pixel tile above top.
        this.top_y = this.top - 256;
        this.mid_y = this.top;
        this.bot_y = this.top + 256;

        for(int x = 0; x < 24; x++)
        {
            // Each entry is 0 to 5, so images needs at least six bitmaps.
            reel[x] = ((int)(Math.random() * 1000) % 6);
        }        
	}		
	
	public void draw(Canvas canvas)
	{
        Paint paint = new Paint();    
        
        // The frame test lets a reel that is halfway through a step finish it if spin was cleared
        // while frame was 1.
        if(this.spin || this.frame % 4 > 0)
        {
        	this.frame++;
            if(this.frame % 2 == 0)
            {
            	changes++;
                this.frame = 0;
                
                // Each row takes the symbol above it, the strip index wraps at 24, and positions
                // snap back to the tile grid.
                this.show_bottom = this.show_middle;
                this.show_middle = this.show_top;
                this.show_top++;
                
                this.top_y = this.top - 256;
                this.mid_y = this.top;
                this.bot_y = this.top + 256;

                if(this.show_top >= 24)
                {
                    this.show_top = 0;
                }
                if(this.show_middle >= 24)
                {
                    this.show_middle = 0;
                }
                if(this.show_bottom >= 24)
                {
                    this.show_bottom = 0;
                }
            }
            else
            {
                // Half-step: every row moves down 128 pixels, half a tile.
                this.top_y += 128;
                this.mid_y += 128;
                this.bot_y += 128;                
            }

            // For example, reelnumber 1 and flips 4 give 8 + 32 = 40 steps, or 80 draw calls.
            if(changes == (reelnumber * 8) + (flips * 8))
            {
            	this.spin = false;
            	this.changes = 0;
            }
        }
        
        canvas.drawBitmap(images[reel[show_top]], new Rect(0, 0, this.images[reel[show_top]].getWidth(), this.images[reel[show_top]].getHeight()), new Rect(this.left, this.top_y, this.right, this.top_y + 256), paint);
        canvas.drawBitmap(images[reel[show_middle]], new Rect(0, 0, this.images[reel[show_middle]].getWidth(), this.images[reel[show_middle]].getHeight()), new Rect(this.left, this.mid_y, this.right, this.mid_y + 256), paint);
        canvas.drawBitmap(images[reel[show_bottom]], new Rect(0, 0, this.images[reel[show_bottom]].getWidth(), this.images[reel[show_bottom]].getHeight()), new Rect(this.left, this.bot_y, this.right, this.bot_y + 256), paint);    
	
	}
	

}
