/*
 * Seeds and reads the three rides in the database and handles buying one with coins. Each getRide
 * call reloads the ride from the database and stores it in rideList, so the returned object
 * reflects stored state.
 */
package com.drarotra.dinorun;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class RideManager {
    private DbHelper db;
    private GameManager gm;

    private HashMap<String, Ride> rideList = new HashMap<String, Ride>();

    RideManager(Context context, GameManager gm) {
        db = new DbHelper(context);
        this.gm = gm;
        loadRides();
    }

    public GameManager getGameManager() { return gm; }

    private void loadRides() {
        // Seeds three rides only when the ride table is empty.
        if(db.numberOfRowsRide()<=0) {
            Log.d("*** loadItems ***", "loadItems ");

            String ride1 = "ride1", ride2 = "ride2", ride3 = "ride3";

            db.addRide(ride1, 2000f, "btn_ride_1", 5, 2f, 1.5f, 0);
            db.addRide(ride2, 5000f, "btn_ride_2", 5, 5f, 2f, 0);
            db.addRide(ride3, 10000f, "btn_ride_3", 5, 10f, 3f, 0);
        }
    }

    public Ride getRide(String name) {
        Ride ride = null;
        // "no_ride" never reaches the database and yields null.
        if (!name.equals("no_ride")) {
            Ride newRide = db.getRide(name);
            rideList.put(name, newRide);
            if (rideList.containsKey(name)) {
                ride = rideList.get(name);
            }
        }
        return ride;
    }

    public boolean purchaseRide(String name) {

        boolean success = true;
        Log.i("** purchaseRide **", "purchaseRide " + name);

        Ride ride = this.getRide(name);
        Item money = gm.im.getItem("coin");

        if (ride != null && money != null) {
            // check money
            if( money.getCnt() >= (int)ride.getPrice()) {
                int newMoneyCnt;

                ride.setActive(true);
                newMoneyCnt = money.getCnt() - (int)ride.getPrice();

                gm.ps.addCoins(-(int)ride.getPrice());

                Log.i("** purchaseRide **", "purchaseRide " + ride.isActive() + ", " + newMoneyCnt);

                // Persists the owned flag as 1 through getActive; the coin count is persisted by
                // addCoins.
                db.updateRide(ride.getID(), ride.getActive());
            } else {
                success = false;
            }
        } else {
            success = false;
        }

        return success;
    }
}
