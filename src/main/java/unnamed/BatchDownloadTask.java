/*
 * Downloads several files one after another by reusing DownloadTask's single-file logic. doWork
 * points the inherited URL and save path at each pair in turn and then runs the parent's download.
 * currentIndex lets the progress count finished files together with the file in progress.
 */
package unnamed;

import android.content.Context;

import java.util.List;

/**
 * 批量下载
 */
public class BatchDownloadTask extends DownloadTask{

    protected List<String> urls;
    protected List<Integer> seqIds; //书籍seqId
    protected List<String> savePaths;

    protected int currentIndex = 0;
    protected int totalCount = 1;

    public BatchDownloadTask(Context ctx, List<Integer> seqIds, List<String> downloadUrls, List<String> savePaths){
        super(ctx, "", "");

        this.urls = downloadUrls;
        this.savePaths = savePaths;
        this.seqIds = seqIds;

        if(downloadUrls != null)
            totalCount = downloadUrls.size();
    }

    @Override
    protected void doWork() {

        // Nothing downloads unless both lists exist and have equal length; seqIds is not checked
        // here.
        if(urls!=null && savePaths!=null &&
                (urls.size() == savePaths.size())){
            for(int k=0; k<urls.size(); k++){
                // Cancellation is checked here before each file starts.
                if(cancelled)
                    return;

                setDownloadUrl(urls.get(k));
                setSavePath(savePaths.get(k));
                currentIndex = k;

                super.doWork();
            }
        }
    }

    @Override
    public int getProgressPercent() {
        int curPercent = super.getProgressPercent();
        int totalPercent = 0;

        if(totalCount != 0)
            totalPercent = (currentIndex * 100 + curPercent) / totalCount;

        return totalPercent;
    }

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
        if(urls != null)
            this.totalCount = urls.size();
    }

    public List<String> getSavePaths() {
        return savePaths;
    }

    public void setSavePaths(List<String> paths) {
        this.savePaths = paths;
    }

    public List<Integer> getSeqIds() {
        return seqIds;
    }
}
