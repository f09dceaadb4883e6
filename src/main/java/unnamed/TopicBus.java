/*
 * A topic-keyed publish/subscribe contract that uses java.util.Observer as the subscriber type.
 */
package unnamed;

import java.util.Observer;

public interface TopicBus {

    public void subscribe(String topic, Observer observer);

    public void unsubscribe(String topic, Observer observer);

    public void publish(String topic, Object data);

    public void clear(String topic);
}
