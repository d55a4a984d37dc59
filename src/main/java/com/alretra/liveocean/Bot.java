/*
 * Moves one sprite upward from below the screen at a random speed and respawns it at the bottom
 * edge with a new random x in [X0, X0+R0); drawB both moves and draws it once per frame.
 */
package com.alretra.liveocean;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Bot {
        private int Hbitmap;
        public int speedY;
        public int y;
        public int x;
        private int Hscreen;
        private Bitmap bitmap;
        private int spY;
        public int R0;
        public int X0;

        public Bot(Bitmap bt, int Hscr, int speed, int x0, int r0){
                bitmap=bt;
                Hbitmap=bt.getHeight();
                Hscreen=Hscr;
                speedY=speed;
                // Starting rise per frame lies in [speed/2, speed); speed 10 gives 5 to 9.
                spY=(int) (speed/2+Math.random()*speed/2);
                // The sprite starts one to two screen heights down, so sprites enter one after
                // another.
                y=(int) (Hscr+Math.random()*Hscr);
                R0=r0;
                X0=x0;
                x=(int) (Math.random()*R0)+X0;
        }
        public void drawB(Canvas canvas){
                if(y>-Hbitmap && y<Hscreen*2) y-=spY; else reset();
                canvas.drawBitmap(bitmap, x, y, null);
        }
        public void reset(){
                // Respawn speed lies in [speedY, 1.5·speedY); setSpeedY and setR0 take effect only
                // here.
                spY=(int) (speedY+Math.random()*speedY/2);
                x=X0+(int) (Math.random()*R0);
                y= Hscreen;
        }
        public void setSpeedY(int spy){
                speedY=spy;
        }
        public void setR0(int r0){
                R0=r0;
        }
}
