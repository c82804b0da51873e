/*
 * Holds a width and height pair as public mutable integers.
 */
package com.landalia.player2020;

public class Dimensions {
    public int width;
    public int height;
}
