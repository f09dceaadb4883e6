// Stand-in for the ANet network SDK's progress event: one received piece of a response body.
package anetwork.channel.aidl;

import unnamed.NetworkEvent;

public class DefaultProgressEvent implements NetworkEvent.NetworkDataChunk {

    /** The type of a piece of response body. */
    private static final int TYPE_BODY = 0;

    private int index;

    private int size;

    private int total;

    private String desc;

    private byte[] bytedata;

    public void setContext(ParcelableObject context) {
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setBytedata(byte[] bytedata) {
        this.bytedata = bytedata;
    }

    @Override
    public byte[] getData() {
        return bytedata;
    }

    @Override
    public int getType() {
        return TYPE_BODY;
    }

    @Override
    public String toString() {
        return "DefaultProgressEvent [index=" + index + ", size=" + size + ", total=" + total + ", desc=" + desc + "]";
    }
}
