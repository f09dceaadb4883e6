// Stand-in for the Agoo push SDK's message push holder: the data channel that push messages
// currently come through.
package org.android.agoo.message;

import org.android.agoo.channel.DataChannel;

public class MessagePushChannel {

    public volatile DataChannel channel;
}
