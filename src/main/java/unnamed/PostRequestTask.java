/*
 * Sends an HTTP POST to url and keeps the body of a 200 reply as text. The request body comes from
 * bodyProvider when it is non-null, otherwise from createEntity, which subclasses override. doWork
 * reports the outcome through the inherited errorCode and onError. Up to two attempts are made
 * when a try fails with a non-200 status, an unknown host or a socket error.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PostRequestTask extends BaseTask {

    protected Context context;

    protected String url;

    private String responseText;

    private EntityProvider bodyProvider;

    protected PostRequestTask(Context ctx){
        this.context = ctx;
    }

    public String getResponseText() {
        return responseText;
    }

    protected HttpEntity createEntity(){
        return null;
    }

    @Override
    protected void doWork() {
        // Reset first so that a reused task does not report an earlier error.
        errorCode = 0;

        // A null or empty url sets code 3 without calling onError.
        if(TextUtils.isEmpty(url)) {
            errorCode = 3;
            return;
        }

        // A null context skips the network check and tries the request anyway.
        if (context==null || AndroidUtil.isNetworkAvailable(context)) {
            HttpPost httpPost = new HttpPost(url);

            HttpEntity he = null;
            if(bodyProvider != null)
                he = bodyProvider.getEntity();
            else
                he = createEntity();

            // With no body, nothing is sent; code 1 is set and onError is not called.
            if(he != null){
                httpPost.setEntity(he);

                boolean isRetry = false;
                HttpClient client = null;
                // retryCount and cancelled are inherited; cancelling stops further attempts, but
                // not an attempt that has already begun.
                retryCount = 0;
                // 最多请求两次
                while(retryCount<2 && !cancelled){
                    try {
                        // Each attempt gets a new client, which finally shuts down.
                        client = new DefaultHttpClient();

                        HttpResponse serverResponse = client.execute(httpPost);
                        if(serverResponse != null){
                            HttpEntity resultEntity = serverResponse.getEntity();
                            if(resultEntity!=null){
                                // Only status 200 stores the response. Any other status sets code
                                // 12 and retries, and after a second non-200 reply the loop ends
                                // with that code and no onError call.
                                if (HttpStatus.SC_OK==serverResponse.getStatusLine().getStatusCode()) {
                                    responseText = EntityUtils.toString(resultEntity);
                                    isRetry = false;
                                    errorCode = 0;
                                }else {
                                    errorCode = 12;
                                    isRetry = true;
                                }
                            }else{
                                // A missing entity or response ends the work at once, with no
                                // retry.
                                errorCode = 3;
                                onError((Exception)null);
                                return;
                            }
                        }else{
                            errorCode = 3;
                            onError((Exception)null);
                            return;
                        }
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                        isRetry = true;
                        errorCode = 10;
                        onError(e);
                    } catch (SocketException e) {
                        e.printStackTrace();
                        isRetry = true;
                        errorCode = 12;
                        onError(e);
                    } catch(Exception e){
                        e.printStackTrace();
                        errorCode = 1;
                        onError(e);
                    }finally{
                        if(client!=null)
                            client.getConnectionManager().shutdown();
                    }
                    // Example: an UnknownHostException on both tries calls onError twice and
                    // leaves code 10.
                    if(!isRetry)
                        return;
                    retryCount++;
                }
            }else{
                errorCode = 1;
                return;
            }
        }else{
            // With no network, code 5 is set and onError is called, and no attempt is made.
            errorCode = 5;
            onError((Exception)null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public interface EntityProvider{
        HttpEntity getEntity();
    }
}
