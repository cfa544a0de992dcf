package com.alrotra.myownpuzzle;

import android.graphics.Bitmap;
import android.graphics.Path;

/**
 * 퍼즐 피스 하나를 나타내는 객체
 */

public class Tile {
    /**
     * row and column are the current grid cell. correctRow and correctColumn are where the piece
     * belongs.
     */
    int row;
    int column;
    int correctRow;    // 정답 row
    int correctColumn;    // 정답 column
    int pieceId;        // 이 piece가 담고있는 이미지가 어떤 이미지인가
    Bitmap bitmap;    // 이 piece가 가진 bitmap
    boolean selected = false;
    Path path;    // 이 piece의 형태
    float targetX;        // 이 piece가 이동해야하는 목표지점
    float targetY;
    /**
     * x and y are the top-left corner. The right, bottom and centre values all add to this corner.
     */
    float x;            // 이 piece의 현재 위치
    float y;
    int imageId;
    /**
     * The piece's side length, shared by every tile.
     */
    static int size;
    static float originX;
    static float originY;


    float getRight() {
        return x + size;
    }

    float getBottom() {
        return y + size;
    }

    float getTargetRight() {
        return targetX + size;
    }

    float getTargetBottom() {
        return targetY + size;
    }

    float getTargetCenterX() {
        // size / 2 is integer division, so a size of 101 gives an offset of 50.
        return targetX + size / 2;
    }

    float getTargetCenterY() {
        return targetY + size / 2;
    }

    float getCenterX() {
        return x + size / 2;
    }

    float getCenterY() {
        return y + size / 2;
    }
}
