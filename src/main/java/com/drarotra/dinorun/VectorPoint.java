/*
 * Holds a float x and y plus an int z, and Viewport keeps its center in one.
 */
package com.drarotra.dinorun;

public class VectorPoint {

    float x;
    float y;
    int z;

}
