/*
 * Serializable copy of a tile's ids, grid cells, coordinates and placed flag, without bitmap or
 * path.
 */
package com.alrotra.myownpuzzle;

import java.io.Serializable;

public class TileState implements Serializable {
    int imageId,pieceId,row,column,correctRow,correctColumn;
    float targetX,targetY,x,y;
    boolean placed = false;
}
