/*
 * Stand-in for the AChartEngine chart library (org.achartengine), which no registry serves:
 * only the chart settings the app makes. The start angle, background and series renderers are
 * used in drawing; the other setters are accepted and ignored, since the stand-in draws no title,
 * labels or legend and has no zoom, pan, scroll or click handling.
 */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings for a whole chart, with one series renderer per slice.
 */
public class DefaultRenderer {

    private boolean applyBackgroundColor;
    private int backgroundColor;
    private float startAngle;
    private final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<>();

    /** Sets whether the background colour is painted behind the chart. */
    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    /** Sets the background colour (ARGB), painted only if applyBackgroundColor is set. */
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /** Sets the angle in degrees, clockwise from 3 o'clock, where the first slice starts. */
    public void setStartAngle(float angle) {
        startAngle = angle;
    }

    public float getStartAngle() {
        return startAngle;
    }

    /** Adds the renderer for the next slice. */
    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    // Ignored by the stand-in (see the file comment).

    public void setChartTitleTextSize(float textSize) {
    }

    public void setLabelsTextSize(float textSize) {
    }

    public void setLegendTextSize(float textSize) {
    }

    public void setLegendHeight(int height) {
    }

    public void setMargins(int[] margins) {
    }

    public void setZoomButtonsVisible(boolean visible) {
    }

    public void setPanEnabled(boolean enabled) {
    }

    public void setZoomEnabled(boolean enabled) {
    }

    public void setShowLegend(boolean showLegend) {
    }

    public void setShowLabels(boolean showLabels) {
    }

    public void setInScroll(boolean inScroll) {
    }

    public void setSelectableBuffer(int buffer) {
    }

    public void setClickEnabled(boolean enabled) {
    }
}
