/*
 * Stand-in for the vendor MTOP SDK (mtopsdk.mtop.common.MtopCallback): the listener of an
 * asynchronous call, told on the SDK's worker thread when the call has finished.
 */
package mtopsdk.mtop.common;

public class MtopCallback {

    public interface MtopFinishListener {
        void onFinished(MtopFinishEvent event, Object context);
    }
}
