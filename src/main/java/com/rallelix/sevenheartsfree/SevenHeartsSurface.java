/*
 * Runs a three-reel slot game on a SurfaceView. Every screen is drawn into a fixed 1024x1024
 * off-screen bitmap, which is then scaled into the largest centred square of the real canvas. The
 * field state picks the screen: 0 the splash, 1 the machine, 2 the payout table, and touches move
 * between them and drive the buttons. An SH_Machine thread is started when the surface is created
 * and joined when it is destroyed. Bet and credits come from a pipe-separated string given to the
 * constructor and parsed by load; a spin takes the bet in onTouch, and drawMachine pays it out
 * once all three reels have stopped.
 */
package com.rallelix.sevenheartsfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * All game state lives in public fields that the draw methods, the surface callbacks and onTouch
 * read and change directly.
 */
public class SevenHeartsSurface extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener
{
	private static final String TAG = "SevenHeartsSurface";
	
	public SevenHearts sh;
	/**
	 * Screen selector read by onDraw: 0 splash, 1 machine, 2 payout table; only onTouch changes
	 * it.
	 */
	public int state = 0;
	
	Paint paint = new Paint();
	
	/**
	 * Six symbol bitmaps, filled in the constructor and handed to all three reels.
	 */
	public Bitmap [] rb = new Bitmap[6];
	public int reel_one = 1;
	public int reel_two = 1;
	public int reel_three = 1;
	
	public int spindown = 0;
	public int maxdown = 0;
	public int minusdown = 0;
	public int plusdown = 0;
	public int mindown = 0;
	
	/**
	 * Starting balance; load normally overwrites this and bet from the saved string.
	 */
	public long credits = 100;
	public long bet = 1;
	public double payout = 1.0;
	public long receipts = 0;
	public long payments = 0;
	public long spins = 0;
	public long spinsmaxed = 0;
	public long receiptsmaxed = 0;
	public long paymentsmaxed = 0;
	public long betsmaxed = 0;
	public long creditsmaxed = 0;
	
	public long last_millis = 0;
	public long current_millis = 0;
	/**
	 * Set to 0 by surfaceDestroyed and back to 1 by surfaceCreated; onDraw and drawMachine draw
	 * nothing while it is 0.
	 */
	public int running = 0;
	public int setup_complete = 0;
	public long frame = 0;
	/**
	 * Set to 1 when a spin takes the bet, and cleared by drawMachine when all three reels have
	 * stopped and the win is paid; while it is 1, new spins and bet changes are refused.
	 */
	public int spinning = 0;
	public int stopping = 0;
	
	/**
	 * Saved state in the form bet|credits|payout|receipts|payments, parsed by load.
	 */
	public String raw = "";
	/**
	 * Makes drawMachine call load only on its first frame.
	 */
	public int reloaded = 0;
	
	/**
	 * Drawing thread; surfaceCreated replaces it with a fresh one when the old one has already
	 * been started.
	 */
	public SH_Machine machine;

	/**
	 * Wraps img_buffer, so every screen draws here first and then copies the whole buffer to the
	 * real canvas in a single drawBitmap call.
	 */
	public Canvas bufferCanvas;
	public Bitmap img_buffer;
	
	// Cabinet Bitmaps
	public Bitmap img_cabinet;
	public Bitmap img_splash;
	
	// Machine Bitmaps
	public Bitmap img_machine;
	
	// Button Bitmaps
	public Bitmap img_spindown;
	public Bitmap img_spinup;
	public Bitmap img_maxdown;
	public Bitmap img_maxup;
	public Bitmap img_minusdown;
	public Bitmap img_minusup;
	public Bitmap img_onedown;
	public Bitmap img_oneup;
	public Bitmap img_plusdown;
	public Bitmap img_plusup;
	
	// Display Bitmaps
	public Bitmap img_display;
	
	// Heart Bitmaps
	public Bitmap img_blueheart;
	public Bitmap img_yellowheart;
	public Bitmap img_redheart;
	
	// Lights Bitmap
	public Bitmap img_lights;
	
	// Seven Bitmaps
	public Bitmap img_blueseven;
	public Bitmap img_greenseven;
	public Bitmap img_redseven;

	// Digits Bitmap
	public Bitmap img_digits;
	
	// Payout Bitmap
	public Bitmap img_payout;
	
	// Reels
	public SH_Reel r1;
	public SH_Reel r2;
	public SH_Reel r3;
	
	// Buttons
	public SH_Button bt_spin;
	public SH_Button bt_one;
	public SH_Button bt_down;
	public SH_Button bt_up;
	public SH_Button bt_max;
	public SH_Button bt_payout;

