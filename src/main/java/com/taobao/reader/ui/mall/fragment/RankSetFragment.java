/*
 * Shows the ranking lists natively through a RankSetPage loader rather than a web page. The
 * inflated root view is kept across view recreation, and visibility drives the loader: becoming
 * visible restarts it when data is already loaded or starts it otherwise. Hiding stops it and
 * drops pending cover-reload messages, which MessageHandler turns into reloadCovers calls.
 */
package com.taobao.reader.ui.mall.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.reader.R;

import java.lang.ref.WeakReference;

import unnamed.BaseMallLoader;
import unnamed.RankListData;
import unnamed.RankSetPage;

public class RankSetFragment extends BaseMallFragment<RankListData> {

    private View rootView;
    private final Handler handler = new MessageHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView == null){
            rootView = inflater.inflate(R.layout.bookmall_rank_set_fragment, null);
            // Marks the view as ready; setUserVisibleHint starts loading only once this is set.
            loaded = true;
        }else{
            // the cached view may still be attached to the previous container
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        return rootView;
    }


    @Override
    protected BaseMallLoader<RankListData> createMallMgr() {
        return new RankSetPage(getActivity());
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the fragment is attached, when there is nothing to load into
        // yet.
        if (getActivity() == null)
            return;
        RankSetPage mgr = (RankSetPage) mallManager;
        if (isVisibleToUser){
            if (mallManager != null && mallManager instanceof RankSetPage && loaded){
                if (mgr.isDataLoaded())
                    mgr.restartLoader();
                else
                    mgr.startLoading();
            }
        }else{
            // Message 1 is the cover reload; dropping it keeps a hidden page from reloading
            // covers.
            handler.removeMessages(1);
            if (mgr != null)
                mgr.onStop();
        }

    }



    @SuppressWarnings("rawtypes")
    static class MessageHandler extends Handler {
        /**
         * Weak so that a queued message does not keep a destroyed fragment reachable; once the
         * fragment is collected, messages are ignored.
         */
        private final WeakReference<RankSetFragment> fragmentRef;
        @SuppressWarnings({"unchecked"})
        public MessageHandler(RankSetFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void dispatchMessage(Message msg) {
            RankSetFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                case 1:
                    RankSetPage mgr = (RankSetPage) fragment.mallManager;
                    mgr.reloadCovers();
                    break;

                default:
                    break;
                }
            }
        }
    }

    @Override
    protected boolean isLoaded() {
        return loaded;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
