/*
 * Stand-in for the Nokia UI API, which no package registry serves. Only the one method that the
 * game calls is here; DirectUtils hands its work on to MIDP 2.0's own Graphics.
 */
package com.nokia.mid.ui;

/**
 * Stand-in: drawing with an ARGB colour.
 */
public interface DirectGraphics
{
    /**
     * Fills the triangle in the colour argbColor (0xAARRGGBB; the alpha is not used).
     */
    void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);
}