	/**
	 * Destination cells, in buffer coordinates, for the up to 11 characters of the credits row and
	 * the bet row.
	 */
	public Rect [] coord_credits;	
	public Rect [] coord_bet;	
	
	// **************************************************
	// Constructor
	// **************************************************
	public SevenHeartsSurface(Context context, String ln)
	{
		super(context);
		getHolder().addCallback(this);
		// The thread gets the same holder this view listens to, but it is only started in
		// surfaceCreated.
		this.machine = new SH_Machine(getHolder(), this);
		this.state = 0;
		
		// Create a buffer bitmap for double-buffered drawing
		this.img_buffer = Bitmap.createBitmap(1024,1024,Bitmap.Config.ARGB_8888);
		this.bufferCanvas = new Canvas(img_buffer);
		
		// Load Cabinet Bitmaps
		this.img_cabinet = BitmapFactory.decodeResource(getResources(), R.drawable.cabinet);
		this.img_splash = BitmapFactory.decodeResource(getResources(), R.drawable.sevenhearts);
		
		// Load Machine Bitmap
		this.img_machine = BitmapFactory.decodeResource(getResources(), R.drawable.machine);
		
		// Load Button Bitmaps
		this.img_spindown = BitmapFactory.decodeResource(getResources(), R.drawable.button_down);
		this.img_spinup = BitmapFactory.decodeResource(getResources(), R.drawable.button_up);
		this.img_maxdown = BitmapFactory.decodeResource(getResources(), R.drawable.button_max_down);
		this.img_maxup = BitmapFactory.decodeResource(getResources(), R.drawable.button_max_up);
		this.img_minusdown = BitmapFactory.decodeResource(getResources(), R.drawable.button_minus_down);
		this.img_minusup = BitmapFactory.decodeResource(getResources(), R.drawable.button_minus_up);
		this.img_onedown = BitmapFactory.decodeResource(getResources(), R.drawable.button_one_down);
		this.img_oneup = BitmapFactory.decodeResource(getResources(), R.drawable.button_one_up);
		this.img_plusdown = BitmapFactory.decodeResource(getResources(), R.drawable.button_plus_down);
		this.img_plusup = BitmapFactory.decodeResource(getResources(), R.drawable.button_plus_up);
		
		// Load Display Bitmap
		this.img_display = BitmapFactory.decodeResource(getResources(), R.drawable.display);
				
		// Load Heart Bitmaps
		this.img_blueheart = BitmapFactory.decodeResource(getResources(), R.drawable.heart_blue);
		this.img_yellowheart = BitmapFactory.decodeResource(getResources(), R.drawable.heart_yellow);
		this.img_redheart = BitmapFactory.decodeResource(getResources(), R.drawable.heart_red);
		
		// Load Lights Bitmap
		this.img_lights = BitmapFactory.decodeResource(getResources(), R.drawable.lights);

		// Load Seven Bitmaps
		this.img_blueseven = BitmapFactory.decodeResource(getResources(), R.drawable.seven_blue);
		this.img_greenseven = BitmapFactory.decodeResource(getResources(), R.drawable.seven_green);
		this.img_redseven = BitmapFactory.decodeResource(getResources(), R.drawable.seven_red);
		
		// Load Digits Bitmap
		this.img_digits = BitmapFactory.decodeResource(getResources(), R.drawable.digits);

		// Load Payout Bitmap
		this.img_payout = BitmapFactory.decodeResource(getResources(), R.drawable.payout);
		
		this.last_millis = System.currentTimeMillis();
		this.current_millis = System.currentTimeMillis();
		
		// Each decoded bitmap is replaced by a copy of fixed size; the draw calls later stretch
		// them again to their destination rects, so these sizes set how much detail is sampled,
		// not the size on screen.
		this.img_cabinet = getResizedBitmap(this.img_cabinet, 256, 256);
		this.img_splash = getResizedBitmap(this.img_splash, 512, 512);
		
		this.img_machine = getResizedBitmap(this.img_machine, 512, 512);
		
		this.img_spindown = getResizedBitmap(this.img_spindown, 256, 256);
		this.img_spinup = getResizedBitmap(this.img_spinup, 256, 256);
		this.img_maxdown = getResizedBitmap(this.img_maxdown, 128, 128);
		this.img_maxup = getResizedBitmap(this.img_maxup, 128, 128);
		this.img_minusdown = getResizedBitmap(this.img_minusdown, 128, 128);
		this.img_minusup = getResizedBitmap(this.img_minusup, 128, 128);
		this.img_onedown = getResizedBitmap(this.img_onedown, 128, 128);
		this.img_oneup = getResizedBitmap(this.img_oneup, 128, 128);
		this.img_plusdown = getResizedBitmap(this.img_plusdown, 128, 128);
		this.img_plusup = getResizedBitmap(this.img_plusup, 128, 128);

		this.img_display = getResizedBitmap(this.img_display, 512, 512);
		
		this.img_blueheart = getResizedBitmap(this.img_blueheart, 128, 128);
		this.img_yellowheart = getResizedBitmap(this.img_yellowheart, 128, 128);
		this.img_redheart = getResizedBitmap(this.img_redheart, 128, 128);

		this.img_lights = getResizedBitmap(this.img_lights, 512, 512);
		
		this.img_blueseven = getResizedBitmap(this.img_blueseven, 128, 128);
		this.img_greenseven = getResizedBitmap(this.img_greenseven,  128, 128);
		this.img_redseven = getResizedBitmap(this.img_redseven, 128, 128);
		
		// The digit cells picked in drawMachine are given in 512x512 coordinates, so this size
		// must stay in step with them.
		this.img_digits = getResizedBitmap(this.img_digits, 512, 512);

		this.img_payout = getResizedBitmap(this.img_payout, 512, 512);
		
		// Order in which the symbols are passed to every SH_Reel.
		rb[0] = img_redheart;
		rb[1] = img_blueseven;
		rb[2] = img_blueheart;
		rb[3] = img_greenseven;
		rb[4] = img_yellowheart;
		rb[5] = img_redseven;

		// Set Reel Locations
		this.r1 = new SH_Reel(rb, 74, 72, 330, 328);
		this.r2 = new SH_Reel(rb, 344, 72, 600, 328);
		this.r3 = new SH_Reel(rb, 614, 72, 870, 328);
		
		// Set Reel Numbers
		this.r1.reelnumber = 1;
		this.r2.reelnumber = 2;
		this.r3.reelnumber = 3;
		
		// Set Drawing Variable
		this.running = 1;
		
		// For All Buttons:
		// Button Left, Button Top, Button Right, Button Bottom, Button Bitmap: Normal, Button Bitmap: Down
		this.bt_spin = new SH_Button(768, 768, 1024, 1024, this.img_spinup, this.img_spindown);
		this.bt_one = new SH_Button(64, 864, 192, 992, this.img_oneup, this.img_onedown);
		this.bt_down = new SH_Button(208, 864, 336, 992, this.img_minusup, this.img_minusdown);
		this.bt_up = new SH_Button(352, 864, 480, 992, this.img_plusup, this.img_plusdown);
		this.bt_max = new SH_Button(496, 864, 624, 992, this.img_maxup, this.img_maxdown);
		// The payout button uses the cabinet image for both its normal and its down look.
		this.bt_payout = new SH_Button(64, 704, 192, 832, this.img_cabinet, this.img_cabinet);
		
		this.raw = ln;
		
		
		// Eleven cells per row is the most drawMachine shows; characters past index 10 are not
		// drawn.
		coord_credits = new Rect[11];
		coord_bet = new Rect[11];
		
		// One 75x75 cell per display position for the credits and bet rows
		for (int disp_pos = 0; disp_pos < 11; disp_pos++)
		{
			// Cell x starts at 8 and steps by 75, so position 0 spans 8–83 and position 10 spans
			// 758–833; credits sit at y 392–467 and bet at y 552–627.
			Rect r_c = new Rect((disp_pos*75)+8,
								392,
								(disp_pos*75)+8+75,
								392+75);

			Rect r_b = new Rect((disp_pos*75)+8,
								552,
								(disp_pos*75)+8+75,
								552+75);

			Log.d("7H", disp_pos + " : " + r_c.toString());
			Log.d("7H", disp_pos + " : " + r_b.toString());
			
			coord_credits[disp_pos] = r_c;
			coord_bet[disp_pos] = r_b;		
		}
	}
	
