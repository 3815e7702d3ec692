/*
 * Holds six hand-drawn level layouts and hands one out at random. Each layout is 8 strings of 42
 * characters, and GameManager.loadGameObjs reads it cell by cell: 'f' makes food, 'i' an island,
 * 'g' and 's' enemies, and '.' leaves the cell empty. The index of a string is the row and the
 * index of a character is the column, so each layout is a grid of game positions rather than text.
 */
package com.drarotra.dinorun;

import java.util.ArrayList;
import java.util.Random;

public class GameMap {

    /**
     * The elements are raw ArrayLists, so getMap returns each one as ArrayList<String> through an
     * unchecked conversion.
     */
    ArrayList<ArrayList> maps;
    ArrayList<ArrayList> islandMaps;

    GameMap(){
        maps = new ArrayList<ArrayList>();

        // map 1
        ArrayList<String> foodMap = new ArrayList<String>();
        foodMap.add(".............................f.f..........");
        foodMap.add("..........................f.f.f.f.........");
        // The 's' enemy sits in row 2 here; the next layouts place it in rows 2 or 3, always above
        // the bottom row.
        foodMap.add("...........................s..............");
        foodMap.add("......................f............f......");
        foodMap.add("....................f...f..........f......");
        foodMap.add(".................f..i............i........");
        foodMap.add(".....f.f.f................................");
        foodMap.add("..........................................");

        maps.add(foodMap);

        // map 2
        ArrayList<String> foodMap1 = new ArrayList<String>();
        foodMap1.add("..........................f.f.f...........");
        foodMap1.add("................f.f.f.....................");
        foodMap1.add("...................................s......");
        foodMap1.add(".........................f...f............");
        foodMap1.add(".......f......f.f........i................");
        foodMap1.add(".....f.......i............................");
        foodMap1.add("..........................................");
        foodMap1.add("..........................................");

        maps.add(foodMap1);


        // map 3
        ArrayList<String> foodMap2 = new ArrayList<String>();
        foodMap2.add("..........................................");
        foodMap2.add("................f.f.f.f...................");
        foodMap2.add(".................................s........");
        foodMap2.add("..........................................");
        foodMap2.add("....................................f.....");
        foodMap2.add(".......f............................f.....");
        foodMap2.add(".....f...f......................f...f...f.");
        // From map 3 on, a 'g' enemy sits on the bottom row, row 7, which puts it at y = 15.
        foodMap2.add("...................g......................");

        maps.add(foodMap2);


        // map 4
        ArrayList<String> foodMap3 = new ArrayList<String>();
        foodMap3.add("..........................................");
        foodMap3.add("..........................................");
        foodMap3.add(".............s......f.f.f.................");
        foodMap3.add("..........................................");
        foodMap3.add("......f.f.f.....f..............f...f......");
        foodMap3.add("......i............f......................");
        foodMap3.add("..........................................");
        foodMap3.add(".....................g....................");

        maps.add(foodMap3);


        // map 5
        ArrayList<String> foodMap4 = new ArrayList<String>();
        foodMap4.add("...............f..........................");
        foodMap4.add(".............f...f........................");
        foodMap4.add("...............s..........f...............");
        foodMap4.add(".........................f.f..............");
        foodMap4.add("........f.f.....f...f.f........f.f.f......");
        foodMap4.add("......i............i...........i..........");
        foodMap4.add("..........................................");
        foodMap4.add(".................................g........");

        maps.add(foodMap4);

        // map 6
        ArrayList<String> foodMap5 = new ArrayList<String>();
        foodMap5.add("..........................................");
        foodMap5.add("..........................................");
        foodMap5.add("..........s......f.f.f.............f.f.f..");
        foodMap5.add("..........................................");
        foodMap5.add("......f.f.f.f.f.f............f.f.f........");
        foodMap5.add("......i......................i............");
        foodMap5.add("..........................................");
        foodMap5.add(".....................g....................");

        maps.add(foodMap5);

    }

    // choose map
    public ArrayList<String> getMap(){
        // A fresh Random is made on each call. nextInt(6) gives 0 to 5 with equal odds, so each of
        // the six layouts is equally likely. The stored list itself is returned, so changing it
        // changes what later calls get.
        Random generator = new Random();
        int numMaps = maps.size();
        int mapId = generator.nextInt(numMaps);
        return maps.get(mapId);
    }

    public ArrayList<String> getIslandMap(){
        Random generator = new Random();
        int numMaps = islandMaps.size();
        int mapId = generator.nextInt(numMaps);
        return islandMaps.get(mapId);
    }
}
