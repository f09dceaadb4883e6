// Stand-in for the ANet network SDK's future adapter: a ParcelableFuture over a plain Future of
// the response. Without a future it answers as one that never gets a response.
package anetwork.channel.aidl.adapter;

import anetwork.channel.aidl.NetworkResponse;
import anetwork.channel.aidl.ParcelableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ParcelableFutureResponse extends ParcelableFuture.Stub {

    private final Future<NetworkResponse> future;

    public ParcelableFutureResponse(Future<NetworkResponse> future) {
        this.future = future;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return future != null && future.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return future != null && future.isCancelled();
    }

    @Override
    public boolean isDone() {
        return future == null || future.isDone();
    }

    @Override
    public NetworkResponse get(long timeout) {
        if (future == null) {
            return null;
        }
        try {
            return future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // The request failed: its listener was told.
        } catch (TimeoutException e) {
            // No response in time.
        }
        return null;
    }
}