	/**
	 * Returns a new bitmap stretched to newWidth by newHeight with separate x and y factors; for a
	 * 300x200 source asked for 128x128 the factors are about 0.427 and 0.64. Height comes first in
	 * the parameter list, but every caller passes equal values.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth)
	{ 
		int width = bm.getWidth(); 
		int height = bm.getHeight(); 
		float scaleWidth = ((float) newWidth) / width; 
		float scaleHeight = ((float) newHeight) / height;
		
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight); 
		// Filtering is off, so the scaled copy samples the nearest pixels rather than smoothing
		// them.
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false); 
		
		return resizedBitmap; 
	} 	

	@Override
	public void onDraw(Canvas canvas)
	{
		// Nothing is drawn while running is 0; surfaceDestroyed sets it before joining the thread.
		if (this.running == 1)
		{
			// Any state other than 0, 1 or 2 draws nothing and leaves the canvas as it was.
			switch (this.state)
			{
				case 0:
					this.drawTitle(canvas);
					break;
				case 1:
					this.drawMachine(canvas);
					break;
				case 2:
					this.drawPayout(canvas);
					break;
				default:
					break;
			}	
		}
	}
	
	/**
	 * Draws the splash, and also hands every button the scale factor and offsets of the current
	 * square. drawMachine does not set these, so the machine screen keeps the values set here.
	 */
	public void drawTitle(Canvas canvas)
	{
		int cwidth = canvas.getWidth();
		int cheight = canvas.getHeight();
		int cdimension = 0;
		
		if (cwidth <= cheight)
			cdimension = cwidth;
		else
			cdimension = cheight;
		
		int left = (cwidth - cdimension) / 2;
		int top = (cheight - cdimension) / 2;
		int right = left + cdimension;
		int bottom = top + cdimension;
		
		// Buffer pixels per screen pixel; e.g. a 1080x1920 canvas gives cdimension 1080, left 0,
		// top 420 and scaling 1024/1080 ≈ 0.948.
		double scaling = ((double)1024/cdimension);
		
		this.bt_spin.scaling = scaling;
		this.bt_spin.padding_left = left;
		this.bt_spin.padding_top = top;
		
		this.bt_one.scaling = scaling;
		this.bt_one.padding_left = left;
		this.bt_one.padding_top = top;

		this.bt_down.scaling = scaling;
		this.bt_down.padding_left = left;
		this.bt_down.padding_top = top;

		this.bt_up.scaling = scaling;
		this.bt_up.padding_left = left;
		this.bt_up.padding_top = top;

		this.bt_max.scaling = scaling;
		this.bt_max.padding_left = left;
		this.bt_max.padding_top = top;

		this.bt_payout.scaling = scaling;
		this.bt_payout.padding_left = left;
		this.bt_payout.padding_top = top;
		
		// Blackout background
		this.bufferCanvas.drawRect(new Rect(0, 0, 1024, 1024), this.paint);
		
		// Draw the splash screen
		this.bufferCanvas.drawBitmap(this.img_splash,
									new Rect(0, 0, this.img_splash.getWidth(), this.img_splash.getHeight()),
									new Rect(0, 0, 1024, 1024),
									this.paint);
		
		// Draw the double-buffered image to the destination image
		canvas.drawBitmap(this.img_buffer,
						new Rect(0, 0, this.img_buffer.getWidth(), this.img_buffer.getHeight()),
						new Rect(left, top, right, bottom),
						this.paint);
	}

