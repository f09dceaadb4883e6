/*
 * Shows topics in a pull-to-refresh list: a TopicSetLoader fills the private ArrayAdapter page by
 * page, and the adapter inflates one row layout per topic, filling in its title and cover picture.
 * A click on a topic row records a button statistic keyed by the topic id and opens that topic's
 * screen with its name and id. Clicks on rows that hold no topic, such as the header, do nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;
import com.taobao.reader.ui.mall.activity.TopicActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

/**
 * Shows the list of topics, each row with its picture and name. A row click opens the topic.
 */
public class TopicSetController extends PullRefreshListController<TopicSetData, TopicData.TopicInfo, ListView> {

	public TopicSetController(Activity activity, PullToRefreshListView topicList) {
		super(activity, topicList, new TopicSetAdapter(activity));
		topicList.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list adds a header row, so the item is read from the list.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof TopicData.TopicInfo) {
					TopicData.TopicInfo topic = (TopicData.TopicInfo) item;
					// The statistic name is "topic|" followed by the id, so topic id 42 gives
					// "topic|42".
					TBS.Adv.trackControl(CT.Button, "topic|" + topic.id);
					TopicActivity.startTopicActivity(TopicSetController.this.activity, topic.name, topic.id);
				}
			}
		});
	}

	@Override
	public DataLoader<TopicSetData> getLoader() {
		return new TopicSetLoader(activity, adapter);
	}

	private static class TopicSetAdapter extends ArrayAdapter<TopicData.TopicInfo> {

		TopicSetAdapter(Context context) {
			super(context, R.layout.bookmall_topic_set_item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled: a layout is inflated only when the list offers no old row to
				// refill, and a reused row is overwritten with this position's topic.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.bookmall_topic_set_item, parent, false);
			}
			TopicData.TopicInfo topic = getItem(position);
			((TextView) convertView.findViewById(R.id.tv_topic_title)).setText(topic.name);
			// The picture is fetched from the topic's picture URL into the row's image view by the
			// mall's shared cover loader.
			BaseMallLoader.loadCover(topic.picUrl, (ImageView) convertView.findViewById(R.id.iv_mall_topic1));
			return convertView;
		}
	}
}
