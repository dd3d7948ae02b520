/*
 * Shows a yes/no result as a pie chart drawn with achartengine, along with percent labels and a
 * headline. onActivityCreated reads the yes share as a fraction from the "value" argument, fills
 * the text views and sets up the shared renderer. onResume then builds the chart view. On the
 * first onResume the series gets its slices. On any later onResume, the same series and renderer,
 * kept by the retained instance, back a fresh chart view, so slices are never added twice.
 */
package se.braretro.mentometer.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

import se.bradavo.resources.R;
import se.braretro.mentometer.App;

public class ResultPieChartFragment extends Fragment {
	/**
	 * Series and renderer are created once per fragment instance and, with setRetainInstance,
	 * reused by every chart view built for it.
	 */
	private CategorySeries mSeries = new CategorySeries("");
	private DefaultRenderer mRenderer = new DefaultRenderer();
	private GraphicalView mChartView;
	TextView headlineView;
	TextView textView;
	float value;
	String text;
	String headline;
	String headlineDate;
	TextView yesLabel, noLabel;
	View layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.result_piechart_view, container, false);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		setRetainInstance(true);

		// -1 is the default returned when "value" is missing; in that case the activity is closed
		// and setup stops before any view is touched.
		value = getArguments().getFloat("value", -1f);

		// Ogiltigt Yes/No-värde
		if (value == -1) {
			getActivity().finish();
			return;
		}

		headlineView = (TextView) layout.findViewById(R.id.result_header_text);
		textView = (TextView) layout.findViewById(R.id.result_text);
		yesLabel = (TextView) layout.findViewById(R.id.chart_label_yes);
		noLabel = (TextView) layout.findViewById(R.id.chart_label_no);

		headlineView.setText(headline);
		textView.setText(text);

		mRenderer.setApplyBackgroundColor(false);
		mRenderer.setBackgroundColor(Color.argb(100, 50, 50, 50));
		mRenderer.setChartTitleTextSize(20);
		mRenderer.setLabelsTextSize(45);
		mRenderer.setLegendTextSize(0);
		mRenderer.setLegendHeight(0);
		mRenderer.setMargins(new int[] { 0, 0, 0, 0 });
		mRenderer.setZoomButtonsVisible(false);
		// Canvas angles start at the 3 o'clock position, so -90 puts the start of the first (yes)
		// slice at 12 o'clock.
		mRenderer.setStartAngle(-90f);
		mRenderer.setPanEnabled(false);
		mRenderer.setZoomEnabled(false);
		mRenderer.setShowLegend(false);
		mRenderer.setShowLabels(false);
		mRenderer.setInScroll(true);
		mRenderer.setSelectableBuffer(100);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Anpassa renderern
		mRenderer.setApplyBackgroundColor(false);
		mRenderer.setBackgroundColor(Color.argb(100, 50, 50, 50));
		mRenderer.setChartTitleTextSize(20);
		mRenderer.setLabelsTextSize(45);
		mRenderer.setSelectableBuffer(100);
		mRenderer.setInScroll(true);
		mRenderer.setLegendTextSize(0);
		mRenderer.setLegendHeight(0);
		mRenderer.setMargins(new int[] { 0, 0, 0, 0 });
		mRenderer.setZoomButtonsVisible(false);
		mRenderer.setStartAngle(-90f);
		mRenderer.setPanEnabled(false);
		mRenderer.setZoomEnabled(false);
		mRenderer.setShowLegend(false);
		mRenderer.setShowLabels(false);

		// null marks the first build for this instance; the series is still empty at this point.
		if (mChartView == null) {
			RelativeLayout chartLayout = (RelativeLayout) layout.findViewById(R.id.chart);
			mChartView = ChartFactory.getPieChartView(App.getInstance(), mSeries, mRenderer);
			mRenderer.setSelectableBuffer(100);
			mRenderer.setInScroll(true);
			mRenderer.setClickEnabled(false);

			chartLayout.addView(mChartView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

			// A value of 0.333 gives 33.3 yes and 66.7 no. The labels round these to "33% JA" and
			// "67% NEJ", while the slices truncate them to 33 and 66.
			float yesPercent = value * 100;
			float noPercent = 100 - yesPercent;

			yesLabel.setText(Math.round(yesPercent) + "% JA");
			noLabel.setText(Math.round(noPercent) + "% NEJ");

			mSeries.add("", (int) yesPercent);
			SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
			renderer.setColor(getResources().getColor(R.color.chart_yes));
			mRenderer.addSeriesRenderer(renderer);

			// At a value of 1.0 the no share is 0, so only the yes slice is added, yet the no
			// label still reads "0% NEJ". Renderers are added in slice order, so each slice takes
			// its colour by position.
			if (noPercent > 0) {
				mSeries.add("", (int) noPercent);
				SimpleSeriesRenderer renderer2 = new SimpleSeriesRenderer();
				renderer2.setColor(getResources().getColor(R.color.chart_no));
				mRenderer.addSeriesRenderer(renderer2);
			}

			mChartView.repaint();
		} else {
			// Ändra orienting, skippa all kod som finns ovan
			RelativeLayout chartLayout = (RelativeLayout) layout.findViewById(R.id.chart);
			// The new view draws from the mSeries and mRenderer that already hold the slices, so
			// nothing is added here. The old view is detached first so the container holds only
			// one chart.
			mChartView.invalidate();
			((ViewGroup) layout).removeView(mChartView);
			chartLayout.removeView(mChartView);
			mChartView = ChartFactory.getPieChartView(App.getInstance(), mSeries, mRenderer);
			mRenderer.setInScroll(true);
			mRenderer.setClickEnabled(false);
			mRenderer.setSelectableBuffer(100);

			chartLayout.addView(mChartView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

			float yesPercent = value * 100;
			float noPercent = 100 - yesPercent;

			yesLabel.setText(Math.round(yesPercent) + "% JA");
			noLabel.setText(Math.round(noPercent) + "% NEJ");
			mChartView.repaint();
		}
	}

	public void setHeadline(String text) {
		this.headline = text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