	/**
	 * Settles a finished spin, then draws reels, machine overlays, the credit and bet text and the
	 * buttons into the buffer. On its first call it reloads the saved string, so any values set
	 * before the first machine frame are replaced by it.
	 */
	public void drawMachine(Canvas canvas)
	{
		if (this.reloaded == 0)
		{
			this.load(this.raw);
			this.reloaded = 1;
		}

		if (this.running == 1)
		{
			int cwidth = canvas.getWidth();
			int cheight = canvas.getHeight();
			int cdimension = 0;
			
			if (cwidth <= cheight)
				cdimension = cwidth;
			else
				cdimension = cheight;
			
			int left = (cwidth - cdimension) / 2;
			int top = (cheight - cdimension) / 2;
			int right = left + cdimension;
			int bottom = top + cdimension;
						
			if (this.spinning == 1)
			{
				// Payout happens once, on the first frame after all three reels stop; clearing
				// spinning first keeps later frames from paying again.
				if (r1.spin == false && r2.spin == false && r3.spin == false)
				{
					this.spinning = 0;
					
					// The middle row of each reel is the pay line.
					int result1 = r1.reel[r1.show_middle];
					int result2 = r2.reel[r2.show_middle];
					int result3 = r3.reel[r3.show_middle];
					
					// Checks run in order and the first match wins. Three alike pay 500, 250, 100,
					// 50, 25 or 10 times the bet for values 0 to 5; then a pair that includes reel
					// one pays 8, 6, 5, 4, 3 or 2 times; then a pair of reels two and three pays
					// the same. E.g. 5,3,3 pays bet*4, and 2,4,5 pays 0.
					long win = 0;
					
					// Determine what we won.
					if (result1 == 0 && result2 == result1 && result3 == result2)
					{
						win = this.bet*500;
					}
					else if (result1 == 1 && result2 == result1 && result3 == result2)
					{
						win = this.bet*250;
					}
					else if (result1 == 2 && result2 == result1 && result3 == result2)
					{
						win = this.bet*100;
					}
					else if (result1 == 3 && result2 == result1 && result3 == result2)
					{
						win = this.bet*50;
					}
					else if (result1 == 4 && result2 == result1 && result3 == result2)
					{
						win = this.bet*25;
					}
					else if (result1 == 5 && result2 == result1 && result3 == result2)
					{
						win = this.bet*10;
					}
					else if (result1 == 0 && (result2 == result1 || result3 == result1))
					{
						win = this.bet*8;
					}
					else if (result1 == 1 && (result2 == result1 || result3 == result1))
					{
						win = this.bet*6;
					}
					else if (result1 == 2 && (result2 == result1 || result3 == result1))
					{
						win = this.bet*5;
					}
					else if (result1 == 3 && (result2 == result1 || result3 == result1))
					{
						win = this.bet*4;
					}
					else if (result1 == 4 && (result2 == result1 || result3 == result1))
					{
						win = this.bet*3;
					}
					else if (result1 == 5 && (result2 == result1 || result3 == result1))
					{
						win = this.bet*2;
					}
					else if (result2 == 0 && (result2 == result1 || result3 == result2))
					{
						win = this.bet*8;
					}
					else if (result2 == 1 && (result2 == result1 || result3 == result2))
					{
						win = this.bet*6;
					}
					else if (result2 == 2 && (result2 == result1 || result3 == result2))
					{
						win = this.bet*5;
					}
					else if (result2 == 3 && (result2 == result1 || result3 == result2))
					{
						win = this.bet*4;
					}
					else if (result2 == 4 && (result2 == result1 || result3 == result2))
					{
						win = this.bet*3;
					}
					else if (result2 == 5 && (result2 == result1 || result3 == result2))
					{
						win = this.bet*2;
					}
				
					// The bet was taken when the spin started, so a win of bet*2 returns the stake
					// plus one bet of profit.
					this.credits = this.credits + win;
					
					// Update Metrics
					this.receipts += this.bet;
					this.payments += win;
					this.spins += 1;
					
					// A loss that empties the balance gives back one credit at bet 1, so play can
					// continue.
					if (this.credits == 0)
					{
						this.bet = 1;
						this.credits = 1;
					}
				}

			}
			
			
			// Blackout background
			this.bufferCanvas.drawRect(new Rect(0, 0, 1024, 1024), this.paint);
			
			// Draw reels
			r1.draw(this.bufferCanvas);
			// The reels are drawn before the machine, lights and display images, which are painted
			// over them.
			r2.draw(this.bufferCanvas);
			r3.draw(this.bufferCanvas);
			
			// Draw machine
			this.bufferCanvas.drawBitmap(this.img_machine,
									new Rect(0, 0, this.img_machine.getWidth(), this.img_machine.getHeight()),
									new Rect(0, 0, 1024, 1024),
									this.paint);
			
			// Draw lights
			this.bufferCanvas.drawBitmap(this.img_lights,
									new Rect(0, 0, this.img_lights.getWidth(), this.img_lights.getHeight()),
									new Rect(0, 0, 1024, 1024),
									this.paint);
			
			// Draw display
			this.bufferCanvas.drawBitmap(this.img_display,
									new Rect(0, 0, this.img_display.getWidth(), this.img_display.getHeight()),
									new Rect(0, 0, 1024, 1024),
									this.paint);

			// Draw credits and bet
			
			String s_credits = "C:" + String.valueOf(this.credits);
			// The label fills the first two cells, so up to nine digits fit the 11 cells; e.g. 100
			// credits gives "C:100" in cells 0 to 4.
			String s_bet = "B:" + String.valueOf(this.bet);
			
			String s_digit = "";
			
			// Walks all 11 cells from right to left; cells beyond a string's length are skipped
			// and show the display image underneath.
			for (int disp_pos = 10; disp_pos >= 0; disp_pos--)
			{
				// Each character is drawn from its cell in the digits sheet
				
				if (s_credits.length() > disp_pos)
				{
					// A character without its own branch falls back to the top-left cell of the
					// sheet.
					s_digit = s_credits.substring(disp_pos, disp_pos+1);
					
					if (s_digit.equals("C"))
						this.bufferCanvas.drawBitmap(this.img_digits, new Rect(383,255,511,383), coord_credits[disp_pos], this.paint);
					else if (s_digit.equals("0"))
						this.bufferCanvas.drawBitmap(this.img_digits, new Rect(127,0,255,127), coord_credits[disp_pos], this.paint);
					else if (s_digit.equals("1"))
						this.bufferCanvas.drawBitmap(this.img_digits, new Rect(255,0,383,127), coord_credits[disp_pos], this.paint);
					else if (s_digit.equals("2"))
						this.bufferCanvas.drawBitmap(this.img_digits, new Rect(383,0,511,127), coord_credits[disp_pos], this.paint);
					else if (s_digit.equals("3"))
						this.bufferCanvas.drawBitmap(this.img_digits, new Rect(0,127,127,255), coord_credits[disp_pos], this.paint);
					else if (s_digit.equals("4"))
						this.bufferCanvas.drawBitmap(this.img_digits, new Rect(127,127,255,255), coord_credits[disp_pos], this.paint);
					else if (s_digit.equals("5"))
						this.bufferCanvas.drawBitmap(this.img_digits, new Rect(255,127,383,255), coord_credits[disp_pos], this.paint);		
					else if (s_digit.equals("6"))
						this.bufferCanvas.drawBitmap(this.img_digits, new Rect(383,127,511,255), coord_credits[disp_pos], this.paint);
					else if (s_digit.equals("7"))
						this.bufferCanvas.drawBitmap(this.img_digits, new Rect(0,255,127,383), coord_credits[disp_pos], this.paint);						
					else if (s_digit.equals("8"))
						this.bufferCanvas.drawBitmap(this.img_digits, new Rect(127,255,255,383), coord_credits[disp_pos], this.paint);						
					else if (s_digit.equals("9"))
						this.bufferCanvas.drawBitmap(this.img_digits, new Rect(255,255,383,383), coord_credits[disp_pos], this.paint);
					else if (s_digit.equals(":"))
						this.bufferCanvas.drawBitmap(this.img_digits, new Rect(127,383,255,511), coord_credits[disp_pos], this.paint);
					
					else
						this.bufferCanvas.drawBitmap(this.img_digits, new Rect(0,0,127,127), coord_credits[disp_pos], this.paint);
				}
				
				if (s_bet.length() > disp_pos)
				{
					// Same lookup as the credits row except for the B label; onTouch caps bet at
					// 100, but load can set any value.
					s_digit = s_bet.substring(disp_pos, disp_pos+1);
					
					if (s_digit.equals("B"))
						this.bufferCanvas.drawBitmap(this.img_digits, new Rect(0,383,127,511), coord_bet[disp_pos], this.paint);
					else if (s_digit.equals("0"))
						this.bufferCanvas.drawBitmap(this.img_digits, new Rect(127,0,255,127), coord_bet[disp_pos], this.paint);
					else if (s_digit.equals("1"))
						this.bufferCanvas.drawBitmap(this.img_digits, new Rect(255,0,383,127), coord_bet[disp_pos], this.paint);
					else if (s_digit.equals("2"))
						this.bufferCanvas.drawBitmap(this.img_digits, new Rect(383,0,511,127), coord_bet[disp_pos], this.paint);
					else if (s_digit.equals("3"))
						this.bufferCanvas.drawBitmap(this.img_digits, new Rect(0,127,127,255), coord_bet[disp_pos], this.paint);
					else if (s_digit.equals("4"))
						this.bufferCanvas.drawBitmap(this.img_digits, new Rect(127,127,255,255), coord_bet[disp_pos], this.paint);
					else if (s_digit.equals("5"))
						this.bufferCanvas.drawBitmap(this.img_digits, new Rect(255,127,383,255), coord_bet[disp_pos], this.paint);		
					else if (s_digit.equals("6"))
						this.bufferCanvas.drawBitmap(this.img_digits, new Rect(383,127,511,255), coord_bet[disp_pos], this.paint);
					else if (s_digit.equals("7"))
						this.bufferCanvas.drawBitmap(this.img_digits, new Rect(0,255,127,383), coord_bet[disp_pos], this.paint);						
					else if (s_digit.equals("8"))
						this.bufferCanvas.drawBitmap(this.img_digits, new Rect(127,255,255,383), coord_bet[disp_pos], this.paint);						
					else if (s_digit.equals("9"))
						this.bufferCanvas.drawBitmap(this.img_digits, new Rect(255,255,383,383), coord_bet[disp_pos], this.paint);
					else if (s_digit.equals(":"))
						this.bufferCanvas.drawBitmap(this.img_digits, new Rect(127,383,255,511), coord_bet[disp_pos], this.paint);
					
					else
						this.bufferCanvas.drawBitmap(this.img_digits, new Rect(0,0,127,127), coord_bet[disp_pos], this.paint);
				}
			}
			
			// Buttons draw last, so they sit on top of everything else in the buffer.
			this.bt_spin.onDraw(this.bufferCanvas);
			this.bt_one.onDraw(this.bufferCanvas);
			this.bt_down.onDraw(this.bufferCanvas);
			this.bt_up.onDraw(this.bufferCanvas);
			this.bt_max.onDraw(this.bufferCanvas);
			this.bt_payout.onDraw(this.bufferCanvas);
			
			// Black out the actual canvas
			canvas.drawRect(new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), this.paint);
			
			// Draw the double-buffered image to the destination image
			canvas.drawBitmap(this.img_buffer,
							new Rect(0, 0, this.img_buffer.getWidth(), this.img_buffer.getHeight()),
							new Rect(left, top, right, bottom),
							this.paint);
		}

	}
	
	/**
	 * Shows the payout table image scaled into the same centred square, using its own default
	 * Paint instead of the shared one.
	 */
	public void drawPayout(Canvas canvas)
	{
		int cwidth = canvas.getWidth();
		int cheight = canvas.getHeight();
		int cdimension = 0;
		
		if (cwidth <= cheight)
			cdimension = cwidth;
		else
			cdimension = cheight;
	
		int left = (cwidth - cdimension) / 2;
		int top = (cheight - cdimension) / 2;
		int right = left + cdimension;
		int bottom = top + cdimension;
			
		Paint paint = new Paint();
		
		// Blackout background
		this.bufferCanvas.drawRect(new Rect(0, 0, 1024, 1024), paint);
		
		// Draw payout table
		this.bufferCanvas.drawBitmap(this.img_payout,
									new Rect(0, 0, this.img_payout.getWidth(), this.img_payout.getHeight()),
									new Rect(0, 0, 1024, 1024),
									paint);
		
		// Draw the double-buffered image to the destination image
		canvas.drawBitmap(this.img_buffer,
						new Rect(0, 0, this.img_buffer.getWidth(), this.img_buffer.getHeight()),
						new Rect(left, top, right, bottom),
						paint);
		
	}
	
	/**
	 * A size change needs no work here because every draw call measures the canvas again.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		
	}

	/**
	 * Starts the drawing thread; a Java Thread cannot be started twice, so after an earlier run a
	 * new SH_Machine is created instead. It then reloads the saved string and turns drawing back
	 * on.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		if (machine.getState() == Thread.State.NEW)
		{
			Log.d("7H", "Surface Created");
			this.machine.setRunning(true);
			this.machine.start();
		}
		else
		{
			getHolder().addCallback(this);
			this.machine = new SH_Machine(getHolder(), this);
			this.machine.setRunning(true);
			this.machine.start();
		}
			
		// Because of this call, bet and credits go back to the values in the saved string each
		// time the surface is created again.
		this.load(this.raw);
		this.running = 1;
	}

	/**
	 * Stops the thread and waits for it to end before the surface goes away, retrying the join
	 * each time the wait is interrupted.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		boolean retry = true;
		
		this.machine.setRunning(false);
		this.running = 0;
		
		while (retry)
		{
			try
			{
				this.machine.join();
				retry = false;
			}
			catch (InterruptedException e)
			{
				
			}
		}
	}


	/**
	 * Always consumes the event. On the splash any event moves to the machine. On the machine,
	 * each button acts on ACTION_DOWN inside its area and drops its pressed look on ACTION_UP. On
	 * the payout table a press returns to the machine.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{		
		// Any action, even a move or an up, leaves the splash, and the saved string is loaded
		// again.
		if (this.state == 0)
		{
			this.state++;
			
			this.load(this.raw);
		}
		else if (this.state == 1)
		{
			// Raw view coordinates are passed to each button's check as they are.
			double x = event.getX(); 
			double y = event.getY();
	
			if (this.bt_spin.check(x,y))
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					this.bt_spin.pressed = 1;
					
					// A spin needs enough credits for the bet and no spin already running; the bet
					// is taken at once and any win is added in drawMachine.
					if (this.credits >= this.bet && this.spinning == 0)
					{
						this.credits -= this.bet;
						
						// (int)(random*10000) lies in 0–9999, so % 10 gives each reel a flip count
						// from 0 to 9.
						this.r1.flips = (int)(Math.random() * 10000) % 10;
						this.r1.spin = true;
						
						this.r2.flips = (int)(Math.random() * 10000) % 10;
						this.r2.spin = true;
						
						this.r3.flips = (int)(Math.random() * 10000) % 10;
						this.r3.spin = true;
						
						this.spinning = 1;
					}
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// Releasing only resets the look, because the spin already started on the
					// press.
					this.bt_spin.pressed = 0;
				}
				else if (event.getAction() == MotionEvent.ACTION_POINTER_UP)
				{
					
				}
				else if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN)
				{
					
				}
				else if (event.getAction() == MotionEvent.ACTION_MOVE)
				{
					
				}
				
				
			}
			
			if (this.bt_one.check(x, y))
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// Bet changes wait until a spin has settled, so the payout uses the bet that
					// was taken.
					if (this.spinning == 0)
					{
						this.bet = 1;
					}
					
					this.bt_one.pressed = 1;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					this.bt_one.pressed = 0;
				}
			}
			
			if (this.bt_down.check(x, y))
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// This button never lowers the bet below 1.
					if (this.bet > 1 && this.spinning == 0)
					{
						this.bet -= 1;
					}
					
					this.bt_down.pressed = 1;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					this.bt_down.pressed = 0;
				}
			}		
			
			if (this.bt_up.check(x, y))
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// This button never raises the bet above 100.
					if (this.bet < 100 && this.spinning == 0)
					{
						this.bet += 1;
					}
					
					this.bt_up.pressed = 1;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					this.bt_up.pressed = 0;
				}
			}		
	
			if (this.bt_max.check(x, y))
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// Max bets the whole balance when it is 100 or less, otherwise 100; e.g. 37
					// credits give bet 37, and 250 give 100.
					if (this.credits <= 100 && this.spinning == 0)
					{
						this.bet = this.credits;
					}
					else if (this.spinning == 0)
					{
						this.bet = 100;
					}
					
					this.bt_max.pressed = 1;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					this.bt_max.pressed = 0;
				}
			}		
			

			// Only a press switches screens; this button's pressed look is never set.
			if (this.bt_payout.check(x, y))
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					this.state = 2;
					Log.d("7H", "S=2");
				}
				
			}		
			
		}
		else if (this.state == 2)
		{
			// A press anywhere returns to the machine.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				this.state = 1;
				Log.d("7H", "S=1");
			}			
		}
		
		return true;
	}
	
	/**
	 * Parses the saved string bet|credits|payout|receipts|payments; e.g. "5|200|1.0|10|20" gives
	 * bet 5, credits 200, payout 1.0, receipts 10 and payments 20.
	 */
	public void load(String data)
	{
		try
		{
			Log.d("7H", "SubLoad:" + data);
			
			int pipe;
			int oldpipe;
			String data_bet = "";
			String data_credits = "";
			String data_payout = "";
			String data_receipts = "";
			String data_payments = "";
			
			// Surrounding whitespace, such as a trailing newline, is removed before splitting.
			data = data.trim();
			
			// Format: bet|credits|payout|receipts|payments
			pipe = data.indexOf("|");
			// With fewer than four pipes, indexOf returns -1 and substring throws, which the catch
			// below handles.
			data_bet = data.substring(0, pipe);
			oldpipe = pipe;
			pipe = data.indexOf("|", pipe+1);
			data_credits = data.substring(oldpipe+1, pipe);
			oldpipe = pipe;
			pipe = data.indexOf("|", pipe+1);
			data_payout = data.substring(oldpipe+1, pipe);
			oldpipe = pipe;
			pipe = data.indexOf("|", pipe+1);
			data_receipts = data.substring(oldpipe+1, pipe);
			oldpipe = pipe;
			// Everything after the fourth pipe, including any further pipes, goes into payments.
			data_payments = data.substring(oldpipe+1);
			
			Log.d("7H", "Data Bet : " + data_bet);
			Log.d("7H", "Data Crd : " + data_credits);
			Log.d("7H", "Data Pot : " + data_payout);
			Log.d("7H", "Data Rct : " + data_receipts);
			Log.d("7H", "Data Pay : " + data_payments);
			
			// Fields are set in this order, so if a later field fails to parse, the earlier ones
			// keep their new values.
			this.bet = Long.parseLong(data_bet);
			this.credits = Long.parseLong(data_credits);
			this.payout = Double.parseDouble(data_payout);
			this.receipts = Long.parseLong(data_receipts);
			this.payments = Long.parseLong(data_payments);
			
		}
		catch (Exception e)
		{
			// Any error, a null string included, is only printed; the fields then hold whatever
			// values they already had or were just given.
			e.printStackTrace();
		}
	}
}
