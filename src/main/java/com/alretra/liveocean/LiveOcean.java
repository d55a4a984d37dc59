/*
 * Runs an Android live wallpaper that paints a layered scene each frame: a background, rock and
 * coral bitmaps, Bot, Light and seven Ca sprite groups, and one ThucAn object. Each setting in the
 * shared preferences file is a choice word that is joined to a suffix to find an integer-array
 * resource, and only element 0 of that array is used. The engine's constructor loads every
 * setting, onCreate measures the screen and builds the scaled bitmaps and sprite arrays from those
 * values, and drawFrame then reposts itself through a Handler about 25 times a second while the
 * wallpaper is visible. Touch input feeds a horizontal drag that scrolls the coral layers, and a
 * tap position goes to the sprite groups and the ThucAn object when the matching settings are on.
 */
package com.alretra.liveocean;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

public class LiveOcean extends WallpaperService {
	/**
	 * The engine registers its listener only on this file name, so anything that writes these
	 * settings must use the same name for changes to be picked up.
	 */
	public static final String SHARED_PREFS_NAME = "liveoceanwallpaper_settings";
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public Engine onCreateEngine() {
		// Each call builds a new engine with its own bitmaps, sprite arrays, draw loop and
		// preference listener.
		return new LO();
	}
	/**
	 * Holds all scene state for one wallpaper instance. The constructor loads settings, onCreate
	 * builds objects sized to the screen, and visibility changes start or stop the drawFrame loop.
	 */
	class LO extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener
		{
		private final Handler mHandler = new Handler();
		private final Paint mPaint = new Paint();{
			mPaint.setColor(Color.WHITE);
	        mPaint.setAntiAlias(true);
	        mPaint.setStrokeWidth(2);
	        mPaint.setStrokeCap(Paint.Cap.ROUND);
	        mPaint.setStyle(Paint.Style.STROKE);
		}
		/**
		 * Each run draws one frame, and drawFrame posts this same Runnable again, which forms the
		 * animation loop.
		 */
		private final Runnable mDrawLW = new Runnable() {
			@Override
			public void run() {
				drawFrame();
			}
		};
		int xOffset = 0;
	    int SCRwidth, SCRheight;
		Bitmap nenBitmap, nenBitmap_, dadBitmap, dadBitmap_, datBitmap, datBitmap_, shBitmap, shBitmap_;
		Matrix matrixNen, matrixDad, matrixDat, matrixSH;
		//Bot 
		int bot20Max = 50, speedBot20s = 2, bot20Nrs = 1, speedBot20ss = 3, bot20Nrss = 3,bot40Nr = bot20Max/2;
		int speedBot20, speedBot40;
		/**
		 * bots20s and bots20ss are small fixed groups drawn by drawBotss, while bots20 and bots40
		 * are the setting-driven groups drawn by drawBot.
		 */
		private Bot[] bots20, bots20s, bots20ss, bots40;
		Bitmap bBitmap20, bBitmap20s, bBitmap20ss, bBitmap40;
		//Light
		int lightMax = 10;
		int speedL;
		private Light[] lights;
		Bitmap lBitmap, lBitmap_; Matrix matrixL;
		//Ca
		int ca1Max=5, caFPS = 40, ca2Max=5, ca3Max=5, ca4Max=5, ca5Max=5, ca6Max=5, ca7Max=5;
		/**
		 * Filled by getSCR from the screen width and the speedFishes1 setting before createCa
		 * passes them to the constructors.
		 */
		float ca1Speed, ca2Speed, ca3Speed, ca4Speed, ca5Speed, ca6Speed, ca7Speed;
		Bitmap ca1Bitmap, ca2Bitmap, ca3Bitmap, ca4Bitmap, ca5Bitmap, ca6Bitmap, ca7Bitmap;
		private Ca[] ca1s, ca2s, ca3s, ca4s, ca5s, ca6s, ca7s;
		//ThucAn
		ThucAn thucan; 
		/**
		 * Set from the DistanceSwim setting and passed as the third argument to every onTouch
		 * call.
		 */
		float tl_dis_touch = 0.0f;
		int taSpeed;
		//Setting
		private boolean mVisible;
		/**
		 * Each array is loaded whole from a resource, but only index 0 is read anywhere in this
		 * class.
		 */
		private int[] numberBubbles, numberLights, speedLights, speedBubbles, numberFishes1, speedFishes1, distanceSwim, disperseBubbles, speedFishes2, numberFishes2, speedFishes3, numberFishes3, speedFishes4, numberFishes4, speedFishes5, numberFishes5, speedFishes6, numberFishes6, speedFishes7, numberFishes7, speedFall;
		float nenX = 0.0f, heso = 1.0f, hesoH = 1.0f;
		/**
		 * Start positions and spreads in pixels, derived from the screen width in getSCR and
		 * passed to the Light and Bot constructors.
		 */
		int X0L, R0L, X0B, R0B, R0Bs, X0Bs, R0Bss, X0Bss;
		

