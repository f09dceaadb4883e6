/*
 * Pages through the mooks of one topic into an ArrayAdapter. The parent's query is extended with
 * topicId, and each MookTopic response contributes its mooks list.
 */
package unnamed;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.taobao.reader.task.http.response.json.MookManifest;
import com.taobao.reader.task.http.response.json.MookTopic;

import java.util.List;

public class MookTopicRequest extends ListLoader2<MookTopic, MookManifest> {

    private long topicId;

    public MookTopicRequest(Activity activity, ArrayAdapter<MookManifest> adapter, long topicId) {
        super(activity, adapter);
        this.topicId = topicId;
    }

    @Override
    protected Class<MookTopic> getDataClass() {
        return MookTopic.class;
    }

    @Override
    protected String getRequestPath() {
        return "/getMookTopicInfo.do";
    }

    @Override
    protected String getQueryParams() {
        return super.getQueryParams() + "&topicId=" + topicId;
    }

    @Override
    protected List<MookManifest> extractItems(MookTopic data) {
        // A null response yields null rather than an empty list. The mooks list is returned as is,
        // without copying.
        return data != null ? data.mooks : null;
    }
}
