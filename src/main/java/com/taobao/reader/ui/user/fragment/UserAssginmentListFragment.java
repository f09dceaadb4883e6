/*
 * Hosts a task list screen by inflating its layout and, once the view exists, creating an
 * AssignmentPage tied to the hosting activity. On every resume the page is asked to load its data,
 * and on every pause its refresher is started. If no activity was attached when the view was
 * created, the page is never built and both lifecycle hooks do nothing.
 */
package com.taobao.reader.ui.user.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.reader.R;

import unnamed.AssignmentPage;

public class UserAssginmentListFragment extends Fragment {

    private FragmentActivity activity;
    private AssignmentPage assignmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the returned view is not attached to the
        // container here and the fragment framework adds it later.
        return inflater.inflate(R.layout.user_fragment_assignmentlist, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        if (activity != null) {
            // The page only receives the activity and not the fragment's view, and it is only
            // built when getActivity returned a value.
            assignmentManager = new AssignmentPage(activity, null, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers the case where onViewCreated ran without an activity and no page
        // was built.
        if (assignmentManager != null) assignmentManager.loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (assignmentManager != null) assignmentManager.startRefresher();
    }
}