		/**
		 * drawFrame and onTouchEvent read these flags every time, so a toggled setting shows on
		 * the next frame without rebuilding any objects.
		 */
		boolean sL = false,	mC = false, sB = false, sF1 = false, sF2 = false, sF3 = false, sF4 = false, sF5 = false, sF6 = false, sF7 = false, tF = false, fF = false;
		private SharedPreferences mPreferences;
		/**
		 * Calling the listener with a null key loads every setting before onCreate runs; getSCR
		 * needs disperseBubbles and speedFishes1 to be set already.
		 */
		LO() {
			super();
			mPreferences = LiveOcean.this.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
			mPreferences.registerOnSharedPreferenceChangeListener(this);
			onSharedPreferenceChanged(mPreferences, null);
		}
		/**
		 * Re-reads every setting whatever key changed. Each speed is read before its count, so
		 * when sprites already exist, the speed update uses the count from the previous call.
		 */
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {							
			//Show Light
			sL = mPreferences.getBoolean("showLights", false);
			//Speed Lights
			readSpeedLights(prefs.getString("speedLights", "Medium"));
			//Number Light
			readNumberLights(prefs.getString("numberLights", "Medium"));
			//Move Coral
			mC = mPreferences.getBoolean("moveCoral", false);
			//Show Bubbles
			sB = mPreferences.getBoolean("showBubbles", false);
			readSpeedBubbles(prefs.getString("speedBubbles", "Medium"));
			//Number Bubbles
			readNumberBubbles(prefs.getString("numberBubbles", "Medium"));
			//Disperse Bubbles
			readDisperseBubbles(prefs.getString("disperseBubbles", "Some"));
			//Show Fishes 1
			sF1 = mPreferences.getBoolean("showFishes1", false);
			//Speed Fishes
			readSpeedFishes1(prefs.getString("speedFishes1", "Medium"));
			//Number Fishes
			readNumberFishes1(prefs.getString("numberFishes1", "Min"));
			//Touch Fishes
			tF = mPreferences.getBoolean("touchFishes", false);
			//Distance Swim
			readDistanceSwim(prefs.getString("distanceSwim", "Short"));
			//Feeding Fishes
			fF = mPreferences.getBoolean("feedingFishes", false);
			//Speed Fall	
			readSpeedFall(prefs.getString("speedFall", "Slow"));
			//Show Fishes 2
			sF2 = mPreferences.getBoolean("showFishes2", false);
			readSpeedFishes2(prefs.getString("speedFishes2", "Medium"));
			readNumberFishes2(prefs.getString("numberFishes2", "Min"));
			//Show Fishes 3
			sF3 = mPreferences.getBoolean("showFishes3", false);
			readSpeedFishes3(prefs.getString("speedFishes3", "Medium"));
			readNumberFishes3(prefs.getString("numberFishes3", "Min"));
			//Show Fishes 4
			sF4 = mPreferences.getBoolean("showFishes4", false);
			readSpeedFishes4(prefs.getString("speedFishes4", "Medium"));
			readNumberFishes4(prefs.getString("numberFishes4", "Min"));
			//Show Fishes 5
			sF5 = mPreferences.getBoolean("showFishes5", false);
			readSpeedFishes5(prefs.getString("speedFishes5", "Medium"));
			readNumberFishes5(prefs.getString("numberFishes5", "Min"));
			//Show Fishes 6
			sF6 = mPreferences.getBoolean("showFishes6", false);
			readSpeedFishes6(prefs.getString("speedFishes6", "Medium"));
			readNumberFishes6(prefs.getString("numberFishes6", "Min"));
			//Show Fishes 7
			sF7 = mPreferences.getBoolean("showFishes7", false);
			readSpeedFishes7(prefs.getString("speedFishes7", "Medium"));
			readNumberFishes7(prefs.getString("numberFishes7", "Min"));
			
		}
		/**
		 * Joins the choice to a suffix, so "Some" looks up the array resource
		 * "SomeDisperseBubbles". If no such resource exists, getIdentifier returns 0 and
		 * getIntArray throws Resources.NotFoundException.
		 */
		private void readDisperseBubbles(String result) {
			int idn_dpb = getResources().getIdentifier(result + "DisperseBubbles", "array", getPackageName());
			disperseBubbles = getResources().getIntArray(idn_dpb);
			// On the constructor's first call the bots do not exist yet; getSCR applies the value
			// later through R0B.
			if(bots20 != null){
				upDB();
			}
		}
		/**
		 * Updates all 50 and all 25 bubbles, not just the ones drawn. For example, a width of 1080
		 * and a value of 3 give an R0 of 1080*3/10 = 324.
		 */
		void upDB() {
			for (int i = 0; i < bot20Max; i++) {
				bots20[i].setR0(SCRwidth*disperseBubbles[0]/10);
			}
			for (int i = 0; i < bot40Nr; i++) {
				bots40[i].setR0(SCRwidth*disperseBubbles[0]/10);
			}
		}
		private void readSpeedFall(String result) {
			int idn_spf = getResources().getIdentifier(result + "SpeedFall", "array", getPackageName());
			speedFall = getResources().getIntArray(idn_spf);
			// Copied into taSpeed, which every drawCa method also passes to the an call each
			// frame.
			taSpeed = speedFall[0];
			if(thucan != null){
				// Before createThucAn runs, the value reaches ThucAn through its constructor
				// instead.
				thucan.setSpeedY(taSpeed);
			}
		}
		private void readDistanceSwim(String result) {
			int idn_ds = getResources().getIdentifier(result + "DistanceSwim", "array", getPackageName());
			distanceSwim = getResources().getIntArray(idn_ds);
			tl_dis_touch = distanceSwim[0];
		}
		/**
		 * No rebuild is needed because drawLight reads numberLights[0] on each frame; the count
		 * must not go above lightMax.
		 */
		private void readNumberLights(String result) {
			int idn_nbl = getResources().getIdentifier(result + "NumberLights", "array", getPackageName());
			numberLights = getResources().getIntArray(idn_nbl);
		}
		private void readNumberBubbles(String result) {
			int idn_nbb = getResources().getIdentifier(result + "NumberBubbles", "array", getPackageName());
			numberBubbles = getResources().getIntArray(idn_nbb);		
		}
		private void readNumberFishes6(String result) {
			int idn_nbf = getResources().getIdentifier(result + "NumberFishes6", "array", getPackageName());
			numberFishes6 = getResources().getIntArray(idn_nbf);
		}
		/**
		 * The speed is applied only once createCa has built the group, and only to the first
		 * numberFishes6[0] members.
		 */
		private void readSpeedFishes6(String result) {
			int idn_spff = getResources().getIdentifier(result + "SpeedFishes6", "array", getPackageName());
			speedFishes6 = getResources().getIntArray(idn_spff);
			if(ca6s != null){
				setSpeedFishes(ca6s,numberFishes6[0],ca6Speed,speedFishes6[0]);
			}
		}
		private void readNumberFishes7(String result) {
			int idn_nbf = getResources().getIdentifier(result + "NumberFishes7", "array", getPackageName());
			numberFishes7 = getResources().getIntArray(idn_nbf);
		}
		private void readSpeedFishes7(String result) {
			int idn_spff = getResources().getIdentifier(result + "SpeedFishes7", "array", getPackageName());
			speedFishes7 = getResources().getIntArray(idn_spff);
			if(ca7s != null){
				setSpeedFishes(ca7s,numberFishes7[0],ca7Speed,speedFishes7[0]);
			}
		}
		private void readNumberFishes5(String result) {
			int idn_nbf = getResources().getIdentifier(result + "NumberFishes5", "array", getPackageName());
			numberFishes5 = getResources().getIntArray(idn_nbf);
		}
		private void readSpeedFishes5(String result) {
			int idn_spff = getResources().getIdentifier(result + "SpeedFishes5", "array", getPackageName());
			speedFishes5 = getResources().getIntArray(idn_spff);
			if(ca5s != null){
				setSpeedFishes(ca5s,numberFishes5[0],ca5Speed,speedFishes5[0]);
			}
		}
		private void readNumberFishes4(String result) {
			int idn_nbf = getResources().getIdentifier(result + "NumberFishes4", "array", getPackageName());
			numberFishes4 = getResources().getIntArray(idn_nbf);
		}
		private void readSpeedFishes4(String result) {
			int idn_spff = getResources().getIdentifier(result + "SpeedFishes4", "array", getPackageName());
			speedFishes4 = getResources().getIntArray(idn_spff);
			if(ca4s != null){
				setSpeedFishes(ca4s,numberFishes4[0],ca4Speed,speedFishes4[0]);
			}
		}
		private void readNumberFishes3(String result) {
			int idn_nbf = getResources().getIdentifier(result + "NumberFishes3", "array", getPackageName());
			numberFishes3 = getResources().getIntArray(idn_nbf);
		}
		private void readSpeedFishes3(String result) {
			int idn_spff = getResources().getIdentifier(result + "SpeedFishes3", "array", getPackageName());
			speedFishes3 = getResources().getIntArray(idn_spff);
			if(ca3s != null){
				setSpeedFishes(ca3s,numberFishes3[0],ca3Speed,speedFishes3[0]);
			}
		}
		private void readNumberFishes2(String result) {
			int idn_nbf = getResources().getIdentifier(result + "NumberFishes2", "array", getPackageName());
			numberFishes2 = getResources().getIntArray(idn_nbf);
		}
		private void readSpeedFishes2(String result) {
			int idn_spff = getResources().getIdentifier(result + "SpeedFishes2", "array", getPackageName());
			speedFishes2 = getResources().getIntArray(idn_spff);
			if(ca2s != null){
				setSpeedFishes(ca2s,numberFishes2[0],ca2Speed,speedFishes2[0]);
			}
		}
		private void readNumberFishes1(String result) {
			int idn_nbf = getResources().getIdentifier(result + "NumberFishes1", "array", getPackageName());
			numberFishes1 = getResources().getIntArray(idn_nbf);
		}
		private void readSpeedFishes1(String result) {
			int idn_spff = getResources().getIdentifier(result + "SpeedFishes1", "array", getPackageName());
			speedFishes1 = getResources().getIntArray(idn_spff);
			if (ca1s != null) {
				setSpeedFishes(ca1s,numberFishes1[0],ca1Speed,speedFishes1[0]);
			}
		}
		/**
		 * The caSpeed argument is not read; the speed comes from the width alone. For example,
		 * width 1080 and setting 6 give 1080/12 = 90, and width 480 and setting 4 give 120. A
		 * setting of 0 would throw ArithmeticException.
		 */
		void setSpeedFishes(Ca[] cas, int caNr, float caSpeed, int speedFishes) {
			float spF;
			// integer division, as in the speeds computed by getSCR
			if (SCRwidth > 800) {
				spF = SCRwidth/(speedFishes*2);
			}
			else {
				spF = SCRwidth/speedFishes;
			}
			// Only the members that are drawn get the new speed and a reset; the rest keep the
			// speed they had at creation.
			for (int i = 0; i < caNr; i++) {
				cas[i].setSpeed(spF);
				cas[i].reset();
			}
		}
		private void readSpeedBubbles(String result) {
			int idn_spb = getResources().getIdentifier(result + "SpeedBubbles", "array", getPackageName());
			speedBubbles = getResources().getIntArray(idn_spb);
			// The larger bubbles always rise twice as fast as the smaller ones.
			speedBot20 = speedBubbles[0]; speedBot40 = speedBot20*2;
			if(bots20 != null){
				upB();
			}
		}
		/**
		 * Pushes the current speeds into every bubble in both groups, drawn or not.
		 */
		void upB() {
			for (int i = 0; i < bot20Max; i++) {
				bots20[i].setSpeedY(speedBot20);
			}
			for (int i = 0; i < bot40Nr; i++) {
				bots40[i].setSpeedY(speedBot40);
			}
		}
		private void readSpeedLights(String result) {
			int idn_spl = getResources().getIdentifier(result + "SpeedLights", "array", getPackageName());
			speedLights = getResources().getIntArray(idn_spl);
			speedL = speedLights[0];
			if(lights != null){
				upL();
			}
		}
		/**
		 * Updates every one of the lightMax lights, so a later rise in numberLights shows lights
		 * already at the new speed.
		 */
		void upL() {
			for (int i = 0; i < lightMax; i++) {
				lights[i].setSpeedL(speedL);
			}
		}
		/**
		 * Must run before createNen, createBot, createLight and createCa, because all of them use
		 * the sizes and speeds computed here.
		 */
		private void getSCR() {
			DisplayMetrics outMetrics = new DisplayMetrics();
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			display.getMetrics(outMetrics);
			SCRwidth = outMetrics.widthPixels; SCRheight = outMetrics.heightPixels;
			if (SCRwidth > 240) {
				// Integer division happens before the float assignment, so a width of 720 gives 3
				// and 700 gives 2.
				heso = SCRwidth/240;
			}
			if (SCRheight > 320) {
				hesoH = SCRheight/320;
			}
			// With width 1080 and disperse value 3, R0B is 324 and X0B is 216. The two small
			// bubble columns start at half and nine-tenths of the width.
			R0B = SCRwidth*disperseBubbles[0]/10; X0B = (int) (SCRwidth*0.2); R0Bs = (int)(SCRwidth*0.02); X0Bs = (int) (SCRwidth*0.5); R0Bss = (int)(SCRwidth*0.01); X0Bss = (int) (SCRwidth*0.9);
			X0L = (int) (SCRwidth*0.5);
			// Screens wider than 800 pixels get a narrower light spread, at a tenth of the width
			// instead of a fifth.
			if (SCRwidth > 800) {
				R0L = (int)(SCRwidth*0.1);
				// Same formula as setSpeedFishes, all seven kinds taken from the fish-1 speed
				// setting. The integer quotient is assigned to the float fields.
				ca7Speed = ca6Speed = ca5Speed = ca4Speed = ca3Speed = ca2Speed = ca1Speed =SCRwidth/(speedFishes1[0]*2);
			}
			else {
				R0L = (int)(SCRwidth*0.2);
				ca7Speed = ca6Speed = ca5Speed = ca4Speed = ca3Speed = ca2Speed = ca1Speed = SCRwidth/speedFishes1[0];
			}
			// Scale factors times 1000 against a 768 by 1280 reference size, using integer
			// arithmetic. For example, 1080x1920 gives 1406 and 1500, so bitmaps are scaled by
			// 1.406 and 1.5.
			tlX = SCRwidth*1000/768; tlY = SCRheight*1000/1280;
		}
		/**
		 * Declared after getSCR uses them, which Java allows for fields.
		 */
		double tlX, tlY;
		/**
		 * The background always stretches to both screen ratios. On screens wider than 800 pixels,
		 * tlX is then set to tlY, so the rock, coral and (since createLight runs later) light
		 * bitmaps scale by the same amount on both axes.
		 */
		public void createNen() {
			nenBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.bg);
	        matrixNen = new Matrix(); matrixNen.postScale((float)(tlX/1000), (float)(tlY/1000)); nenBitmap_=  Bitmap.createBitmap(nenBitmap, 0, 0, nenBitmap.getWidth(), nenBitmap.getHeight(), matrixNen, true);
			if (SCRwidth > 800) {
				tlX = tlY;
			}
			dadBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.dad);
	        matrixDad = new Matrix(); matrixDad.postScale((float)(tlX/1000), (float)(tlY/1000)); dadBitmap_ = Bitmap.createBitmap(dadBitmap, 0, 0, dadBitmap.getWidth(), dadBitmap.getHeight(), matrixDad, true);
	        datBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.dat);
	        matrixDat = new Matrix(); matrixDat.postScale((float)(tlX/1000), (float)(tlY/1000)); datBitmap_ = Bitmap.createBitmap(datBitmap, 0, 0, datBitmap.getWidth(), datBitmap.getHeight(), matrixDat, true);
	        shBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.sh);
	        matrixSH = new Matrix(); matrixSH.postScale((float)(tlX/1000), (float)(tlY/1000)); shBitmap_ = Bitmap.createBitmap(shBitmap, 0, 0, shBitmap.getWidth(), shBitmap.getHeight(), matrixSH, true);
		}
		/**
		 * Every light shares one scaled bitmap. All lightMax lights are built, and numberLights
		 * picks how many are drawn.
		 */
		public void createLight() {
			lBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.tiasang); 
			matrixL = new Matrix(); matrixL.postScale((float)(tlX/1000), (float)(tlY/1000)); lBitmap_=  Bitmap.createBitmap(lBitmap, 0, 0, lBitmap.getWidth(), lBitmap.getHeight(), matrixL, true);
			lights = new Light[lightMax];		
			for (int i = 0; i < lightMax; i++) {
				lights[i] = new Light(lBitmap_,X0L, 0, R0L,speedL);
			}
		}
		/**
		 * All bots in a group share one decoded bitmap. The small fixed groups start at half and
		 * at 0.8 of the screen height and use their own speeds and columns.
		 */
		public void createBot() {
			bBitmap20 = BitmapFactory.decodeResource(getResources(),R.drawable.b20);
			bots20 = new Bot[bot20Max];bots20s = new Bot[bot20Nrs];bots20ss = new Bot[bot20Nrss];
			for (int i = 0; i < bot20Max; i++) {
				bots20[i] = new Bot(bBitmap20, SCRheight,speedBot20, X0B, R0B);
			}	
			for (int i = 0; i < bot20Nrs; i++) {
				bots20s[i] = new Bot(bBitmap20, (int)(SCRheight*0.5),speedBot20s, X0Bs, R0Bs);
			}	
			for (int i = 0; i < bot20Nrss; i++) {
				bots20ss[i] = new Bot(bBitmap20, (int)(SCRheight*0.8),speedBot20ss, X0Bss, R0Bss);
			}	
			
			bBitmap40 = BitmapFactory.decodeResource(getResources(),R.drawable.b40);
			bots40 = new Bot[bot40Nr];
			for (int i = 0; i < bot40Nr; i++) {
				bots40[i] = new Bot(bBitmap40, SCRheight,speedBot40, X0B, R0B);
			}	
		}
		/**
		 * All members of a group share one bitmap and start with the same screen size, caFPS and
		 * group speed.
		 */
		public void createCa() {
			ca1Bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ca1);
			ca1s = new Ca[ca1Max];
			for (int i = 0; i < ca1Max; i++) {
				ca1s[i] = new Ca(ca1Bitmap, SCRwidth, SCRheight, caFPS,ca1Speed);
			}	
			ca2Bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ca2);
			ca2s = new Ca[ca2Max];
			for (int i = 0; i < ca2Max; i++) {
				ca2s[i] = new Ca(ca2Bitmap, SCRwidth, SCRheight, caFPS,ca2Speed);
			}	
			ca3Bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ca3);
			ca3s = new Ca[ca3Max];
			for (int i = 0; i < ca3Max; i++) {
				ca3s[i] = new Ca(ca3Bitmap, SCRwidth, SCRheight, caFPS,ca3Speed);
			}	
			ca4Bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ca4);
			ca4s = new Ca[ca4Max];
			for (int i = 0; i < ca4Max; i++) {
				ca4s[i] = new Ca(ca4Bitmap, SCRwidth, SCRheight, caFPS,ca4Speed);
			}	
			ca5Bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ca5);
			ca5s = new Ca[ca5Max];
			for (int i = 0; i < ca5Max; i++) {
				ca5s[i] = new Ca(ca5Bitmap, SCRwidth, SCRheight, caFPS,ca5Speed);
			}
			ca6Bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ca6);
			ca6s = new Ca[ca6Max];
			for (int i = 0; i < ca6Max; i++) {
				ca6s[i] = new Ca(ca6Bitmap, SCRwidth, SCRheight, caFPS,ca6Speed);
			}
			ca7Bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ca7);
			ca7s = new Ca[ca7Max];
			for (int i = 0; i < ca7Max; i++) {
				ca7s[i] = new Ca(ca7Bitmap, SCRwidth, SCRheight, caFPS,ca7Speed);
			}	
		}
		/**
		 * Built once, with the screen height and the taSpeed from the SpeedFall setting;
		 * readSpeedFall updates it later.
		 */
		public void createThucAn(){			
			thucan = new ThucAn(SCRheight,taSpeed);
		}
		
		@Override
        public void onCreate(SurfaceHolder sh) {
            super.onCreate(sh);
            setTouchEventsEnabled(true);
            getSCR();
            createNen();
            createBot();
            createLight();
			createThucAn();
			createCa();
        }
		
		@Override
        public void onDestroy() {
            super.onDestroy();
            // Removing the callback stops further frames from being scheduled after the engine is
            // gone, and the listener is released so setting changes no longer reach it.
            mHandler.removeCallbacks(mDrawLW);
            mPreferences.unregisterOnSharedPreferenceChangeListener(this);
        }
		
		@Override
        public void onVisibilityChanged(boolean visible) {
            // Showing the wallpaper draws at once, which also starts the repost loop; hiding it
            // drops the frame that is waiting.
            mVisible = visible;
            if (visible) 
            	drawFrame();
            else 
            	mHandler.removeCallbacks(mDrawLW);
        }
		
		@Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Redraws at once so the new surface is not left blank until the next scheduled frame.
            drawFrame();
        }
        
        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }
        
        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clearing mVisible stops drawFrame from posting another frame once the surface is
            // gone.
            mVisible = false;
            mHandler.removeCallbacks(mDrawLW);
        }
        
        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
                float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        	// Only stored; nothing in the drawing code reads this field.
        	this.xOffset = xPixelOffset;
        }
        /**
         * Drag state: x0BG is where the press started, and moveBG is how far the finger is from
         * that point now.
         */
        int x0BG, x1BG, moveBG;
        public void onTouchEvent(MotionEvent event) {
        	if (event.getAction() == MotionEvent.ACTION_DOWN) {
        		int x = (int)event.getX();
        		int y = (int)event.getY();
        		x0BG = x;
        		// The two settings are checked one after the other, so one press can both reach
        		// the sprites and place the ThucAn object.
        		if(tF){
        			touchFishes(x,y);
        		}
        		if (fF) {
        			feedingFishes(x,y);
        		}
        	}
        	if (event.getAction() == MotionEvent.ACTION_MOVE) {
        		x1BG = (int) event.getX();
        		// Measured from the press point, not from the last move, so holding a drag still
        		// keeps moveCoral scrolling on every frame.
        		moveBG = x1BG - x0BG;
        	}
        	if (event.getAction() == MotionEvent.ACTION_UP) {
        		// Resetting moveBG to zero stops the coral from scrolling once the finger lifts.
        		x1BG = x0BG = moveBG = 0;
        	}
    		super.onTouchEvent(event);
        }
        void feedingFishes(int x,int y) {
        	// Only presses in the top third count, for example y below 640 on a 1920-pixel screen,
        	// and only while thucan.dop is false.
        	if (y < SCRheight/3) {
  			 if (!thucan.dop) {
  				 thucan.vitri(x, y);
				}
  		}
		}
		/**
		 * Passes the tap to the drawn members of all seven groups, whichever of them are shown.
		 * Each count must not go above its group's Max of 5.
		 */
		void touchFishes(int x,int y) {
        	for (int i = 0; i < numberFishes1[0]; i++) {
        		ca1s[i].onTouch(x, y,tl_dis_touch);
			}
        for (int i = 0; i < numberFishes2[0]; i++) {
    		ca2s[i].onTouch(x, y,tl_dis_touch);
		}
        for (int i = 0; i < numberFishes3[0]; i++) {
    		ca3s[i].onTouch(x, y,tl_dis_touch);
		}
        for (int i = 0; i < numberFishes4[0]; i++) {
    		ca4s[i].onTouch(x, y,tl_dis_touch);
		}
        for (int i = 0; i < numberFishes5[0]; i++) {
    		ca5s[i].onTouch(x, y,tl_dis_touch);
		}
        for (int i = 0; i < numberFishes6[0]; i++) {
    		ca6s[i].onTouch(x, y,tl_dis_touch);
		}
        for (int i = 0; i < numberFishes7[0]; i++) {
    		ca7s[i].onTouch(x, y,tl_dis_touch);
		}
		}
        /**
         * Locking can return null when the surface is not ready; that frame is then skipped, but
         * the next one is still scheduled.
         */
        void drawFrame() {
        	final SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {
                c = holder.lockCanvas();
                if (c != null) {
                	drawNen(c);
                	if (sB) {
						drawBotss(c);
					}
                	if (mC){
                		moveCoral();
        			}
                	// The draw order sets the layering: rocks, then groups 2 and 4, then ThucAn,
                	// then groups 6 and 7, then the coral strip. Light, groups 1, 3 and 5, and the
                	// large bubbles are drawn on top of that.
                	drawDa(c);if(sF2){drawCa2(c);}if(sF4){drawCa4(c);}if(fF){drawThucAn(c);}if(sF6){drawCa6(c);}if(sF7){drawCa7(c);}drawSH(c);
                	if (sL){
						drawLight(c);
					}
                	if (sF1) {
						drawCa1(c);
					}if(sF3){drawCa3(c);}if(sF5){drawCa5(c);}if (sB) {
						drawBot(c);
					}
				}
            } finally {
                // Unlocking in finally posts the canvas even if a draw call throws, so the surface
                // is not left locked.
                if (c != null) holder.unlockCanvasAndPost(c);
            }
            // Removing the waiting Runnable first keeps calls from visibility and surface changes
            // from starting a second loop. The 40 ms delay gives about 25 frames per second.
            mHandler.removeCallbacks(mDrawLW);
            if (mVisible) {
                mHandler.postDelayed(mDrawLW, 1000 / 25);
            }
        }
        		void drawThucAn(Canvas c) {
							thucan.drawTH(c);
						}
        			/**
        			 * For each drawn member: duoi gets the current time, boi draws on the canvas,
        			 * and ktan and an get ThucAn's position. These calls use thucan even when the
        			 * feeding setting is off.
        			 */
        			void drawCa1(Canvas c) {
						for (int i = 0; i < numberFishes1[0]; i++) {
							ca1s[i].duoi(System.currentTimeMillis());
							ca1s[i].boi(c);
							ca1s[i].ktan(thucan.x,thucan.y);
							// When an returns true, thucan.skip() runs right away, so later
							// members in this loop and later groups in the same frame see its
							// updated state.
							if (ca1s[i].an(thucan.x, thucan.y, taSpeed, thucan.dop)) {
								thucan.skip();
							}
						}
					}
					void drawCa2(Canvas c) {
						for (int i = 0; i < numberFishes2[0]; i++) {
							ca2s[i].duoi(System.currentTimeMillis());
							ca2s[i].boi(c);
							ca2s[i].ktan(thucan.x,thucan.y);
							if (ca2s[i].an(thucan.x, thucan.y, taSpeed, thucan.dop)) {
								thucan.skip();
							}
						}
					}
        void drawCa3(Canvas c) {
				for (int i = 0; i < numberFishes3[0]; i++) {
					ca3s[i].duoi(System.currentTimeMillis());
					ca3s[i].boi(c);
					ca3s[i].ktan(thucan.x,thucan.y);
					if (ca3s[i].an(thucan.x, thucan.y, taSpeed, thucan.dop)) {
						thucan.skip();
					}
				}
			}
				void drawCa4(Canvas c) {
					for (int i = 0; i < numberFishes4[0]; i++) {
						ca4s[i].duoi(System.currentTimeMillis());
						ca4s[i].boi(c);
						ca4s[i].ktan(thucan.x,thucan.y);
						if (ca4s[i].an(thucan.x, thucan.y, taSpeed, thucan.dop)) {
							thucan.skip();
						}
					}
				}
				void drawCa5(Canvas c) {
					for (int i = 0; i < numberFishes5[0]; i++) {
						ca5s[i].duoi(System.currentTimeMillis());
						ca5s[i].boi(c);
						ca5s[i].ktan(thucan.x,thucan.y);
						if (ca5s[i].an(thucan.x, thucan.y, taSpeed, thucan.dop)) {
							thucan.skip();
						}
					}
				}
				void drawCa6(Canvas c) {
					for (int i = 0; i < numberFishes6[0]; i++) {
						ca6s[i].duoi(System.currentTimeMillis());
						ca6s[i].boi(c);
						ca6s[i].ktan(thucan.x,thucan.y);
						if (ca6s[i].an(thucan.x, thucan.y, taSpeed, thucan.dop)) {
							thucan.skip();
						}
					}
				}
				void drawCa7(Canvas c) {
					for (int i = 0; i < numberFishes7[0]; i++) {
						ca7s[i].duoi(System.currentTimeMillis());
						ca7s[i].boi(c);
						ca7s[i].ktan(thucan.x,thucan.y);
						if (ca7s[i].an(thucan.x, thucan.y, taSpeed, thucan.dop)) {
							thucan.skip();
						}
					}
				}
        /**
         * Draws only the first numberLights[0] of the lightMax lights built.
         */
        void drawLight(Canvas c) {
			if (sL) {
				for (int i = 0; i < numberLights[0]; i++) {
					lights[i].drawL(c);
				}
			}
		}
 
        /**
         * These groups have fixed sizes and ignore the numberBubbles setting.
         */
        void drawBotss(Canvas c) {
			for (int i = 0; i < bot20Nrs; i++) {
				bots20s[i].drawB(c);
			}
			for (int i = 0; i < bot20Nrss; i++) {
				bots20ss[i].drawB(c);
			}
		}
        /**
         * Draws half as many large bubbles as small ones, using integer division; for example, a
         * count of 21 draws 21 small and 10 large.
         */
        void drawBot(Canvas c) {
        	for (int i = 0; i < numberBubbles[0]; i++) {
    			bots20[i].drawB(c);
    		}
    		for (int i = 0; i < numberBubbles[0]/2; i++) {
    			bots40[i].drawB(c); 			
    		}
		}
		/**
		 * Horizontal pixel offset of the coral strip, kept between minus twice its bitmap width
		 * and zero.
		 */
		int kc = 0;
		void drawSH( Canvas c){
			c.drawBitmap(shBitmap_, kc, SCRheight-shBitmap_.getHeight(), null);
		}
		void moveCoral() {
			// Adds a third of the drag on each frame. For example, with a 300-pixel bitmap and a
			// drag of -90, kc drops by 30 per frame until it reaches -600. The two checks after it
			// clamp any overshoot.
			if(-shBitmap_.getWidth()*2 <= kc && kc <= 0){
				kc += moveBG/3;
			}
			if(kc > 0){
				kc = 0;
			}
			if(kc < -shBitmap_.getWidth()*2){
				kc = -shBitmap_.getWidth()*2;
			} 
		}

        void drawDa(Canvas c) {
        	// Using half of kc moves the rock layers at half the coral's speed, which gives a
        	// parallax effect.
        	c.drawBitmap(dadBitmap_, kc/2, SCRheight-dadBitmap_.getHeight(), null);
			c.drawBitmap(datBitmap_, kc/2, 0, null);
        }
        void drawNen(Canvas c) {
        	c.save();
        	// Fills the screen with a solid color first, so any area the scaled background does
        	// not cover is not left holding the last frame.
        	c.drawColor(0xFF7F00E8);   
        	c.drawBitmap(nenBitmap_, 0, 0, null);
        	c.restore();
        }
    }
}
