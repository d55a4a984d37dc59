/*
 * Animates one fish sprite that crosses the screen in alternating directions at a random scale and
 * slope. The three-frame sheet is rotated, scaled and mirrored into bmp1_ to bmp3_ on every reset
 * and turn; duoi picks the frame, boi moves and draws it. onTouch adds a decaying speed boost.
 * ktan starts a dive toward food, and an then steps the turn each frame until the food is reached,
 * then turns back. Calls share the ctan, rtep, rKT and speedDem fields.
 */
package com.alretra.liveocean;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class Ca {
        public Bitmap bmp1, bmp1_;
        public Bitmap bmp2, bmp2_;
        public Bitmap bmp3, bmp3_;
        public Bitmap bmp;
        public int frameNr = 4;
        public int scrW, scrH;
        public float speedX;
        public float speedY;
        public float speedx;
        public int x, y;
        public int currentFrame;
        public int caWidth;
        public int caHeight;
        public long frameTicker;
        public int framePeriod;
        
        public int speedDemX = 0;       //bam
        public float speedDemY = 0;     //bam
        public float speedDemXa = 0;    //an
        public float speedDemYa = 0;    //an
        
        float rotation = 0;
        float tile;
        float lx = 1;
        
        public int chieuCa=-1;           //1: enters from the right, -1: from the left
        public boolean ctan;
        public boolean daan;
        public float rtep, rKT;
        public double kcnt;
        Matrix matrix1, matrix2, matrix3;
        
        public float tl_dis_touch;
        public int speedDemX0;
        
        public double ytep;
     
        public Ca(Bitmap bitmap, int w, int h, int fps, float speedX) {
                // The sheet is cut into three equal-width frames, so its width should divide by
                // three.
                this.bmp1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() / 3, bitmap.getHeight());
                this.bmp2 = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 3, 0, bitmap.getWidth() / 3, bitmap.getHeight());
                this.bmp3 = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 3 * 2, 0, bitmap.getWidth() / 3, bitmap.getHeight());
                this.scrW = w;
                this.scrH = h;
                this.speedX=speedX;
                this.currentFrame = 0;
                this.caWidth = bmp1.getWidth();
                this.caHeight = bmp1.getHeight();
                this.framePeriod = 1000 / fps;
                this.frameTicker = 0L;
                // kcnt is the reach for noticing food; a 720 px short side gives 360*3 = 1080.
                this.kcnt=Math.min(scrW, scrH)/2*3;
                reset();
        }
        public void duoi(long gameTime) {
                // The frame advances at most once per framePeriod ms; fps 8 gives 125 ms.
                if (gameTime > frameTicker + framePeriod) {
                        frameTicker = gameTime;

                        // Chuyen anh ban dau
                        currentFrame++;
                        if (currentFrame >= frameNr) {
                                currentFrame = 0;
                        }
                }   
                // currentFrame cycles 0 to 3; at 0 the previous bitmap is kept.
                if(currentFrame==1) bmp=bmp1_;
                if(currentFrame==2) bmp=bmp2_;
                if(currentFrame==3) bmp=bmp3_;
                if(currentFrame==4) bmp=bmp2_;
        }
        public void boi(Canvas canvas){
                // Outside these widened bounds the fish is treated as gone and respawns from the
                // other side.
                if(x>bmp1.getWidth()*-3 && x<scrW*2+bmp1.getWidth()*3 && y>bmp1.getHeight()*-2 && y<scrH+bmp1.getHeight())
                {
                        // Speeds are subtracted, so a positive speedx swims left; the touch boost
                        // and eating slowdown add onto the base speed.
                        x-=(speedx+speedDemX+speedDemXa);
                        y-=(speedY+lx*speedDemY+speedDemYa);
                        
                        // The touch boost decays by one each frame toward zero.
                        if (speedDemX>0) speedDemX--;
                        if (speedDemX<0) speedDemX++;
                        if (speedDemY>0) speedDemY--;
                        if(speedDemY<0) speedDemY++;
                        
                }else{
                       reset();
                }     
                canvas.drawBitmap(bmp, x, y, null);
        }
        public void reset(){
                // Each reset flips the side the fish enters from.
                chieuCa*=-1;
                y=(int) (Math.random()*(scrH-bmp1.getHeight()));
                // tile is a size factor in [0.5, 1.0) that also scales the speed.
                tile=(float) (50+Math.random()*50)/100;
                speedx=chieuCa*tile*speedX;
                // lx flips each reset, so every other crossing climbs instead of sinks.
                lx=-1*lx;       //lan luot lx=1  => lx=-1
                
                // The vertical speed is a random fraction of the horizontal one, keeping the slope
                // under 45 degrees.
                speedY=lx*(float) (Math.random()*(speedx*10)/10);
                
                if(chieuCa==1) x=(int) (scrW+Math.random()*3*bmp1.getWidth());
                else x=-(int) (bmp1.getWidth()+Math.random()*3*bmp1.getWidth());
                
                // tilt a third of the swimming direction's angle
                rotation=(int) (Math.atan(speedY/speedx)*180/(Math.PI));
                // With speedY/speedx = 1, atan gives 45 degrees, then 15 after dividing by three.
                rotation=rotation/3*chieuCa;        
                
            // New matrices are needed because RotateBitmap post-concatenates onto the matrix
            // passed in.
            matrix1 = new Matrix();
                matrix2 = new Matrix();
                matrix3= new Matrix();
            bmp1_=RotateBitmap(bmp1, tile, rotation, matrix1);
            bmp2_=RotateBitmap(bmp2, tile, rotation, matrix2);
            bmp3_=RotateBitmap(bmp3, tile, rotation, matrix3);
            bmp = bmp1_;
            
            speedDemX=0;
            speedDemY=0;
            
            ctan=false;
            daan=false;
        }
        
        public void setSpeed(float speed_){
                this.speedX=speed_;
        }
        /**
         * Rotates about the bitmap centre, then scales by tl, mirroring horizontally unless the
         * fish enters from the right.
         */
        public Bitmap RotateBitmap(Bitmap source, float tl, float rt, Matrix mt){
        mt.postRotate(rt, source.getWidth()/2, source.getHeight()/2);
        if(chieuCa==1) mt.postScale(tl, tl);        
        else mt.postScale(-tl, tl);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), mt, true);
        }
        
        public boolean onTouch(int X,int Y, float distanceSwim)
        {       boolean trued=true;
                tl_dis_touch=distanceSwim;
                // Boost grows with distanceSwim and screen width, e.g. 720 px wide at distanceSwim 1
                // gives 40; above 800 px the divisor doubles.
                if(scrW>800) speedDemX0=(int) (tl_dis_touch*scrW/36);
                else speedDemX0=(int) (tl_dis_touch*scrW/18);
            // Hit test against the current frame's box at (x, y); a miss leaves the speeds
            // untouched and returns false.
            if( (x < X) && (X < x+bmp.getWidth()) && (y < Y) && (Y < y + bmp.getHeight()) )
                {
                        if(chieuCa==1){ 
                                speedDemX=speedDemX0;
                                // The vertical boost follows the current slope speedY/speedX, so
                                // the push keeps the swimming angle.
                                speedDemY=Math.abs(speedDemX*(speedY/speedX));
                                
                        }else{
                                speedDemX=-speedDemX0;
                                speedDemY=-Math.abs(speedDemX*(speedY/speedX));
                        }
                    }else trued=false;
                
                return trued;
        }
    // starts turning towards food that lies ahead and below, within reach
    public void ktan(int moiX, int moiY){
        // Only fish on screen and swimming left can start a dive, and only for food ahead and
        // below a 45 degree line from 0.6 of its height.
        if((x>0) && (x<scrW) ){
            if (chieuCa==1)
            if (moiX<x)
            if(moiY>y+bmp.getHeight()*0.6+((x-moiX))) {
        double kc=Math.sqrt( (x-moiX)*(x-moiX)+(y-moiY)*(y-moiY));
        // Food closer than one fish width or beyond kcnt is ignored, as is any food while a dive
        // is already under way.
        if(kc<kcnt && kc>bmp.getWidth() && ctan!=true){
            ctan=true;
            rKT=rotation;
                        // rtep spreads the turn to -45 degrees over the frames needed to cover the
                        // horizontal gap; rotation 0, gap 300 and speedX 10 give -1.5 per frame.
                        rtep=(-45-rotation)/(((x+bmp.getWidth()/4-moiX)/speedX)); //-45 deg: goc quay len cua
        }
        }
        }
    }
    public boolean an(int moiX, int moiY, int spM,boolean dop)
    {
        boolean caAn=false;
            if (ctan==true) 
            {
                // Once the food is more than a sixth of a width behind x, the fish has reached it
                // and turns back toward rKT, slowed by a quarter.
                if (x+bmp.getWidth()/6<moiX)
                {
                    if(rKT>rotation)
                    {
                        rotation-=rtep;
                        speedDemXa=-speedX/4;
                        speedDemYa=-speedY/4;
                        matrix1 = new Matrix();
                        matrix2 = new Matrix();
                        matrix3= new Matrix();
                        bmp1_=RotateBitmap(bmp1, tile, rotation, matrix1);                                      
                        bmp2_=RotateBitmap(bmp2, tile, rotation, matrix2);
                        bmp3_=RotateBitmap(bmp3, tile, rotation, matrix3);
                                                
                    }             
                    else{ctan=false;speedDemXa=0;speedDemYa=0;}
                    
                    // Eating is reported on each frame of the turn back while no touch boost is
                    // active.
                    if(speedDemX==0){caAn=true;}
                }else{
                        if(dop==true)
                        if((y+(moiY-y-bmp.getHeight()*1+spM)/((x-moiX+bmp.getWidth()/3)/speedX))>0 
                           && y+(spM+(moiY-y-bmp.getHeight()*0.75))/((x-moiX+bmp.getWidth()/3)/speedX)<scrH)
                        y=(int) (y+(spM+(moiY-y-bmp.getHeight()*1)/((x-moiX+bmp.getWidth()/3)/speedX)));
                        rotation+=rtep;
                        matrix1 = new Matrix();
                        matrix2 = new Matrix();
                        matrix3= new Matrix();
                        bmp1_=RotateBitmap(bmp1, tile, rotation, matrix1);                                      
                        bmp2_=RotateBitmap(bmp2, tile, rotation, matrix2);
                        bmp3_=RotateBitmap(bmp3, tile, rotation, matrix3);
                }
            }
        return caAn;
    }
}
