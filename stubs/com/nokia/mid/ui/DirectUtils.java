/*
 * Stand-in for the Nokia UI API, which no package registry serves: getDirectGraphics wraps a MIDP
 * 2.0 Graphics, whose own fillTriangle does the drawing.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in: hands out a DirectGraphics for a Graphics.
 */
public class DirectUtils
{
    public static DirectGraphics getDirectGraphics(final Graphics g)
    {
        return new DirectGraphics()
        {
            public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor)
            {
                // Alpha is dropped here, so fills are opaque, unlike the Nokia API, which blends
                // with it.
                g.setColor(argbColor & 0xFFFFFF);
                g.fillTriangle(x1, y1, x2, y2, x3, y3);
            }
        };
    }
}
