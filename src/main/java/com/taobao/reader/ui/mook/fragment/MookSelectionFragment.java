/*
 * Shows a grid of magazines from one selection request, and returns a title taken from the
 * fragment arguments as its label. The inflated view and the adapter survive view recreation:
 * onCreateView reuses them and rebinds the grid. The first load runs in onActivityCreated when
 * needsInitialLoad is set and the page is visible. Loading errors appear as toasts rather than as
 * a view in the layout.
 */
package com.taobao.reader.ui.mook.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.GridView;
import android.widget.Toast;

import com.taobao.reader.R;
import com.taobao.reader.task.http.response.json.MookManifest;
import com.taobao.reader.task.http.response.json.MookSelection;
import com.taobao.reader.ui.mook.widget.MookSelectionListAdapter;

import java.util.List;

import unnamed.AndroidUtil;
import unnamed.DataLoader2;
import unnamed.Labeled;
import unnamed.MookSelectionRequest;

public class MookSelectionFragment extends BaseMookFragment implements Labeled {
    private String                    title   = null;
    private MookSelectionListAdapter  adapter = null;
    private GridView                  gridView = null;
    private View                      contentView = null;

    @Override
    public void onDataChange(Object data) {
        showSelectionData((MookSelection)data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is read once from "extra_title", and a title that is already set is kept.
        if (null != getArguments() && null == title) {
            title = getArguments().getString("extra_title");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getLabel() {
        return title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.mook_selection_fragment, null);
        } else {
            // A view can have only one parent, so the kept view is detached from its old container
            // before it is returned to be attached again.
            ViewParent vp = contentView.getParent();
            if (vp instanceof ViewGroup) {
                ((ViewGroup)vp).removeView(contentView);
            }
        }

        // The adapter is created only once, so items loaded earlier still show when the view is
        // rebuilt.
        if (adapter == null) {
            adapter = new MookSelectionListAdapter(getActivity(), R.layout.mook_selection_item);
            adapter.setNotifyOnChange(false);
        }

        gridView = (GridView)contentView.findViewById(R.id.gv_mook_selection);
        gridView.setAdapter(adapter);

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (needsInitialLoad && getUserVisibleHint()) {
            loadData(true);
            // The flag is cleared so the first load is not repeated on a later onActivityCreated.
            needsInitialLoad = false;
        }
    }

    @Override
    public DataLoader2<MookSelection> createDataLoader() {
        return new MookSelectionRequest(getActivity());
    }

    public void showSelectionData(MookSelection data) {
        super.onDataChange(data);
        // Items are added to whatever the adapter already holds. Null data or an empty otherMooks
        // list leaves the grid unchanged, and notification waits for the single
        // notifyDataSetChanged.
        if (null != data && null != data.otherMooks && data.otherMooks.size() > 0) {
            List<MookManifest> magazines = data.otherMooks;
            for (MookManifest item : magazines) {
                adapter.add(item);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getErrorViewParentId() {
        // -1 means no error view is placed. Errors appear as toasts in showErrorView instead.
        return -1;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.loading_progress;
    }

    @Override
    protected void showErrorView(int parentView, int error) {
        // The error value is compared with the network error layout id to pick the toast text; any
        // other value shows the server error message.
        errorShown = true;
        if (error == R.layout.mook_error_network) {
            AndroidUtil.showToast(getActivity(), getResources().getString(R.string.mook_network_error),
                    Toast.LENGTH_SHORT);
        } else {
            AndroidUtil.showToast(getActivity(), getResources().getString(R.string.mook_server_error),
                    Toast.LENGTH_SHORT);
        }
    }
}
