/*
 * Shows a chooser of share targets and runs the one picked. Senders are keyed by component name.
 * share lists the activities that accept an image send intent and shows only those whose class
 * name has a sender, keeping resolveInfos in the same order as the dialog items so a selected
 * position maps back to its sender. A pick hands that sender, the current preparer and the
 * listener to a single ShareTask that is reused across picks.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享对话框表现器
 */
public class ShareDialogPresenter implements ShareDialogController {

    private Activity activity;
    private ShareSelectDialog gridDialog;

    /**
     * Keyed by getComponentName, so a later provider with the same name replaces an earlier one;
     * with no providers the map stays null and the chooser shows no items.
     */
    private Map<String, ShareSender> senderMap;

    private ShareListener listener;

    private List<ResolveInfo> resolveInfos;

    private ShareTask shareTask;

    private SharePreparer preparer;

    public ShareDialogPresenter(Activity activity, ShareSender[] providers) {
        this.activity = activity;
        if(providers != null && providers.length != 0){
            senderMap = new HashMap<String, ShareSender>();
            for(ShareSender provider : providers){
                senderMap.put(provider.getComponentName(), provider);
            }
        }
    }

    @Override
    public void setPreparer(SharePreparer factory) {
        preparer = factory;
    }

    private void ensureDialog() {
        if(gridDialog == null){
            gridDialog = new ShareSelectDialog(activity);
            gridDialog.setListener(new ShareSelectDialog.ShareSelectListener() {
                @Override
                public void onItemSelected(int position) {
                    if(resolveInfos != null && senderMap != null){
                        // position indexes resolveInfos because share adds to it and to the dialog
                        // items in the same step.
                        ResolveInfo resolveInfo = resolveInfos.get(position);
                        ShareSender sender = senderMap.get(resolveInfo.activityInfo.name);
                        if(sender != null && activity != null){
                            // One ShareTask is created on the first pick and reused afterwards
                            // with the new sender. The preparer is set on every pick, so the
                            // latest setPreparer takes effect.
                            if(shareTask == null){
                                shareTask = new ShareTask(activity.getApplicationContext(), sender);
                                shareTask.setListener(listener);
                            } else {
                                shareTask.setSender(sender);
                            }
                            shareTask.setPreparer(preparer);
                            shareTask.start();
                        }
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    @Override
    public void share() {
        if(activity != null){
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            resolveInfos = new ArrayList<ResolveInfo>();
            List<ShareSelectDialog.ShareItem> gridItemDatas = new ArrayList<ShareSelectDialog.ShareItem>();

            List<ResolveInfo> rList = activity.getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
            if(rList != null && rList.size() > 0 && senderMap != null){
                for(ResolveInfo resolveInfo : rList){
                    ShareSender sender = senderMap.get(resolveInfo.activityInfo.name);
                    if(sender != null){
                        resolveInfos.add(resolveInfo);
                        gridItemDatas.add(new ShareSelectDialog.ShareItem(sender.getIcon(), sender.getLabel()));
                    }
                }
            }

            ensureDialog();
            gridDialog.setItems(gridItemDatas);
            gridDialog.show();
        }
    }

    @Override
    public void setListener(ShareListener listener) {
        this.listener = listener;
        // An existing task gets the new listener too; a task created later picks it up in
        // onItemSelected.
        if(shareTask != null){
            shareTask.setListener(this.listener);
        }
    }

    @Override
    public void dismiss() {
        if(gridDialog != null){
            gridDialog.cancel();
        }
        if(shareTask != null){
            shareTask.cancel();
        }
    }

    /**
     * Cancels the dialog and the task, releases every sender and drops all references; afterwards
     * share does nothing because activity is null.
     */
    public void release() {
        dismiss();
        if(senderMap != null){
            for(String key : senderMap.keySet()){
                ShareSender shareSender = senderMap.get(key);
                shareSender.release();
            }
        }
        senderMap = null;
        activity = null;
        gridDialog = null;
        resolveInfos = null;
        if(shareTask != null){
            shareTask.release();
        }
        shareTask = null;
        listener = null;
        preparer = null;
    }

}
