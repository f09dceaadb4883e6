// Stand-in for the Agoo push SDK's socket chunked worker. The JDK's HTTP connection already reads
// the chunked stream over its socket, so this worker is the HTTP one.
package org.android.agoo.channel.chunked;

public class SocketChunkedWorker extends HttpURLChunkedWorker {

    public SocketChunkedWorker(AbstractChunkedChannel channel) {
        super(channel);
    }
}
