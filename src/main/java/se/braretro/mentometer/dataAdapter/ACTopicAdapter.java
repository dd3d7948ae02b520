package se.braretro.mentometer.dataAdapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;

import se.bradavo.resources.R;
import se.braretro.mentometer.model.ACTopic;
import se.braretro.mentometer.utils.ACUtils;
import se.braretro.mentometer.utils.ACViewHolder;

/**
 * One row per topic: its name, its number of questions and the time left until it closes. The
 * switcher shows its list child (1) while there are rows and its empty child (0) when there are
 * none.
 */
public class ACTopicAdapter extends BaseAdapter {

	private ArrayList<ACTopic> topics;
	private final ViewSwitcher switcher;
	private final Activity activity;

	public ACTopicAdapter(ArrayList<ACTopic> topics, ViewSwitcher switcher, Activity activity) {
		this.topics = topics;
		this.switcher = switcher;
		this.activity = activity;
	}

	public void setTopics(ArrayList<ACTopic> topics) {
		this.topics = topics;
		notifyDataSetChanged();
		switcher.setDisplayedChild(topics.size() > 0 ? 1 : 0);
	}

	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Object getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ACViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.topic_list_item, parent, false);
			holder = new ACViewHolder();
			holder.layout = convertView;
			holder.topicText = (TextView) convertView.findViewById(R.id.topic_item_name);
			holder.rightBox = convertView.findViewById(R.id.topic_item_right_box);
			holder.numberOfQuestions = (TextView) convertView.findViewById(R.id.topic_item_questions);
			holder.timeLeft = (TextView) convertView.findViewById(R.id.topic_item_time_left);
			convertView.setTag(holder);
		} else {
			holder = (ACViewHolder) convertView.getTag();
		}
		holder.index = position;

		ACTopic topic = topics.get(position);
		holder.topicText.setText(topic.getName());
		int questions = topic.getQuestions() != null ? topic.getQuestions().size() : 0;
		holder.numberOfQuestions.setText(activity.getString(R.string.topic_item_questions, questions));
		// A demo topic never closes, so it shows no time left.
		if (topic.isDemoTopic()) {
			holder.timeLeft.setVisibility(View.GONE);
		} else {
			holder.timeLeft.setVisibility(View.VISIBLE);
			holder.timeLeft.setText(ACUtils.timeAgoInWords(topic.getEndDate().getTime() / 1000));
		}
		return convertView;
	}
}
