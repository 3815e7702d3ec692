/*
 * Supplies time helpers around a last-life timestamp that is read and written through a DbHelper
 * built from the context. getCurrentTime builds a string stamp that check_Date tests for a one-day
 * gap. compareTime turns a stored millisecond time into elapsed seconds, and convertTime splits
 * seconds into minutes and seconds.
 */
package com.drarotra.dinorun;

import android.content.Context;
import android.util.Log;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class TimeManager {

    DbHelper dbHelper;

    TimeManager(Context context){
       this.dbHelper = new DbHelper(context);
    }

    public String getCurrentTime(){
        final Calendar c = Calendar.getInstance();
        // The stamp is the four-digit year followed by month*1000000 + day*10000 + hour*100 +
        // minute, so month 3, day 5 at 14:07 appends 3051407.
        String date = String.valueOf(c.get(Calendar.YEAR)) + String.valueOf((c.get(Calendar.MONTH) + 1) * 1000000 + c.get(Calendar.DAY_OF_MONTH) * 10000 + c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE));
        return date;
    }

    //return current time in milliseconds
    public long getCurrentTimeMillis(){

        return System.currentTimeMillis();
    }

    public long getLastLifeTime(){
        return dbHelper.getLastLifeTime();
    }

    public void setLastLifeTime(long time){
        dbHelper.updateLastLifeTime(time);
    }

    public boolean check_Date(String compareDate){
        boolean res = true;
        String date = getCurrentTime();

        Log.d("****Curr Time****", date);
        Log.d("****lifeTime****", compareDate);

        // A stamp of one character or less is treated as expired and returns true.
        if(compareDate.length() > 1) {
            String curr_time = date.substring(0, 4);
            String comp_time = compareDate.substring(0, 4);
            if (Integer.parseInt(curr_time) - Integer.parseInt(comp_time) > 0) {
                Log.d("***More than 24hour***", "passed");
                res = true;
            } else {
                curr_time = date.substring(4, date.length());
                comp_time = compareDate.substring(4, compareDate.length());
                // The rest of each stamp is compared as one number in which 10000 is one day, so
                // 3061407 minus 3051407 passes and 3061406 does not.
                if (Integer.parseInt(curr_time) - Integer.parseInt(comp_time) >= 10000) {
                    Log.d("***More than 24hour***", "passed");
                    res = true;
                } else {
                    Log.d("***Less than 24hour***", "passed");
                    res = false;
                }
            }
        }
        return res;
    }

    public long compareTime(long lastLifeTime){

        long seconds = 0;
        // A zero or negative stored time yields 0. Otherwise the result is the elapsed whole
        // seconds capped at 6000, so 90,500 ms gives 90.
        if(lastLifeTime > 0){
            seconds = (getCurrentTimeMillis() - lastLifeTime)/1000;
            if(seconds >= 6000){
                seconds = 6000;
            }
        }
        return seconds;
    }

    public HashMap convertTime(long time){

        // LinkedHashMap keeps minute before second, so 125 gives 2 minutes and 5 seconds.
        HashMap<String, Integer> listTime = new LinkedHashMap<>();

        listTime.put("minute", (int)(time/60));
        listTime.put("second", (int)time - (int)(time/60)*60);
        return listTime;
    }
}
