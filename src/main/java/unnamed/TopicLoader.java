/*
 * Pages through a topic's books from /getTopicInfo.do. The query asks for the topic id and two
 * banners, and total and books are taken from TopicData.topic.
 */
package unnamed;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.taobao.reader.mall.dataobject.BaseDataDO;

public class TopicLoader extends ListLoader<TopicData, BaseDataDO.BookInfo> {
	public TopicLoader(Activity activity,
			ArrayAdapter<BaseDataDO.BookInfo> adapter, long topicId) {
		super(activity, adapter);
		this.topicId = topicId;
	}

	/**
	 * Mutable so that setTopicId can retarget the loader; the new id is used the next time
	 * getQueryParams builds the query.
	 */
	private long topicId;

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	@Override
	protected String getQueryParams() {
		// topicId 9 yields "&topicId=9&bannerCount=2" after the inherited params.
		return super.getQueryParams() + "&topicId=" + topicId
				+ "&bannerCount=2";
	}

	@Override
	protected String getCachePath() {
		return null;
	}

	@Override
	protected int parseTotal(TopicData data) {
		// With no topic object, the total is zero and parseItems returns null.
		return data.topic == null ? 0 : data.topic.total;
	}

	@Override
	protected BaseDataDO.BookInfo[] parseItems(TopicData data) {
		return data.topic == null ? null : data.topic.books;
	}

	@Override
	protected Class<TopicData> getDataClass() {
		return TopicData.class;
	}

	@Override
	protected String getPath() {
		return "/getTopicInfo.do";
	}

}
