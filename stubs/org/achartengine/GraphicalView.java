/*
 * Stand-in for the AChartEngine chart library (org.achartengine), which no registry serves:
 * only the pie chart view the app shows. It draws the slices and nothing more: no labels, legend,
 * zoom or touch handling.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/**
 * A pie chart view. The series and renderer are read on every draw, so later changes show after
 * repaint().
 */
public class GraphicalView extends View {

    private final CategorySeries series;
    private final DefaultRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
        super(context);
        this.series = series;
        this.renderer = renderer;
        paint.setStyle(Paint.Style.FILL);
    }

    /** Asks for a redraw; may be called from any thread. */
    public void repaint() {
        postInvalidate();
    }

    /**
     * Draws one slice per value, in the colour of the series renderer with the same index, from
     * the start angle on, each sweeping its share of the sum. Values without a series renderer
     * are left out.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderer.isApplyBackgroundColor()) {
            canvas.drawColor(renderer.getBackgroundColor());
        }

        int count = Math.min(series.getItemCount(), renderer.getSeriesRendererCount());
        double sum = 0;
        for (int i = 0; i < count; i++) {
            sum += Math.max(0, series.getValue(i));
        }
        if (sum <= 0) {
            return;
        }

        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        float angle = renderer.getStartAngle();
        for (int i = 0; i < count; i++) {
            float sweep = (float) (Math.max(0, series.getValue(i)) / sum * 360);
            paint.setColor(renderer.getSeriesRendererAt(i).getColor());
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
    }
}
