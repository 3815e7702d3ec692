/*
 * Wraps the item table in DbHelper. On first construction it fills an empty table with default
 * items. Every lookup reads the item again from the database and caches it in the map. A purchase
 * credits the bought item, debits the item named as its currency, and writes both rows back.
 */
package com.drarotra.dinorun;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class ItemManager {

    private HashMap<String, Item> itemList = new HashMap<>();
    private DbHelper db;
    ItemManager(Context context) {
        db = new DbHelper(context);

        loadItems();
    }

    public void loadItems() {
        // Seeding happens only when the table has no rows, so existing counts are never
        // overwritten here.
        if (db.numberOfRowsItem() <= 0) {
            Log.d("*** loadItems ***", "loadItems ");

            //"name","cnt", "unitCnt", "unitPrice", "bitmapName", "purchaseWith"
            db.addItem("gem", 5, 10, 1.0f, "icon_gem", "dollar");
            db.addItem("life", 10, 1, 1000.0f, "icon_life", "coin");
            db.addItem("energy", 3, 1, 500.0f, "icon_energy", "coin");
            db.addItem("magnet", 3, 1, 300.0f, "icon_magnet", "coin");
            db.addItem("potion", 3, 1, 300.0f, "icon_potion", "coin");
            db.addItem("coin", 1500, 500, 1.0f, "icon_coin", "gem");
            db.addItem("removeAd", 0, 1, 1.0f, "icon_remove_ad", "dollar");
            db.addItem("dollar", 0, 1, 1.0f, "icon_dollar", "dollar");
        }

    }

    // Getter
    public DbHelper getDb() {
        return db;
    }

    /**
     * Re-reads the database on every call and replaces the cached entry, so the result is always
     * what the database returned.
     */
    public Item getItem(String name) {
        Item newItem = db.getItem(name);
        itemList.put(name, newItem);
        return itemList.containsKey(name) ? itemList.get(name) : null;
    }

    // Access DB
    public int getCnt(String name) {
        Item item = getItem(name);
        return (item) != null ? item.getCnt() : 0;
    }

    public void setCnt(String name, int val) {

        Item item = getItem(name);
        if (item != null) {
            item.setCnt(val);
            db.updateItem(item.getID(), item.getCnt());
        }
    }

    public boolean purchaseItem(String name) {

        Log.i("** purchaseItem **", "purchaseItem " + name);

        boolean flag = false;
        Item item = getItem(name);
        Item money = item != null ? getItem(item.getPurchaseWith()) : null;

        if (item != null && money != null) {
            //Check if we have enough of money to purchase this item
            if (money.getCnt() >= (int) item.getUnitPrice()) {
                //add items into its item list.
                int itemCnt = item.getUnitCnt() + item.getCnt();
                item.setCnt(itemCnt);

                //cut off bunch of used money after purchase
                int moneyCnt = money.getCnt() - (int) item.getUnitPrice();
                money.setCnt(moneyCnt);

                Log.i("** purchaseItem **", "purchaseItem " + itemCnt + ", " + moneyCnt);

                // update db
                db.updateItem(item.getID(), item.getCnt());
                db.updateItem(money.getID(), money.getCnt());
                flag = true;
            }
        }

        return flag;
    }
}
