package com.alretra.liveocean;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

//Doi tuong thuc an
public class ThucAn {

    private int Hscreen;            //Chieu cao man hinh
    public int speed;               //Toc do
    private int color;              //Mau sac
    public int width, height;       //Chieu rong, cao
    private Paint paint;            //But ve
    public boolean dop;             //Duoc tha
    public int x;                   //Toa do x hien tai
    public int y;                   //Toa do y hien tai
    public float radius;            //Ban kinh

    public ThucAn(int scrH, int sp) {
        Hscreen = scrH;
        speed = sp;
        height = width = Hscreen / 100;
        // Division is on ints before the float store, so 1080 gives 5.
        radius = Hscreen / 200;
        color = Color.RED;
        paint = new Paint(color);
        this.reset();
    }

    public void drawTH(Canvas canvas){
        // reset parks y at -Hscreen, outside this range, so food is hidden and re-reset each frame
        // until vitri places it; it then falls until past 1.5*Hscreen+height.
        if(-height < y && y < 1.5*Hscreen + height){
            dop = true;
            y+=speed;
            paint.setColor(color);
            canvas.drawCircle(x, y, radius, paint);
        }
        else
            reset();
    }

    public void setSpeedY(int sp){
        speed = sp;
    }

    public void vitri(int x, int y) {
        // Once drawn, food ignores new positions and keeps falling.
        if (!dop) {
            this.x = x;
            this.y = y;
        }
    }

    public void reset() {
        x = 2 * Hscreen;
        y = -Hscreen;
        dop = false;
    }

    public void skip(){
        x = 2 * Hscreen;
    }
}
