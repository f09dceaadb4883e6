/*
 * Gson model of a message-status update that MessageStatusTask sends as its JSON body, made of a
 * type, a time and an optional value.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageStatusInfo {

    @Expose
    @SerializedName("optional")
    public int optional;

    @Expose
    @SerializedName("type")
    public int type;

    @Expose
    @SerializedName("time")
    public long time;
}
