/*
 * Shows one archived result as a swipeable series of chart pages, one per question. It picks the
 * result by the "resultIndex" intent extra and builds a fragment per question type. The pages and
 * the Next/Previous buttons share indexOfPager and onLastQuestion. While in the foreground, the
 * activity listens for a broadcast that closes it and reports shouldFinish back to the caller
 * through its result intent. Page views are reported to the tracker on selection and on resume.
 */
package se.braretro.mentometer.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import se.bradavo.resources.R;
import se.braretro.mentometer.App;
import se.braretro.mentometer.Constants;
import se.braretro.mentometer.fragment.ResultAverageChartFragment;
import se.braretro.mentometer.fragment.ResultBarChartFragment;
import se.braretro.mentometer.fragment.ResultPieChartFragment;
import se.braretro.mentometer.model.ACQuestions;
import se.braretro.mentometer.model.ACResult;

public class ResultActivity extends ActionBarActivity {

	/**
	 * Position of the chosen result in App.getResults(). It is -1 when the extra is missing, and
	 * then no content is built.
	 */
	private int index;
	ViewPager questionHolder;
	private PagerAdapter mPagerAdapter;
	/**
	 * True once Next has reached the last page. The next press of Next then closes the activity.
	 */
	boolean onLastQuestion;
	/**
	 * Page index driven only by the buttons. Swiping changes the shown page without updating it.
	 */
	private int indexOfPager;
	/**
	 * Prebuilt page fragments, in question order, served by ScreenSlidePagerAdapter.
	 */
	ArrayList<Fragment> results;
	/**
	 * Number of questions left after type 5 ones are removed. It is used for the "n/total"
	 * headlines and to choose the button layout.
	 */
	private int resultSize;
	/**
	 * Sent back as the "shouldFinish" extra. It becomes true only through the broadcast receiver.
	 */
	public boolean shouldFinish = false;

	public ResultActivity() {
		onLastQuestion = false;

	}

