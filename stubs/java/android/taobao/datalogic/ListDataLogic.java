/*
 * Stand-in for the vendor's old API layer list logic (android.taobao.datalogic.ListDataLogic): loads
 * a list page by page from a DataSource in the background, keeps the items and tells the adapter
 * on the main thread.
 */
package android.taobao.datalogic;

import android.os.Handler;
import android.os.Looper;
import android.taobao.common.dataobject.ItemDataObject;
import android.taobao.common.dataobject.PageDataObject;
import android.taobao.imagebinder.ImagePoolBinder;
import android.taobao.threadpool2.SingleTask;
import android.taobao.util.Parameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListDataLogic {

    /** Paging type that goes through a list of ids (IdPageParamBuilder); others page by number. */
    private static final int TYPE_ID_PAGE = 3;

    private final ListBaseAdapter adapter;
    private final DataSource dataSource;
    private final ParameterBuilder parameterBuilder;
    private final ImagePoolBinder imageBinder;
    private final List<ItemDataObject> items = new ArrayList<ItemDataObject>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loading;
    private boolean destroyed;

    public ListDataLogic(ListBaseAdapter adapter, DataSource dataSource, int type, ImagePoolBinder imageBinder) {
        this(adapter, dataSource, type == TYPE_ID_PAGE ? new IdPageParamBuilder() : new ParameterBuilder(),
                imageBinder);
    }

    public ListDataLogic(ListBaseAdapter adapter, DataSource dataSource, ParameterBuilder parameterBuilder,
                         ImagePoolBinder imageBinder) {
        this.adapter = adapter;
        this.dataSource = dataSource;
        this.parameterBuilder = parameterBuilder;
        this.imageBinder = imageBinder;
    }

    public void setParam(Parameter param) {
        parameterBuilder.setParam(param);
    }

    public void setPageSize(int pageSize) {
        parameterBuilder.setPageSize(pageSize);
    }

    public ParameterBuilder getParameterBuilder() {
        return parameterBuilder;
    }

    public synchronized ItemDataObject getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Loads the next page unless one is loading or the list is complete.
     */
    public synchronized void nextPage() {
        if (loading || destroyed) {
            return;
        }
        final Parameter param = parameterBuilder.getNxtPageParam();
        if (param == null) {
            return;
        }
        loading = true;
        new SingleTask(new Runnable() {
            @Override
            public void run() {
                final Object page = dataSource.getData(param);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pageArrived(page);
                    }
                });
            }
        }, 1).start();
    }

    private synchronized void pageArrived(Object page) {
        loading = false;
        if (destroyed) {
            return;
        }
        if (page instanceof PageDataObject && parameterBuilder.putLstPage((PageDataObject) page)
                && ((PageDataObject) page).data != null) {
            items.addAll(Arrays.asList(((PageDataObject) page).data));
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public synchronized void clear() {
        items.clear();
        parameterBuilder.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void flushImg2Cache() {
        if (imageBinder != null) {
            imageBinder.flushImg2Cache();
        }
    }

    public synchronized void destroy() {
        destroyed = true;
        items.clear();
    }
}
