package se.braretro.mentometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import se.bradavo.resources.R;
import se.braretro.mentometer.activity.ArchiveActivity;
import se.braretro.mentometer.activity.ResultActivity;
import se.braretro.mentometer.dataAdapter.ACResultAdapter;
import se.braretro.mentometer.fragment.ResultAverageChartFragment;
import se.braretro.mentometer.fragment.ResultBarChartFragment;
import se.braretro.mentometer.fragment.ResultPieChartFragment;

/**
 * The archive lists the member's results from the API stand-in, and a result opens
 * ResultActivity with one chart page per question.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest extends AgainstStandIn {

	private ArchiveActivity archive;
	private ListView list;

	private void openArchive(String token) {
		TestSupport.storeUser(token);
		archive = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
		list = (ListView) archive.findViewById(R.id.question_holder);
	}

	/**
	 * Three members answer Styrelsefrågan (yes/no, choices, number slider, free text); the first
	 * also answers Enkäten (yes/no, free text) and opens the archive.
	 */
	private void openArchiveWithTwoResults() {
		String[][] answers = { { "anna", "1", "10521", "3" }, { "bo", "1", "10521", "4" }, { "cia", "0", "10522", "6" } };
		for (String[] a : answers) {
			String token = api.register(a[0], "Andersson", a[0] + "@example.se", "STYRELSE");
			api.answer(token, 105, Map.of("q1051", a[1], "q1052", a[2], "q1054", a[3], "q1055", "Bra"));
		}
		api.join("anna@example.se", "ENKAT");
		String token = api.member("anna@example.se").optString("registrationToken");
		api.answer(token, 106, Map.of("q1061", "1", "q1062", "Bra"));
		openArchive(token);
		TestSupport.waitFor(() -> list.getCount() == 4);
	}

	/**
	 * Clicks the list row at the position the ListView counts (its header at 0) and builds the
	 * ResultActivity it starts.
	 */
	private ResultActivity openRow(int position, int resultIndex) {
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		assertEquals(resultIndex, shadowOf(archive).peekNextStartedActivity().getIntExtra("resultIndex", -1));
		ResultActivity result = TestSupport.next(archive, ResultActivity.class);
		return result;
	}

	private static View page(ResultActivity result, Class<? extends Fragment> type) {
		for (Fragment f : result.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void theArchiveListsResultsInSectionsAndAResultPagesOneChartPerQuestion() {
		openArchiveWithTwoResults();
		assertTrue(list.getItemAtPosition(1) instanceof ACResultAdapter.Section);
		assertEquals("Styrelsefrågan", text(list.getChildAt(2), R.id.result_item_name));
		assertEquals("Enkäten", text(list.getChildAt(3), R.id.result_item_name));

		ResultActivity result = openRow(2, 0);
		View pie = page(result, ResultPieChartFragment.class), average = page(result, ResultAverageChartFragment.class);
		assertEquals("Resultat 1/3", text(pie, R.id.result_header_text));
		assertEquals("67% JA", text(pie, R.id.chart_label_yes));
		assertEquals("33% NEJ", text(pie, R.id.chart_label_no));
		ViewGroup labels = (ViewGroup) page(result, ResultBarChartFragment.class).findViewById(R.id.chart_labels);
		String[] percents = { "67% - ", "33% - ", "0% - " };
		assertEquals(percents.length, labels.getChildCount());
		for (int i = 0; i < percents.length; i++) {
			assertEquals(percents[i], text(labels.getChildAt(i), R.id.bar_label_percent));
		}
		assertEquals("Resultat 3/3", text(average, R.id.result_header_text));
		// The mean 13/3 as the float the app keeps, not widened to double (4.333333492279053).
		assertEquals("4.3333335 poäng", text(average, R.id.average_text));

		ViewPager pager = (ViewPager) result.findViewById(R.id.result_holder_pager);
		Button next = (Button) result.findViewById(R.id.result_next_button);
		next.performClick();
		next.performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(result.getString(R.string.question_done), next.getText().toString());
		result.findViewById(R.id.result_previous_button).performClick();
		assertEquals(1, pager.getCurrentItem());
		next.performClick();
		next.performClick();
		assertTrue(result.isFinishing());
	}

	@Test
	public void aOneChartResultEndingInFreeTextGetsOnePageAndTheDoneButton() {
		openArchiveWithTwoResults();
		ResultActivity result = openRow(3, 1);
		View pie = page(result, ResultPieChartFragment.class);

		assertEquals("Resultat 1/1", text(pie, R.id.result_header_text));
		assertEquals("100% JA", text(pie, R.id.chart_label_yes));
		assertEquals(View.GONE, result.findViewById(R.id.result_bottom_box_many_buttons_layout).getVisibility());
		result.findViewById(R.id.result_done_button).performClick();
		assertTrue(result.isFinishing());
	}

	@Test
	public void aReplyThatComesAfterTheUserLeftIsDropped() throws Exception {
		TestSupport.storeUser("token-unknown");
		ActivityController<ArchiveActivity> controller;
		synchronized (api) {
			// The stand-in answers only once the screen is up and idle.
			controller = Robolectric.buildActivity(ArchiveActivity.class).setup();
			shadowOf(Looper.getMainLooper()).idle();
		}
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void withNoResultsTheArchiveSaysItIsEmpty() {
		openArchive(api.register("Anna", "Andersson", "anna@example.se", "STYRELSE"));
		TextView empty = (TextView) archive.findViewById(R.id.topic_overview_empty);
		TestSupport.waitFor(() -> empty.isShown());

		assertEquals(archive.getString(R.string.archive_empty_text), empty.getText().toString());
	}
}
