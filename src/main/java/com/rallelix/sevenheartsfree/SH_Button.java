/*
 * Holds a rectangular on-screen button with two bitmaps. check maps a touch point through padding
 * and scaling into the button's coordinates and tests it against the bounds, and onDraw paints the
 * up or down image depending on pressed.
 */
package com.rallelix.sevenheartsfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class SH_Button
{
	public int left = 0;
	public int top = 0;
	public int right = 0;
	public int bottom = 0;
	public double scaling = 0;
	public Bitmap up;
	public Bitmap down;
	public int padding_left = 0;
	public int padding_top = 0;
	public int pressed = 0;
	
	public SH_Button(int the_left, int the_top, int the_right, int the_bottom, Bitmap the_up, Bitmap the_down)
	{
		left = the_left;
		top = the_top;
		right = the_right;
		bottom = the_bottom;
		up = the_up;
        down = the_down;
        pressed = 0;		
	}		

    public void updatePosition(int the_left, int the_top, int the_right, int the_bottom)
    {
            left = the_left;
            top = the_top;
            right = the_right;
            bottom = the_bottom;
            pressed = 0;        
    }		
	
	/**
	 * Removes the padding from the touch point and multiplies by scaling before an inclusive
	 * bounds test; with scaling 2, padding_left 10 and x 60, the tested x is 120 - 20 = 100.
	 */
	public boolean check(double x,double y)
	{
		if(	(x * scaling) - (padding_left * scaling) >= left &&
			(x * scaling) - (padding_left * scaling) <= right &&
			(y * scaling) - (padding_top  * scaling) >= top  &&
			(y * scaling) - (padding_top  * scaling) <= bottom )
		{
			return (true);
		}			
		return(false);
	}
	
	public void onDraw(Canvas canvas)
	{
        Paint paint = new Paint();
        // Any nonzero pressed value shows the down image, and the whole bitmap is stretched to
        // fill left, top, right, bottom.
        if(pressed == 0)
        {
    		canvas.drawBitmap(up, new Rect(0, 0, up.getWidth(), up.getHeight()), new Rect(left, top, right, bottom), paint);
        }
        else
        {
    		canvas.drawBitmap(down, new Rect(0, 0, down.getWidth(), down.getHeight()), new Rect(left, top, right, bottom), paint);        	
        }
	}
}
