/*
 * Supplies the base ListLoader with what it needs for topic pages: the request path, TopicSetData
 * as the response class, each response's topics array as the items, and its total as the overall
 * count.
 */
package unnamed;

import android.app.Activity;
import android.widget.ArrayAdapter;

/**
 * Loads the list of topics page by page.
 */
public class TopicSetLoader extends ListLoader<TopicSetData, TopicData.TopicInfo> {
	public TopicSetLoader(Activity activity, ArrayAdapter<TopicData.TopicInfo> adapter) {
		super(activity, adapter);
	}

	@Override
	protected int parseTotal(TopicSetData data) {
		return data.total;
	}

	@Override
	protected TopicData.TopicInfo[] parseItems(TopicSetData data) {
		return data.topics;
	}

	@Override
	protected Class<TopicSetData> getDataClass() {
		return TopicSetData.class;
	}

	@Override
	protected String getPath() {
		return "/getTopicList.do";
	}
}
