package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taobao.reader.mall.dataobject.BaseDataDO;

/**
 * Topic list response: one page of topics and the total count.
 */
public class TopicSetData extends BaseDataDO {
	@Expose
	@SerializedName("topics")
	public TopicData.TopicInfo[] topics;

	@Expose
	@SerializedName("total")
	public int total;
}
