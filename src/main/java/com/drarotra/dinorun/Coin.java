package com.drarotra.dinorun;

//coins
public class Coin extends GameObject{
    //constructor
    Coin(float x, float y, char type){
        //set up width, height, and type
        setHeight(0.5f);
        // Half a game unit each way. setHitbox is called last, after size and location are set.
        setWidth(0.5f);
        setType(type);

        //bitmap name
        setBitmapName("coin");

        //starting location
        setLocation(x, y, 0);

        //hit box
        setHitbox();
    }

    //empty implementation of update, as position does not change by itself
    public void update(int pixelsPerUnit, float fps, float gravity){

    }
}
