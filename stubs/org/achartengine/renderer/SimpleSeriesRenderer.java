/*
 * Stand-in for the AChartEngine chart library (org.achartengine), which no registry serves:
 * only the slice colour the app sets.
 */
package org.achartengine.renderer;

import android.graphics.Color;

/**
 * Style of one slice.
 */
public class SimpleSeriesRenderer {

    private int color = Color.BLUE;

    /** Sets the slice colour (ARGB). */
    public void setColor(int color) {
        this.color = color;
    }

    /** Returns the slice colour. */
    public int getColor() {
        return color;
    }
}
