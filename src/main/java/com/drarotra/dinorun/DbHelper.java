/*
 * Stores the game's persistent state in one local SQLite database with five tables: shop items,
 * rides, a single game-settings row, friends and received lives. The framework creates all five
 * tables together in onCreate the first time the helper opens a database file with no schema. Each
 * public method opens the database, runs one insert, update, delete, count or query, and closes
 * the cursor and database before returning. Game data lives in one row named "gameInfo".
 * initGameInfo must insert that row before any game getter is called, because the getters read the
 * first result row without checking that it exists.
 */
package com.drarotra.dinorun;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

/**
 * Extends SQLiteOpenHelper so that the framework calls onCreate when the database file first needs
 * a schema, and onUpgrade when the stored version differs from DATABASE_VERSION.
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * Schema version passed to the framework; raising it makes the framework call onUpgrade, which
     * here leaves every table unchanged.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "DinorunnerDB";

    private static final String TABLE_ITEM = "item";
    private static final String TABLE_RIDE = "ride";
    private static final String TABLE_GAME = "game";
    private static final String TABLE_FRIEND = "friend";
    /**
     * The SQL table name is lifeCheck, and the raw SELECT and DELETE statements below reach it
     * only through this constant.
     */
    private static final String TABLE_LIFE = "lifeCheck";

    /**
     * name is UNIQUE, so inserting a second item with an existing name fails. create_dt is filled
     * by SQLite, and no method in this class writes update_dt or status.
     */
    private static final String CREATE_ITEM_TABLE = "CREATE TABLE " + TABLE_ITEM + " ( " +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "name TEXT UNIQUE , " +
            "cnt INTEGER, " +
            "unitCnt INTEGER, " +
            "unitPrice FLOAT, " +
            "bitmapName TEXT, " +
            "purchaseWith TEXT, " +
            "create_dt DATETIME DEFAULT CURRENT_TIMESTAMP, "+
            "update_dt DATETIME, "+
            "status INTEGER DEFAULT 0 )";

    /**
     * Ride status starts at 0 unless addRide supplies one. purchase_dt is selected in
     * COLUMNS_RIDE, but no method here writes it.
     */
    private static final String CREATE_RIDE_TABLE = "CREATE TABLE " + TABLE_RIDE + " ( " +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "name TEXT UNIQUE , " +
            "price FLOAT, " +
            "bitmapName TEXT, " +
            "animationFrameCnt INTEGER, " +
            "scoreMultiplier FLOAT, " +
            "energyMultiplier FLOAT, " +
            "create_dt DATETIME DEFAULT CURRENT_TIMESTAMP, "+
            "update_dt DATETIME, "+
            "purchase_dt DATETIME, "+
            "status INTEGER DEFAULT 0 )";

    /**
     * Holds one settings row keyed by name. The five score columns are read and written as an
     * ordered array by getGameInfo and updateScoreList, and sound_enabled holds text rather than a
     * number.
     */
    private static final String CREATE_GAME_TABLE = "CREATE TABLE " + TABLE_GAME + " ( " +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "name TEXT UNIQUE , " +
            "lastLifeTime LONG, " +
            "score1 INTEGER, " +
            "score2 INTEGER, " +
            "score3 INTEGER, " +
            "score4 INTEGER, " +
            "score5 INTEGER, " +
            "sound_enabled TEXT, " +
            "inAppPurchaseCount INTEGER, " +
            "create_dt DATETIME DEFAULT CURRENT_TIMESTAMP, "+
            "update_dt DATETIME )";

    /**
     * user_id is not UNIQUE, so adding the same user twice creates two rows. updateFriend and
     * deleteFriendFromList then both match those rows, while getFriend returns only the first.
     */
    private static final String CREATE_FRIEND_TABLE = "CREATE TABLE " + TABLE_FRIEND + " ( " +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "user_id TEXT, " +
            "name TEXT, " +
            "gender TEXT, " +
            "score INTEGER, "+
            "installed INTEGER, " +
            "inviteTime TEXT, " +
            "sendLifeTime TEXT, " +
            "create_dt DATETIME DEFAULT CURRENT_TIMESTAMP, "+
            "update_dt DATETIME )";

    /**
     * life_id is the caller's key for a received life: deleteLifeFromList matches on it and
     * getAllLifeCheck copies it into ReceivedLife's id, while the autoincrement id is never read.
     */
    private static final String CREATE_LIFE_TABLE = "CREATE TABLE " + TABLE_LIFE + " ( " +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "life_id TEXT, " +
            "sender_id TEXT, " +
            "recipient_id TEXT, "+
            "create_dt DATETIME DEFAULT CURRENT_TIMESTAMP, "+
            "update_dt DATETIME )";

    /**
     * Passing null as the cursor factory makes queries return the framework's default cursors.
     */
    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, inside the framework's transaction, when the database has no schema yet; the
     * tables have no foreign keys, so their creation order does not matter.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_ITEM_TABLE);
        db.execSQL(CREATE_RIDE_TABLE);
        db.execSQL(CREATE_GAME_TABLE);
        db.execSQL(CREATE_FRIEND_TABLE);
        db.execSQL(CREATE_LIFE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * This column order fixes the cursor indexes that both getItem overloads use: 0 id, 1 name, 2
     * cnt, 3 unitCnt, 4 unitPrice, 5 bitmapName, 6 purchaseWith.
     */
    private static final String[] COLUMNS_ITEM = {"id", "name", "cnt", "unitCnt", "unitPrice", "bitmapName", "purchaseWith"};

    /**
     * queryNumEntries returns the row count as a long, which is narrowed to int here; every
     * numberOfRows method below repeats this pattern for its own table.
     */
    public int numberOfRowsItem(){
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, TABLE_ITEM);
        db.close();
        return numRows;
    }

    /**
     * Copies the item's fields into a new row. insert reports a failure such as a duplicate name
     * by returning -1 instead of throwing, and that result is dropped, so a duplicate leaves the
     * existing row as it was.
     */
    public void addItem(Item item) {
        SQLiteDatabase dB = this.getWritableDatabase();
        ContentValues itemValues = new ContentValues();
        itemValues.put("name", item.getName());
        itemValues.put("cnt", item.getCnt());
        itemValues.put("unitCnt", item.getUnitCnt());
        itemValues.put("unitPrice", item.getUnitPrice());
        itemValues.put("bitmapName", item.getBitmapName());
        itemValues.put("purchaseWith", item.getPurchaseWith());
        dB.insert(TABLE_ITEM, null, itemValues);
        dB.close();
    }

    /**
     * Performs the same insert as the Item overload, but takes each field as a separate argument.
     */
    public void addItem(String name, int cnt, int unitCnt, float price, String bitmapName, String purchaseWith) {
        SQLiteDatabase dB = this.getWritableDatabase();
        ContentValues itemValues = new ContentValues();
        itemValues.put("name", name);
        itemValues.put("cnt", cnt);
        itemValues.put("unitCnt", unitCnt);
        itemValues.put("unitPrice", price);
        itemValues.put("bitmapName", bitmapName);
        itemValues.put("purchaseWith", purchaseWith);
        dB.insert(TABLE_ITEM, null, itemValues);
        dB.close();
    }

    /**
     * Overwrites cnt with the given number rather than adding to it, and returns the number of
     * rows changed, which is 0 when no item has that id.
     */
    public int updateItem(int id, int number) {
        int i;
        SQLiteDatabase dB = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("cnt", number);
        i = dB.update(TABLE_ITEM,
                values,
                " id = ?",
                new String[]{String.valueOf(id)});
        dB.close();
        return i;
    }

    /**
     * Looks up one item by primary key and rebuilds it by parsing each column's text form; for
     * example, a stored unitPrice of 2.5 comes back as "2.5", and Float.parseFloat turns it into
     * 2.5f.
     */
    public Item getItem(Integer id) {
        SQLiteDatabase dB = this.getReadableDatabase();
        Cursor cursor =
                dB.query(TABLE_ITEM,
                        COLUMNS_ITEM,
                        " id = ?",
                        new String[]{String.valueOf(id)},
                        null,
                        null,
                        null,
                        null);
        // moveToFirst's result is not checked; when no row matches, the cursor stays before the
        // first row and the getString calls below throw.
        if (cursor != null)
            cursor.moveToFirst();
        Item myItem = new Item();
        myItem.setID(Integer.parseInt(cursor.getString(0)));
        myItem.setName((cursor.getString(1)));
        myItem.setCnt(Integer.parseInt(cursor.getString(2)));
        myItem.setUnitCnt(Integer.parseInt(cursor.getString(3)));
        myItem.setUnitPrice(Float.parseFloat(cursor.getString(4)));
        myItem.setBitmapName(cursor.getString(5));
        myItem.setPurchaseWith(cursor.getString(6));
        Log.d("getItem(" + id + ")", myItem.toString());
        cursor.close();
        dB.close();
        return myItem;
    }

    /**
     * Uses the same index mapping as the id lookup, but matches on the UNIQUE name column, so at
     * most one row can come back.
     */
    public Item getItem(String name) {
        SQLiteDatabase dB = this.getReadableDatabase();
        Cursor cursor =
                dB.query(TABLE_ITEM,
                        COLUMNS_ITEM,
                        " name = ?",
                        new String[]{String.valueOf(name)},
                        null,
                        null,
                        null,
                        null);
        if (cursor != null)
            cursor.moveToFirst();
        Item myItem = new Item();
        myItem.setID(Integer.parseInt(cursor.getString(0)));
        myItem.setName(cursor.getString(1));
        myItem.setCnt(Integer.parseInt(cursor.getString(2)));
        myItem.setUnitCnt(Integer.parseInt(cursor.getString(3)));
        myItem.setUnitPrice(Float.parseFloat(cursor.getString(4)));
        myItem.setBitmapName(cursor.getString(5));
        myItem.setPurchaseWith(cursor.getString(6));
        Log.d("getItemByName(" + name + ")", myItem.toString());
        cursor.close();
        dB.close();
        return myItem;
    }

    /* End of Item update */

    // Code for Ride Class

    private static final String[] COLUMNS_RIDE = {"id", "name", "price", "bitmapName", "animationFrameCnt", "scoreMultiplier ", "energyMultiplier ", "status", "purchase_dt"};

    public int numberOfRowsRide(){
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, TABLE_RIDE);
        db.close();
        return numRows;
    }

    /**
     * purchased is stored in status, the column that updateRide later overwrites; both multipliers
     * are stored as floats and parsed back by getRide.
     */
    public void addRide(String name, float price, String bitmapName, int animationFrameCnt, float scoreMultiplier, float energyMultiplier, int purchased) {
        SQLiteDatabase dB = this.getWritableDatabase();
        ContentValues rideValues = new ContentValues();
        rideValues.put("name", name);
        rideValues.put("price", price);
        rideValues.put("bitmapName", bitmapName);
        rideValues.put("animationFrameCnt", animationFrameCnt);
        rideValues.put("scoreMultiplier", scoreMultiplier);
        rideValues.put("energyMultiplier", energyMultiplier);
        rideValues.put("status", purchased);
        dB.insert(TABLE_RIDE, null, rideValues);
        dB.close();
        Log.d("**********", "added");
    }

    /**
     * Indexes follow COLUMNS_RIDE: the Ride constructor gets name (1), status (7), bitmapName (3),
     * animationFrameCnt (4) and price (2), and the id and both multipliers are set afterwards.
     * purchase_dt at index 8 is selected but not read.
     */
    public Ride getRide(String name) {
        SQLiteDatabase dB = this.getReadableDatabase();
        Cursor cursor =
                dB.query(TABLE_RIDE,
                        COLUMNS_RIDE,
                        " name = ?",
                        new String[]{String.valueOf(name)},
                        null,
                        null,
                        null,
                        null);
        if (cursor != null)
            cursor.moveToFirst();
        Ride myRide = new Ride(cursor.getString(1),Integer.parseInt(cursor.getString(7)),cursor.getString(3), Integer.parseInt(cursor.getString(4)), Float.parseFloat(cursor.getString(2)));
        myRide.setID(Integer.parseInt(cursor.getString(0)));
        myRide.setScoreMultiplier(Float.parseFloat(cursor.getString(5)));
        myRide.setEnergyMultiplier(Float.parseFloat(cursor.getString(6)));
        Log.d("getItemByName(" + name + ")", String.valueOf(myRide.getID()));
        cursor.close();
        dB.close();
        return myRide;
    }

    /**
     * Sets status to the given value on the ride with this id and returns the number of rows
     * changed, which is 0 for an unknown id.
     */
    public int updateRide(int id, int active) {
        int i;
        SQLiteDatabase dB = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", active);
        i = dB.update(TABLE_RIDE,
                values,
                " id = ?",
                new String[]{String.valueOf(id)});
        dB.close();
        return i;
    }

    /* End of Ride update */

    /* Start Of Game */

    private static final String[] COLUMNS_GAME = {"id", "name", "lastLifeTime", "score1", "score2", "score3", "score4","score5","sound_enabled", "inAppPurchaseCount"};

    /**
     * Only initGameInfo inserts into this table, and name is UNIQUE, so the count is 0 before the
     * first call and 1 after any number of calls.
     */
    public int numberOfRowsGameInfo(){
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, TABLE_GAME);
        db.close();
        return numRows;
    }

    /**
     * Inserts the single "gameInfo" row with scores, lastLifeTime and inAppPurchaseCount at 0 and
     * sound set to "true". A repeated call fails the UNIQUE name check, so the existing row is
     * kept.
     */
    public void initGameInfo(PlayerState ps) {
        SQLiteDatabase dB = this.getWritableDatabase();
        ContentValues gameValues = new ContentValues();
        gameValues.put("name", "gameInfo");
        gameValues.put("lastLifeTime", 0);
        gameValues.put("score1 ", 0);
        gameValues.put("score2 ", 0);
        gameValues.put("score3 ", 0);
        gameValues.put("score4 ", 0);
        gameValues.put("score5 ", 0);
        gameValues.put("sound_enabled ", "true");
        gameValues.put("inAppPurchaseCount ", 0);
        dB.insert(TABLE_GAME, null, gameValues);
        dB.close();
    }

    /**
     * Returns score1 through score5 in that order from cursor indexes 3 to 7; for example, stored
     * scores 120, 90, 0, 0, 0 come back as {120, 90, 0, 0, 0}.
     */
    public int[] getGameInfo() {
        SQLiteDatabase dB = this.getReadableDatabase();
        Cursor cursor =
                dB.query(TABLE_GAME,
                        COLUMNS_GAME,
                        " name = ?",
                        new String[]{String.valueOf("gameInfo")},
                        null,
                        null,
                        null,
                        null);
        if (cursor != null)
            cursor.moveToFirst();
        int [] gameScore = new int[]{Integer.parseInt(cursor.getString(3)),Integer.parseInt(cursor.getString(4)),Integer.parseInt(cursor.getString(5)),Integer.parseInt(cursor.getString(6)),Integer.parseInt(cursor.getString(7))};
        cursor.close();
        dB.close();
        return gameScore;
    }

    /**
     * Only the exact text "true" yields true; "false" or any other stored text yields false.
     */
    public boolean getSoundEnabled() {
        SQLiteDatabase dB = this.getReadableDatabase();
        Cursor cursor =
                dB.query(TABLE_GAME,
                        COLUMNS_GAME,
                        " name = ?",
                        new String[]{String.valueOf("gameInfo")},
                        null,
                        null,
                        null,
                        null);
        if (cursor != null)
            cursor.moveToFirst();
        boolean enabled;
        if(cursor.getString(8).equals("true"))
            enabled = true;
        else
            enabled = false;
        cursor.close();
        dB.close();
        return enabled;
    }

    /**
     * Reads index 9 with getInt directly instead of parsing text as the other getters do; the
     * count starts at 0 from initGameInfo.
     */
    public int getInAppPurchaseCount() {
        SQLiteDatabase dB = this.getReadableDatabase();
        Cursor cursor =
                dB.query(TABLE_GAME,
                        COLUMNS_GAME,
                        " name = ?",
                        new String[]{String.valueOf("gameInfo")},
                        null,
                        null,
                        null,
                        null);
        if (cursor != null)
            cursor.moveToFirst();
        int count;
        count = cursor.getInt(9);
        cursor.close();
        dB.close();
        return count;
    }

    /**
     * Reads only score1, the same value as the first element of getGameInfo's array, so it is the
     * best score only while callers keep that list ordered highest first.
     */
    public int getBestScore() {
        SQLiteDatabase dB = this.getReadableDatabase();
        Cursor cursor =
                dB.query(TABLE_GAME,
                        COLUMNS_GAME,
                        " name = ?",
                        new String[]{String.valueOf("gameInfo")},
                        null,
                        null,
                        null,
                        null);
        if (cursor != null)
            cursor.moveToFirst();
        int value = Integer.parseInt(cursor.getString(3));
        cursor.close();
        dB.close();
        return value;
    }

    /**
     * Parses the text form into a long, so a value outside int range, such as 5000000000, survives
     * the round trip; the value starts at 0.
     */
    public long getLastLifeTime() {
        SQLiteDatabase dB = this.getReadableDatabase();
        Cursor cursor =
                dB.query(TABLE_GAME,
                        COLUMNS_GAME,
                        " name = ?",
                        new String[]{String.valueOf("gameInfo")},
                        null,
                        null,
                        null,
                        null);
        if (cursor != null)
            cursor.moveToFirst();
        long value = Long.parseLong(cursor.getString(2));
        cursor.close();
        dB.close();
        return value;
    }

    /**
     * Updates the row named "gameInfo" and returns 1 when that row exists and 0 otherwise; every
     * game updater below follows the same pattern.
     */
    public int updateLastLifeTime(long time) {
        int i;
        SQLiteDatabase dB = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("lastLifeTime", time);
        i = dB.update(TABLE_GAME,
                values,
                " name = ?",
                new String[]{String.valueOf("gameInfo")});
        dB.close();
        return i;
    }

    /**
     * Replaces the stored count with the given value, so any increment has to be computed before
     * this call.
     */
    public int updateInAppPurchaseCount(int count) {
        int i;
        SQLiteDatabase dB = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("inAppPurchaseCount", count);
        i = dB.update(TABLE_GAME,
                values,
                " name = ?",
                new String[]{String.valueOf("gameInfo")});
        dB.close();
        return i;
    }

    /**
     * Stores the flag as the text "true" or "false", matching the string that getSoundEnabled
     * compares against.
     */
    public int updateSoundEnabled(boolean enabled) {
        int i;
        String value;
        if (enabled)
            value = "true";
        else
            value = "false";
        SQLiteDatabase dB = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("sound_enabled", value);
        i = dB.update(TABLE_GAME,
                values,
                " name = ?",
                new String[]{String.valueOf("gameInfo")});
        dB.close();
        return i;
    }
    /**
     * Writes value[0] to value[4] into score1 to score5 in one update; the array needs at least
     * five elements or the indexing throws, and any further elements are ignored.
     */
    public int updateScoreList(int [] value) {
        int i;
        SQLiteDatabase dB = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("score1", value[0]);
        values.put("score2", value[1]);
        values.put("score3", value[2]);
        values.put("score4", value[3]);
        values.put("score5", value[4]);
        i = dB.update(TABLE_GAME,
                values,
                " name = ?",
                new String[]{String.valueOf("gameInfo")});
        dB.close();
        return i;
    }
    /* End Of Game */

    /* Start Of Friends */

    private static final String[] COLUMNS_FRIEND = {"id", "user_id", "name", "gender", "score", "installed","inviteTime","sendLifeTime"};

    public int numberOfRowsFriend(){
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, TABLE_FRIEND);
        db.close();
        return numRows;
    }

    /**
     * Removes every row whose user_id matches, including duplicates left by repeated addFriend
     * calls.
     */
    public void deleteFriendFromList(String user) {
        SQLiteDatabase dB = this.getWritableDatabase();
        dB.delete(TABLE_FRIEND, " user_id = ?", new String[]{user});
        dB.close();
        Log.d("****User****", user + " deleted");
    }

    /**
     * score and installed are stored as integers, and inviteTime and sendLifeTime as text exactly
     * as given; updateFriend later changes score, inviteTime or sendLifeTime one at a time.
     */
    public void addFriend(String id, String name, String gender, int score, int installed, String inviteTime, String sendLifeTime) {
        SQLiteDatabase dB = this.getWritableDatabase();
        ContentValues userValues = new ContentValues();
        userValues.put("user_id", id);
        userValues.put("name", name);
        userValues.put("gender", gender);
        userValues.put("score", score);
        userValues.put("installed", installed);
        userValues.put("inviteTime", inviteTime);
        userValues.put("sendLifeTime", sendLifeTime);
        dB.insert(TABLE_FRIEND, null, userValues);
        dB.close();
        Log.d("****User****", id + " added");
    }

    /**
     * Returns the first row with this user_id, mapped from COLUMNS_FRIEND indexes 1 to 7; the row
     * id at index 0 is selected but not copied into the Friend.
     */
    public Friend getFriend(String id) {
        SQLiteDatabase dB = this.getReadableDatabase();
        Cursor cursor =
                dB.query(TABLE_FRIEND,
                        COLUMNS_FRIEND,
                        " user_id = ?",
                        new String[]{String.valueOf(id)},
                        null,
                        null,
                        null,
                        null);
        if (cursor != null)
            cursor.moveToFirst();
        Friend friend = new Friend();
        friend.setUser_id(cursor.getString(1));
        friend.setName(cursor.getString(2));
        friend.setGender(cursor.getString(3));
        friend.setScore(Integer.parseInt(cursor.getString(4)));
        friend.setInstalled(Integer.parseInt(cursor.getString(5)));
        friend.setInviteTime(cursor.getString(6));
        friend.setSendLifeTime(cursor.getString(7));
        Log.d("getItemByName(" + id + ")", String.valueOf(friend.getUser_id()));
        cursor.close();
        dB.close();
        return friend;
    }

    /**
     * SELECT * returns columns in table order with id first, so indexes 1 to 7 match the fields
     * getFriend reads; an empty table skips the loop and returns an empty list.
     */
    public List<Friend> getAllFriends() {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Friend> friendList = new LinkedList<>();
        String query = "SELECT  * FROM " + TABLE_FRIEND;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Friend friend = new Friend ();
                friend.setUser_id(cursor.getString(1));
                friend.setName(cursor.getString(2));
                friend.setGender(cursor.getString(3));
                friend.setScore(Integer.parseInt(cursor.getString(4)));
                friend.setInstalled(Integer.parseInt(cursor.getString(5)));
                friend.setInviteTime(cursor.getString(6));
                friend.setSendLifeTime(cursor.getString(7));
                friendList.add(friend);
            } while (cursor.moveToNext());
        }
        Log.d("****All Friend****", " Loaded");
        cursor.close();
        db.close();
        return friendList;
    }

    /**
     * type picks the one column to change. data is parsed as an int for "score" and stored as text
     * for the other two; for example, updateFriend(id, "score", "250") sets score to 250. For any
     * other type no case runs and values stays empty.
     */
    public int updateFriend(String id, String type, String data) {
        int i;
        SQLiteDatabase dB = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        switch (type) {
            case "score":
                values.put("score", Integer.parseInt(data));
                break;
            case "inviteTime":
                values.put("inviteTime", data);
                break;
            case "sendLifeTime":
                values.put("sendLifeTime", data);
                break;
        }
        i = dB.update(TABLE_FRIEND,
                values,
                " user_id = ?",
                new String[]{id});
        dB.close();
        return i;
    }

    public int numberOfRowslifeCheck(){
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, TABLE_LIFE);
        db.close();
        return numRows;
    }

    /**
     * Matches on life_id, the caller's key, not on the autoincrement row id.
     */
    public void deleteLifeFromList(String id) {
        SQLiteDatabase dB = this.getWritableDatabase();
        dB.delete(TABLE_LIFE, " life_id = ?", new String[]{id});
        dB.close();
        Log.d("****User****", id + " deleted");
    }

    /**
     * Deletes every row in one statement; SQLite keeps the AUTOINCREMENT counter, so rows added
     * later get ids above the deleted ones.
     */
    public void deleteAllLifeFromList() {
        SQLiteDatabase dB = this.getReadableDatabase();
        dB.execSQL("DELETE from "+TABLE_LIFE);
        dB.close();
        Log.d("****Life****", " deleted All");
    }

    /**
     * Each call inserts a new row; nothing prevents two rows from sharing a life_id, and
     * deleteLifeFromList would then remove both.
     */
    public void addLifeCheck(String life_id, String sender_id, String recipient_id) {
        SQLiteDatabase dB = this.getWritableDatabase();
        ContentValues lifeValues = new ContentValues();
        lifeValues.put("life_id", life_id);
        lifeValues.put("sender_id", sender_id);
        lifeValues.put("recipient_id", recipient_id);
        dB.insert(TABLE_LIFE, null, lifeValues);
        dB.close();
        Log.d("****User****", sender_id + " & "+recipient_id+" added");
    }

    /**
     * Copies life_id (index 1) into the ReceivedLife id, along with the sender and recipient; the
     * row id and timestamps are not read, and an empty table yields an empty list.
     */
    public List<ReceivedLife> getAllLifeCheck() {
        SQLiteDatabase db = this.getReadableDatabase();
        List<ReceivedLife> receivedLifeList = new LinkedList<>();
        String query = "SELECT  * FROM " + TABLE_LIFE;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                ReceivedLife receivedLife = new ReceivedLife ();
                receivedLife.setId(cursor.getString(1));
                receivedLife.setSender_id(cursor.getString(2));
                receivedLife.setRecipient_id(cursor.getString(3));
                receivedLifeList.add(receivedLife);
            } while (cursor.moveToNext());
        }
        Log.d("****All Life****", " Loaded");
        cursor.close();
        db.close();
        return receivedLifeList;
    }
}
