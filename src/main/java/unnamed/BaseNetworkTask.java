/*
 * Runs one HTTP request as a background task. doWork checks connectivity, builds a requester,
 * stores the body in response for getResponse, and retries once more only when the failure is an
 * UnknownHostException or SocketException. The connection field is shared between the worker loop
 * and cancelTask, which aborts an in-flight request. onCleanup drops the references afterwards.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Map;

public class BaseNetworkTask extends BaseTask {

	protected Map<String, String> postParams;

	protected String url;

	private HttpRequester connection;
	
	protected String response;

	private int requestMethod = 0;

    protected Context context;

    protected String charset;
	
	public BaseNetworkTask(Context context, String url, Map<String, String> postParams) {
		this.url = url;
		this.postParams = postParams;
        this.context = context;
		// This constructor sets requestMethod to 1 and leaves charset null.
		requestMethod = 1;
	}

	public BaseNetworkTask(Context context, String url, Map<String, String> postParams, int requestMethod, String charset) {
		this.url = url;
		this.postParams = postParams;
		this.requestMethod = requestMethod;
        this.context = context;
        this.charset = charset;
	}

    @Override
    protected void onStart() {
        super.onStart();
    }

	@Override
	protected void doWork() {

		// At most two attempts are made. retryCount goes from 0 to 1 on a retryable failure, and
		// the loop ends when it reaches 2 or when cancelled is set.
		retryCount = 0;

		while (retryCount < 2 && !cancelled) {

			errorCode = 0;

            // A null context skips the connectivity check rather than failing.
            if (context != null && !AndroidUtil.isNetworkAvailable(context)){
                errorCode = 5;
                onError((Exception) null);
                break;
            }

			boolean isRetrayRequest = false;
			try {
				errorCode = 0;
				performRequest();
			} catch(UnknownHostException se){
				se.printStackTrace();
				isRetrayRequest = true;
				errorCode = 10;
				onError(se);
			} catch(SocketException se){
				se.printStackTrace();
				isRetrayRequest = true;
				errorCode = 12;
				onError(se);				
			} catch (Exception e){
				e.printStackTrace();
				errorCode = 1;
				onError(e);	
			} finally {
				if (connection != null)
					connection.close();
			}
			
			// 只有网络层出错时才重试
			if ( !isRetrayRequest ){
				break;
			} else {
				retryCount++;
			}

		}

	}

	private void performRequest() throws IOException{

		// A new requester is made per attempt, so a retry never reuses a connection the finally
		// block closed.
		connection = new HttpRequester( url, postParams, null, charset, 0);
		response = connection.execute(requestMethod);
	}

	public String getResponse() {
		return response;
	}
	
	@Override
	protected void onError(Exception exception) {
		super.onError(exception);
	}

    @Override
	public void cancelTask() {
        super.cancelTask();
		try {
			if (connection != null) {
				connection.abort();
			}
		} catch (Exception e) {
            e.printStackTrace();
		}

	}

    @Override
    public void onCleanup() {
        super.onCleanup();
        url = null;
        if ( null != postParams){
            // The constructor keeps the caller's map without copying it, so this empties that same
            // map in place.
            postParams.clear();
        }
        context = null;
        connection = null;
    }

    public void setUrl(String url){
        this.url=url ;
    }

    public String getUrl(){
        return this.url;
    }

}
