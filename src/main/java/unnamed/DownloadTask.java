/*
 * Downloads a URL either into a file, through a "_TMP" file that is renamed into place only after
 * it is judged complete, or into an in-memory byte array when no save path is set. doWork makes at
 * most two attempts; each one resets the counters, prepares or resumes the temp file, opens an
 * HttpRequester and copies the stream into a RandomAccessFile or a ByteArrayOutputStream. The
 * finally block of each attempt decides validity, runs the optional FileVerifier and then either
 * returns, deletes the temp file or leaves it for resuming. The connection is kept in a field so
 * cancelTask can abort a read in progress, and getProgressPercent reads the same length fields
 * that the download loop updates.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.statistic.TBS;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DownloadTask extends BaseTask
{
    protected Context context;
    protected String downloadUrl;
    protected String savePath;
    protected String tempPath;   

    protected long totalLength = 0;
    protected long downloadedLength = 0;
    protected boolean breakPointDownload = false;
    protected boolean notifyProgress = false;
    protected byte[] data = null;
    protected boolean stopped = false;
    protected boolean reuseExisting = false;
    /**
     * Held as a field, not a local, so that cancelTask can reach the request that doWork opened.
     */
    private HttpRequester connection;
      
    private boolean localFileUsed = false;
    
    /**
     * Cleared when the server gives no content length; the finally block then accepts any
     * error-free, uncancelled transfer as complete.
     */
    private boolean lengthKnown = true;
    private FileVerifier verifier;
    /**
     * Expected value handed to the verifier with the temp file's path.
     */
    private String checkCode;
    
    public static interface FileVerifier {
        public boolean verify(String filename, String md5code);
    }
    
    public DownloadTask()
    {
        super();
    }
    
    public DownloadTask(Context context, String url, String filename)
    {
        this.context = context;
        this.downloadUrl = url;
        this.savePath = filename;
    }
    
    public void setDownloadUrl(String url)
    {
        this.downloadUrl = url;
    }
    
    public String getDownloadUrl()
    {
        return this.downloadUrl;
    }
    
    public void setSavePath(String path)
    {
        this.savePath = path;
    }
    
    public void setBreakPointDownload(boolean b)
    {
        this.breakPointDownload = b;
    }
    
    /**
     * 说明： 提供进度回调
     */
    public void setNotifyProgress(boolean notify)
    {
        this.notifyProgress = notify;
    }
    
    public void setReuseExisting(boolean reuse)
    {
        this.reuseExisting = reuse;
    }
    
    @Override
    protected void doWork()
    {
        // Basic validation
        if(downloadUrl == null)
        {
            this.errorCode = 2;
            onError(null);
            return;
        }
        
        // 如果已经存在文件，则直接使用本地已下载的数据
        if(this.reuseExisting && FileUtils3.fileExists(this.savePath))
        {
            this.downloadedLength = FileUtils3.getSizeOfPath(this.savePath);
            this.totalLength = this.downloadedLength;
            localFileUsed = true;
            this.onProgress();
            
            return;
        }
        
        String backupUrl = null;
        Map<String, String> backupHeader = null;
        // A fallback URL is built only for task types 101, 104 and 105 on this host; it swaps the
        // host name for a resolved IP and keeps the name in a Host header.
        if((getType() == 101
                || getType() == 104
                || getType() == 105)
                && downloadUrl.contains("downloads.example")) {
            CdnHelper cdnHelper = ReaderRuntime.getInstance().getCdnHelper();
            if(cdnHelper != null) {
                String ip = cdnHelper.resolveHost("downloads.example");
                if(!TextUtils.isEmpty(ip)) {
                    backupUrl = downloadUrl.replace("downloads.example", ip);
                    backupHeader = new HashMap<String, String>();
                    backupHeader.put("Host", "downloads.example");
                }
            }
        }
        
        long startPoint = 0;
        boolean hitBackup = false;
        
        FileUtils3.createParentDir(this.savePath);
        
        // At most two attempts; each attempt runs its finally block even when it leaves through
        // continue or break.
        for(retryCount = 0; retryCount < 2 && !this.cancelled; retryCount++)
        {
            this.lengthKnown = true;
            boolean canretry = true;
            // Without a verifier, a failed attempt is not retried unless the catch blocks below
            // set canretry.
            if(verifier == null) {
                canretry = false;
            }
            
            this.totalLength = 0;
            this.downloadedLength = 0;
            errorCode = 0;
            // A missing network stops the loop without calling onError.
            if(context != null && !AndroidUtil.isNetworkAvailable(context))
            {
                this.errorCode = 5;
                break;
            }
            tempPath = savePath + "_TMP";
            
            if(savePath != null) {
                // Without resume, a leftover temp file means a fresh start, so the temp file and
                // the saved file are both removed; with resume, the temp size becomes the Range
                // offset.
                if(!breakPointDownload && FileUtils3.fileExists(tempPath)) {
                    FileUtils3.deleteSingleFile(tempPath);
                    FileUtils3.deleteSingleFile(savePath);
                }
                else if(breakPointDownload) {
                    startPoint = FileUtils3.getSizeOfPath(tempPath);
                }
            }

            Map<String, String> header = null;
            // The IP-based URL is used only on a retry that follows an UnknownHostException, and
            // it then stays in downloadUrl.
            if(retryCount != 0 && !TextUtils.isEmpty(backupUrl) && hitBackup) {
                downloadUrl = backupUrl;
                header = backupHeader;
                hitBackup = false;
            }
            connection = new HttpRequester(downloadUrl, null, header, null, 0);
            if(breakPointDownload && startPoint > 0) {
                connection.setRangeStart(startPoint);
            }

            InputStream is = null;
            RandomAccessFile raf = null;
            ByteArrayOutputStream output = null;
            try
            {                    
                // open input stream
                is = connection.openStream(2);
                if(is == null) {
                    int statusCode = connection.getStatusCode();
                    // 416 means the Range offset is not satisfiable, so the partial file is
                    // dropped and the next attempt does not resume from the same offset. Because
                    // continue skips the canretry check, a second attempt follows either way.
                    if(breakPointDownload && statusCode == 416) {
                        deleteTempFile();
                    }
                    errorCode = 7;
                    onError(new Exception("statuscode:" + statusCode));
                    continue;
                }
                
                if(cancelled) {
                    break;
                }

                this.downloadedLength = startPoint;
                // When resuming, the server reports only the remaining bytes; for example, 400 KB
                // already on disk plus 600 KB reported gives a total of 1000 KB.
                totalLength = connection.getContentLength() + startPoint;
                
                // 长度未知时不校验是否下载完整，按 25K 估算
                lengthKnown = connection.getContentLength() != -1;
                if(!lengthKnown) {
                    // A 25 KB estimate lets progress move; getProgressPercent raises it when more
                    // than that arrives.
                    this.totalLength = 25 * 1024;
                }
                
                // Only the remaining byte count is checked; with an unknown length it is -1.
                // Breaking out still runs the finally block, where errorCode 9 makes the attempt
                // invalid.
                if(isSpaceInsufficient(savePath, connection.getContentLength())) {
                    errorCode = 9;
                    onError(null);
                    break;
                }

                //存入到本地文件
                if(savePath != null) {
                    raf = new RandomAccessFile(tempPath, "rw");
                } else {
                    // Above 3 MB in memory, the total is zeroed so a 1 KB buffer is used instead
                    // of one sized to the whole body; the zero total also makes isDownloadComplete
                    // pass.
                    if(totalLength > 3 * 1024 * 1024) {
                        totalLength = 0;
                    }
                    output = new ByteArrayOutputStream();
                }

                int count;
                byte[] buffer;
                if(raf != null) {
                    raf.seek(downloadedLength);
                    buffer = new byte[1024];
                    count = buffer.length;
                }
                else if(totalLength > 0) {
                    // A known in-memory body under 3 MB is read through a buffer of its full size.
                    buffer = new byte[(int)totalLength];
                    count = (int)this.totalLength;
                }
                else {
                    buffer = new byte[1024];
                    count = buffer.length;
                }
                
                // 取进度
                long lastProgressTime = System.currentTimeMillis();
                long lastTime;
                int readByte;
                
                while (!cancelled && count > 0 && (readByte = is.read(buffer)) != -1)
                {
                    downloadedLength += readByte;
                    //写入到本地
                    if(raf != null) {
                        raf.write(buffer,0,readByte);
                        // Keeps the file position at the running byte count, which starts at the
                        // resume offset.
                        raf.seek(this.downloadedLength);
                    } else if(output != null) {
                        output.write(buffer, 0, readByte);
                    }
                    
                    // 定时发送进度
                    lastTime = System.currentTimeMillis();
                    // Progress is throttled to one callback per timeoutMs interval.
                    if (lastTime - lastProgressTime >= timeoutMs) {
                        onProgress();
                        lastProgressTime = lastTime;
                    }
                }

                // 结束时取进度，可以保证取到100%
                if(!cancelled) {
                    // A final callback after the loop, so the last reported values are the end
                    // totals.
                    onProgress();
                    if(savePath == null && output != null) {
                        output.flush();
                        data = output.toByteArray();
                    }
                }
            }
            catch(UnknownHostException uhe)
            {
                // An unknown host marks the backup URL for the next attempt and allows the retry.
                errorCode = 10;
                hitBackup = true;
                canretry = true;
                uhe.printStackTrace();
                onError(uhe);
            }
            catch(SocketException se)
            {
                errorCode = 12;
                canretry = true;
                se.printStackTrace();
                onError(se);
            }
            catch (Exception ex)
            {
                // Keeps any more specific code already set, such as 7 or 9.
                if (errorCode == 0) {
                    errorCode = 1;
                }
                ex.printStackTrace();
                onError(ex);
            }
            finally
            {
                if(connection != null) {
                    connection.close();
                }
                
                try
                {
                    if(is != null) {
                        is.close();
                    }
                        
                    if(raf != null) {
                        raf.close();
                    }
                    
                    if(output != null) {
                        output.close();
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                    if (errorCode == 0) {
                        errorCode = 1;
                    }
                    onError(ex);
                }

                // Runs for every attempt, including those that failed, so validity also depends on
                // errorCode being 0.
                boolean isValid = !cancelled && isDownloadComplete();
                // When the length is unknown, whatever arrived without an error or cancel is accepted
                // as complete.
                if(!lengthKnown && errorCode == 0 && !cancelled) {
                    isValid = true;
                }
                if (isValid)
                {
                    if(verifier == null) {
                        FileUtils3.deleteSingleFile(this.savePath);
                        FileUtils3.renameFile(this.tempPath, savePath);
                        return;
                    }
                    else {
                        // On success the old saved file is deleted and the temp file renamed over
                        // it, and doWork returns without a second attempt.
                        if(verifier.verify(tempPath, checkCode)) {
                            FileUtils3.deleteSingleFile(this.savePath);
                            FileUtils3.renameFile(this.tempPath, savePath);
                            return;
                        }
                        else {
                            // A first-attempt mismatch discards both files so the retry starts
                            // clean; a mismatch on the second attempt is reported as error 7.
                            if(retryCount < 1) {
                                FileUtils3.deleteSingleFile(this.savePath);
                                FileUtils3.deleteSingleFile(this.tempPath);
                            }
                            else {
                                errorCode = 7;
                                onError(null);
                            }
                        }
                    }
                } else if(!breakPointDownload) {
                    // An incomplete transfer with no recorded error becomes error 7 and is tracked
                    // together with both lengths.
                    if(errorCode == 0) {
                        errorCode = 7;
                        
                        Properties pt = new Properties();
                        StringBuilder builder = new StringBuilder();
                        builder.append("mCurrentDownloadedLength:").append(downloadedLength).append(" ");
                        builder.append("mTotalFileLength:").append(totalLength);
                        
                        pt.put("bookDownloadSubError2", "not valid detail：" + builder.toString());
                        TBS.Ext.trackEventProperties("24014", pt);
                        
                    }
                    FileUtils3.deleteSingleFile(this.tempPath);
                }
            }
            
            // Success has already returned, so this only decides whether a failed attempt is tried
            // again.
            if(!canretry) {
                break;
            }
        }
    }
    
    /**
     * Uses the same "_TMP" suffix as doWork but derives it from savePath, so it works before
     * tempPath is set.
     */
    public void deleteTempFile() {
        FileUtils3.deleteSingleFile(savePath + "_TMP");
    }
    
    protected boolean isDownloadComplete() {
        // A length above the total still counts as complete; a zero total counts as complete
        // whenever no error is set.
        return errorCode == 0 && downloadedLength >= totalLength;
    }
    
    @Override
    protected void onFinish()
    {
        super.onFinish();
    }
    
    @Override
    public void cancelTask()
    {
        super.cancelTask();
        
        if(connection != null) {
            connection.cancel();
        }
    }
    
    @Override
    protected void onProgress() {
        // Callbacks go to the base class only when setNotifyProgress(true) was called.
        if(notifyProgress) {
            super.onProgress();
        }
    }
    
    @Override
    protected void onError(Exception ex)
    {
        super.onError(ex);
    }
    
    public long getTotalLength() {
        return this.totalLength;
    }
    
    public long getDownloadedLength()
    {
        return downloadedLength;
    }
    
    public byte[] getData()
    {
        return this.data;
    }
    
    /**
     * Only paths under external storage or the app's files directory are checked; any other path,
     * or a null one, is reported as having space. Equal space counts as insufficient.
     */
    public boolean isSpaceInsufficient(String path, long totalLength)
    {
        boolean ret = false;
        if (path != null)
        {
            if (path.contains(AndroidUtil.getExternalStoragePath()))
            {
                long mAvaliableStorage = AndroidUtil.getAvailableExternalStorage();
                if (mAvaliableStorage <= totalLength)
                {
                    ret = true;
                }
            }
            else
            {
                if (context != null && path.contains(context.getFilesDir().getAbsolutePath()))
                {
                    long mAvaliableStorage = AndroidUtil.getAvailableInternalStorage();
                    if (mAvaliableStorage <= totalLength)
                    {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }
    
    public int getProgressPercent() {
        int percent = 0;
        if(totalLength == 0) {
            percent = 0;
        }
        else {
            // Grows the total in 5 KB steps until it covers the bytes received, and the grown
            // value is stored back into the field; for example, 30000 received against a 25600
            // estimate raises it to 30720, giving 97 percent.
            while(downloadedLength > totalLength) {
                totalLength += 5 * 1024;
            }
            percent = (int)((float)downloadedLength / totalLength * 100);
            if(percent > 100) {
                percent = 100;
            }
        }
        
        return percent;
    }
    
    public boolean isLocalFileUsed() {
        return localFileUsed;
    }
    
    public void setVerifier(FileVerifier verifier) {
        this.verifier = verifier;
    }
    
    public String getCheckCode() {
        return this.checkCode;
    }
    
    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    @Override
    public void onCleanup() {
        super.onCleanup();
        
        // After cleanup the URL is null, so a later doWork fails at once with errorCode 2.
        this.downloadUrl = null;
        this.context = null;
        this.data = null;
    }
}