	/**
	 * Registered in onResume and unregistered in onPause. A matching broadcast marks shouldFinish
	 * and then leaves through onBackPressed, so the caller sees true.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			shouldFinish = true;
			onBackPressed();
		}
	};
	int iDay, iMonth;

	/**
	 * Puts shouldFinish into a RESULT_OK intent before finishing, so every back exit, including
	 * the broadcast one, returns the flag.
	 */
	public void onBackPressed() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("shouldFinish", shouldFinish);
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_overview_view);
		// -1 is the default when the extra is absent, which leaves the layout empty.
		index = getIntent().getIntExtra("resultIndex", -1);

		if (index != -1) {
			prepareContent();
		}
	}

	private void prepareContent() {
		indexOfPager = 0;
		resultSize = 0;
		results = new ArrayList<Fragment>();

		// ArrayList.clone is shallow, so result below is the same ACResult object that App holds.
		ArrayList<ACResult> appResults = (ArrayList<ACResult>) App
				.getResults().clone();

		if (appResults != null) {
			ACResult result = appResults.get(index);

			if (result != null) {
				// Walks backwards so removing an element does not shift the indices still to be
				// visited. For example, with types [1,5,5,2], positions 2 and then 1 are removed,
				// leaving [1,2].
				for (int i = result.getQuestions().size() - 1; i >= 0; i--) {
					if (result.getQuestions().get(i).getType() == 5) {
						result.getQuestions().remove(i);
					}
				}

				resultSize = result.getQuestions().size();
				Date date = result.getEndDate();
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				iDay = cal.get(Calendar.DAY_OF_MONTH);
				// Calendar.MONTH counts from 0, so one is added. A March end date gives iMonth 3.
				iMonth = cal.get(Calendar.MONTH) + 1;
			}

			for (int i = 0; i < resultSize; i++) {
				ACQuestions question = result.getQuestions().get(i);
				if (question != null) {
					// Type 1 becomes a pie chart from one float, 2 and 3 become bar charts from
					// the alternatives, and 4 becomes an average chart given the whole question.
					// Any other type adds no page, so results can end up shorter than resultSize.
					switch (question.getType()) {
					case 1: {
						ResultPieChartFragment piechart = new ResultPieChartFragment();
						piechart.setText(question.getText());
						piechart
								.setHeadline(getString(R.string.result_headline)
										+ " " + (i + 1) + "/" + resultSize);

						Bundle bundle = new Bundle();
						bundle.putFloat("value", question.getValue());
						piechart.setArguments(bundle);
						results.add(piechart);
						break;
					}
					case 2: {
						ResultBarChartFragment barchart = new ResultBarChartFragment();
						barchart.setText(question.getText());
						barchart.setHeadline(getString(R.string.result_headline)
								+ " " + (i + 1) + "/" + resultSize);
						Bundle bundle = new Bundle();
						bundle.putSerializable("alternatives",
								question.getAlternatives());
						barchart.setArguments(bundle);
						results.add(barchart);
						break;
					}
					case 3: {
						ResultBarChartFragment barchart = new ResultBarChartFragment();
						barchart.setText(question.getText());
						barchart.setHeadline(getString(R.string.result_headline)
								+ " " + (i + 1) + "/" + resultSize);
						Bundle bundle = new Bundle();
						bundle.putSerializable("alternatives",
								question.getAlternatives());
						barchart.setArguments(bundle);
						results.add(barchart);
						break;
					}
					case 4: {
						ResultAverageChartFragment averagechart = new ResultAverageChartFragment();
						averagechart.setText(question.getText());
						averagechart
								.setHeadline(getString(R.string.result_headline)
										+ " " + (i + 1) + "/" + resultSize);
						Bundle bundle = new Bundle();
						bundle.putSerializable("value", question);
						averagechart.setArguments(bundle);
						results.add(averagechart);
						break;
					}
					}
				}
			}
		}

		questionHolder = (ViewPager) findViewById(R.id.result_holder_pager);

		mPagerAdapter = new ScreenSlidePagerAdapter(
				getSupportFragmentManager());
		questionHolder.setAdapter(mPagerAdapter);
		questionHolder.setCurrentItem(indexOfPager);
		// Keeps two pages on each side of the current one alive, so neighbouring charts are not
		// rebuilt on every swipe.
		questionHolder.setOffscreenPageLimit(2);

		questionHolder
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int page) {
						// Reports a page each time the pager selects it, whether by swipe or by
						// button.
						sendTrackerInfo(page);
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

		final Button button = (Button) findViewById(R.id.result_next_button);

		final Button buttonP = (Button) findViewById(R.id.result_previous_button);
		// The pager starts on page 0, so there is nothing to go back to yet.
		buttonP.setEnabled(false);

		// A single question hides the Next/Previous pair and shows one done button that just
		// finishes.
		if (resultSize == 1) {
			View bottom_layout_single = findViewById(R.id.result_bottom_box_single_button_layout);

			bottom_layout_single.setVisibility(View.VISIBLE);

			View bottom_layout_many = findViewById(R.id.result_bottom_box_many_buttons_layout);
			bottom_layout_many.setVisibility(View.GONE);

			Button doneButton = (Button) bottom_layout_single
					.findViewById(R.id.result_done_button);
			doneButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With three pages, size is 2. The first press moves to 1. The second moves to 2,
				// which sets onLastQuestion and changes the label to done. The third press
				// finishes the activity.
				if (resultSize > 1) {
					buttonP.setEnabled(true);
					int size = results.size() - 1;
					indexOfPager += 1;

					if (onLastQuestion) {
						finish();
					}

					if (indexOfPager >= size) {
						onLastQuestion = true;
						button.setText(getString(R.string.question_done));
					}

					questionHolder.setCurrentItem(indexOfPager);
				}
			}
		});

		buttonP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (resultSize > 1) {
					button.setEnabled(true);
					if (onLastQuestion) {
						button.setText(getString(R.string.question_next));
						onLastQuestion = false;
					}
					// The index is clamped at 0, and Previous is disabled again once the first
					// page is reached.
					indexOfPager -= 1;

					if (indexOfPager < 0) {
						indexOfPager = 0;
					}
					if (indexOfPager < 1) {
						buttonP.setEnabled(false);

					}
					questionHolder.setCurrentItem(indexOfPager);
				}
			}
		});

		prepareActionBar();
	}

	public void prepareActionBar() {
		getSupportActionBar().setTitle(
				getString(R.string.archive_overview_ab_text));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up closes the activity through finish() alone, so no result intent carrying shouldFinish
		// is set on this path.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Serves the prebuilt fragments by position, and its page count is the size of results.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return results.get(position);
		}

		@Override
		public int getCount() {
			return results.size();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters from the application object it was registered on in onResume. Each pause
		// must follow a matching resume, or unregistering throws.
		App.getInstance().unregisterReceiver(mHandleMessageReceiver);
	}

	@Override
	protected void onResume() {
		App.getInstance().registerReceiver(
				mHandleMessageReceiver,
				new IntentFilter(Constants.INTENT_FILTER_TEMPORARY_QUESTION));

		// onPageSelected does not fire when returning to a page, so the current page is reported
		// again here. questionHolder is null when no resultIndex was given.
		if (questionHolder != null) {
			sendTrackerInfo(questionHolder.getCurrentItem());
		}

		super.onResume();
	}

	private void sendTrackerInfo(int position) {
		// An empty results list sends nothing. Otherwise the fragment's class picks the tracker
		// constant.
		if (results != null && results.size() > 0) {
			Fragment currentFragment = results.get(position);

			if (currentFragment instanceof ResultPieChartFragment) {
				App.sendTrackerInfo(Constants.RESULT_PIE_CHART);
			} else if (currentFragment instanceof ResultBarChartFragment) {
				App.sendTrackerInfo(Constants.RESULT_BAR_CHART);
			} else if (currentFragment instanceof ResultAverageChartFragment) {
				App.sendTrackerInfo(Constants.RESULT_AVERAGE);
			}
		}
	}
}
