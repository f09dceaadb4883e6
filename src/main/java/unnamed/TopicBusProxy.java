/*
 * A subscribe-only view of the shared DefaultTopicBus singleton. Subscriptions pass straight
 * through, while publish and clear throw UnsupportedOperationException, so holders can listen but
 * cannot send or drop topics.
 */
package unnamed;

import java.util.Observer;

public class TopicBusProxy implements TopicBus {

    private TopicBus bus = DefaultTopicBus.getInstance();

    @Override
    public void subscribe(String topic, Observer observer) {
        bus.subscribe(topic, observer);
    }

    @Override
    public void unsubscribe(String topic, Observer observer) {
        bus.unsubscribe(topic, observer);
    }

    @Override
    public void publish(String topic, Object data) {
        throw new UnsupportedOperationException();

    }

    @Override
    public void clear(String topic) {
        throw new UnsupportedOperationException();
    }
}
