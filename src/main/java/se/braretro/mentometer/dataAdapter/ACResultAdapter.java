package se.braretro.mentometer.dataAdapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import se.bradavo.resources.R;
import se.braretro.mentometer.model.ACResult;

/**
 * Lists results in sections: results next to each other that ended in the same month share one
 * section. Each section is one header row followed by its result rows, and the results keep the
 * order they were given in, so a row's result index is its position less the header rows above
 * it. The switcher shows its list child (1) while there are results and its empty child (0) when
 * there are none.
 */
public class ACResultAdapter extends BaseAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_RESULT = 1;

	private final SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", new Locale("sv"));
	private final ViewSwitcher switcher;
	private final Activity activity;
	private ArrayList<Section> sections = new ArrayList<Section>();
	/**
	 * One entry per row: a Section for a header row, an ACResult for a result row.
	 */
	private ArrayList<Object> rows = new ArrayList<Object>();

	public ACResultAdapter(ArrayList<ACResult> results, ViewSwitcher switcher, Activity activity) {
		this.switcher = switcher;
		this.activity = activity;
		buildSections(results);
	}

	public static class Section {
		private final String title;
		private final ArrayList<ACResult> results = new ArrayList<ACResult>();

		Section(String title) {
			this.title = title;
		}

		public ArrayList<ACResult> getResults() {
			return results;
		}
	}

	public ArrayList<Section> getSections() {
		return sections;
	}

	public void setTopics(ArrayList<ACResult> results) {
		buildSections(results);
		notifyDataSetChanged();
		switcher.setDisplayedChild(results.size() > 0 ? 1 : 0);
	}

	private void buildSections(ArrayList<ACResult> results) {
		sections = new ArrayList<Section>();
		rows = new ArrayList<Object>();
		Section section = null;
		for (ACResult result : results) {
			String title = monthFormat.format(result.getEndDate());
			if (section == null || !section.title.equals(title)) {
				section = new Section(title);
				sections.add(section);
				rows.add(section);
			}
			section.results.add(result);
			rows.add(result);
		}
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position) instanceof Section ? TYPE_HEADER : TYPE_RESULT;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == TYPE_RESULT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object row = rows.get(position);
		if (row instanceof Section) {
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.result_section_header, parent, false);
			}
			((TextView) convertView.findViewById(R.id.result_section_title)).setText(((Section) row).title);
		} else {
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.result_list_item, parent, false);
			}
			ACResult result = (ACResult) row;
			((TextView) convertView.findViewById(R.id.result_item_name)).setText(result.getName());
			((TextView) convertView.findViewById(R.id.result_item_date)).setText(
					SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG, new Locale("sv")).format(result.getEndDate()));
		}
		return convertView;
	}
}
