/*
 * Adapter for comment items that inflates the layout given at construction and leaves binding to
 * the data manager. Only a MyCommentsController manager fills a row; without one set, rows are
 * returned blank.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class ItemListAdapter extends ArrayAdapter<CommentListData.CommentItem2> {

    private LayoutInflater inflater;

    private BaseMallManager<CommentListData> dataManager = null;

    private int layoutResId = 0;

    protected Context context;

    public ItemListAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        this.layoutResId = layoutResId;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /** 设置数据管理器 */
    public void setDataManager(BaseMallManager<CommentListData> mgr) {
        dataManager = mgr;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            view = inflater.inflate(layoutResId, parent, false);
        }

        CommentListData.CommentItem2 item = getItem(position);
        // Items that are null, or have no matching manager, get the recycled or freshly inflated
        // view unchanged.
        if (item != null && dataManager != null && dataManager instanceof MyCommentsController) {
            MyCommentsController mgr = (MyCommentsController) dataManager;
            mgr.bindCommentView(view, item);
        }

        return view;
    }

}
