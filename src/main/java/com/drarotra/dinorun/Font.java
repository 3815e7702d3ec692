/*
 * Turns named sizes and colours into Paint values for text scaled to a Viewport. Four sizes are
 * precomputed once from the viewport's pixels per unit, setFontSize selects one by name, and
 * getFontSize() returns it. Colour names map to hex strings, with a brown default.
 */
package com.drarotra.dinorun;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

public class Font {
    private Paint paint = new Paint();
    private String type, fontColor, fontSize;
    private float currentFontSize, large, medium, small, itemCnt,width;
    private Viewport vp;

    public Font(String _type, Viewport _vp, Typeface _typeface){
        paint.setTypeface(_typeface);
        setFontColor("brown");
        paint.setTextSize(20);
        vp = _vp;
        init();
    }
    /**
     * Each size is the largest text size at which a run of '8's fits a width in viewport units:
     * large fits 5 characters in 4 units, medium 4 in 2, small 5 in 2, and itemCnt 3 in 1.
     */
    public void init() {
        large = getFontSize("width",5,4);
        medium = getFontSize("width",4,2);
        small = getFontSize("width",5,2);
        itemCnt = getFontSize("width",3,1);
    }
    // binary search for the largest text size whose sample text stays below the target size
    public float getFontSize(String type,int maxTextLength, float targetUnitSize) {
        float targetSize;
        if(type.equals("width")) {targetSize = targetUnitSize * vp.getPixelsPerUnitX();}
        else {targetSize = targetUnitSize * vp.getPixelsPerUnitY();}
        // Empty sample text or a target under one pixel returns 0 and skips the search.
        if(maxTextLength < 1 || targetSize < 1) return 0;
        Log.i("** getFontSize **","getFontSize - "+targetSize);

        float max = 100;
        float min = 2;
        float maxValue = 500;
        float fontSize = 0;
        String maxString = "";
        for(int i = 0; i < maxTextLength; i++) {
            maxString+="8";
        }
        // The search range 2 to 100 is 98 wide and halves on each pass, so it ends after 11
        // passes, when the range is about 0.048. Width mode measures the advance of the '8'
        // string; any other mode compares bounds height.
        while((max-min)>0.05f) {
            fontSize = (max+min)/2;
            paint.setTextSize(fontSize);
            if(type.equals("width")) {
                maxValue = paint.measureText(maxString);
                if(maxValue < targetSize) {min = fontSize;}
                else {max = fontSize;}
            }else {
                Rect bounds = new Rect();
                paint.getTextBounds(maxString, 0, maxString.length(), bounds);
                maxValue = bounds.height();
                if(maxValue < targetSize) {min = fontSize;}
                else {max = fontSize;}
            }
        }
        // min is the last size known to fit. If even the smallest candidate overflows, the result
        // is still 2; if 100 fits, it ends just under 100.
        return min;
    }
    public float getFontSize() {return currentFontSize;}
    public String getFontSizeString() {return fontSize;}
    /**
     * An unknown name still updates the stored name but leaves currentFontSize unchanged;
     * "default" maps to medium.
     */
    public void setFontSize(String _size) {
        fontSize = _size;
        switch (_size) {
            case "small": currentFontSize = small; break;
            case "medium": currentFontSize = medium; break;
            case "large": currentFontSize = large; break;
            case "itemCnt": currentFontSize = itemCnt; break;
            case "default": currentFontSize = medium; break;
        }
    }
    public void setFontColor(String _color) { fontColor = _color;}
    /**
     * Any unlisted name falls back to #6e2a13, including "brown", which the constructor sets, so a
     * new Font draws in that colour.
     */
    public String getFontColor() {
        String color = "#6e2a13";
        switch (fontColor) {
            case "default":color = "#6e2a13";break;
            case "white":color = "#ffffff";break;
            case "black":color = "#000000";break;
            case "score":color = "#c7772e";break;
        }
        return color;
    }
}
