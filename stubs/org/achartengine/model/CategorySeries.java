/*
 * Stand-in for the AChartEngine chart library (org.achartengine), which no registry serves:
 * only the pie data series the app fills.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Values of a pie chart, one per slice, in the order added.
 */
public class CategorySeries {

    private final List<Double> values = new ArrayList<>();

    /** Makes an empty series. The title is not drawn, so it is not kept. */
    public CategorySeries(String title) {
    }

    /** Adds a slice. The category name is not drawn, so only the value is kept. */
    public void add(String category, double value) {
        values.add(value);
    }

    /** Returns the number of values. */
    public int getItemCount() {
        return values.size();
    }

    /** Returns the value at index. */
    public double getValue(int index) {
        return values.get(index);
    }
}
