package com.drarotra.dinorun;

import android.graphics.Rect;

public class Button {

    private Rect rect; //the screen rectangle of the button
    private String bitmapName; //the name of the button bitmap
    private String btnType; //the kind of button

    float x, y, width, height;

    //Button Class
    //use ViewPort so the X Y Height and Width will be treated like pixel X and Y and H and W
    Button(Viewport vp, String bitmapName, float x, float y, float width, float height, String btnType){

        this.bitmapName = bitmapName;
        rect = new Rect();
        // The screen rectangle is computed once here, so later viewport changes do not move it.
        rect.set(vp.toScreenRect(x, y, width, height));
        this.btnType = btnType;

        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Rect getRect(){
        return rect;
    }
    public String getBitmapName(){
        return bitmapName;
    }

    public String getBtnType(){
        return btnType;
    }

    /**
     * Empty because buttons never move or animate.
     */
    public void update(long ignore, float alsoIgnore){
    }

    public Boolean drawFlag(){
        if (btnType != "noImageBtn")
            return true;
        else
            return false;
    }//end of drawFlag

}
