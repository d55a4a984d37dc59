/*
 * Moves a sprite back and forth along a fixed row within [X0, X0+R0], picking a new random speed
 * at each turn at the right edge; drawL advances and draws it once per frame.
 */
package com.alretra.liveocean;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Light {
        public int speedX;
        public int y;
        public int x;
        private Bitmap bitmap;
        public int spX;
        
        public int step;        //buocl
        public int alpha=50;
        public int chieuAlpha;
        public int chieuX;
        
        public int R0;
        public int X0;
        
        public Light (Bitmap bt, int x0, int y0, int r0, int speed){
                bitmap=bt;
                X0=x0;
                y=y0;
                R0=r0;
                speedX=speed;
                reset();
        }
        void reset(){
                // Speed lies in [speedX/2, speedX); speedX 10 gives 5 to 9, and zero would make
                // step divide by zero.
                spX=(int) (speedX/2+Math.random()*speedX/2);
                x=X0+(int) (Math.random()*R0);
                // Integer division: R0 10 and spX 5 give 255/10 = 25, then 5.
                step=255/R0/spX;
                chieuAlpha=1;
                chieuX=1;
        }
        public void drawL(Canvas canvas){
                if(alpha<50){ chieuAlpha=1; step=255/R0/spX;}
                if(alpha>255){ chieuAlpha=-1; step=255/R0/spX;}
                // At the right edge the light turns back with a fresh speed; the left edge only
                // turns it.
                if(x>X0+R0) {chieuX=-1;spX=(int) (speedX/2+Math.random()*speedX/2);}
                if(x<X0) chieuX=1;
                x+=chieuX*spX;
                
                // The bitmap is always drawn fully opaque.
                alpha=255;
                Paint paint = new Paint();
                paint.setAlpha(alpha);
                canvas.drawBitmap(bitmap, x, y, paint);
        }
        public void setSpeedL(int spd){
                speedX=spd;
                // Resetting moves the light to a new random x in its band.
                reset();
        }
}
