/*
 * Stand-in for the AChartEngine chart library (org.achartengine), which no registry serves:
 * only the pie chart factory the app calls.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/**
 * Makes chart views.
 */
public final class ChartFactory {

    private ChartFactory() {
    }

    /** Returns a view that draws the series as a pie, styled by the renderer. */
    public static GraphicalView getPieChartView(Context context, CategorySeries dataset,
            DefaultRenderer renderer) {
        return new GraphicalView(context, dataset, renderer);
    }
}
