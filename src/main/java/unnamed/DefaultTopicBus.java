package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.Observer;

/**
 * 按topic分发通知的单例消息总线
 */
public class DefaultTopicBus implements TopicBus {

    private static volatile TopicBus instance = null;

    private Map<String, TopicObservable> topics = null;

    private DefaultTopicBus() {
        topics = new HashMap<String, TopicObservable>();
    }

    public static TopicBus getInstance() {
        if (instance == null) {
            synchronized (DefaultTopicBus.class) {
                if (instance == null) {
                    instance = new DefaultTopicBus();
                }
            }
        }
        return instance;
    }

    /**
     * Adds a subscriber to a topic to indicate that that subscriber should be
     * notified 订阅某个话题的观察者（subscriber)需要被告知publish的事件
     *
     * @param topic
     *            The topic <br>
     *            相关的topic，就是不同的topic
     *
     */
    @Override
    public synchronized void subscribe(String topic, Observer observer) {
        TopicObservable observable = topics.get(topic);
        if (observable == null) {
            observable = new TopicObservable();
            topics.put(topic, observable);
        }
        observable.addObserver(observer);

    }

    @Override
    public synchronized void unsubscribe(String topic, Observer observer) {
        TopicObservable observable = topics.get(topic);
        if (observable != null) {
            observable.deleteObserver(observer);
            if (0 == observable.countObservers()) {
                topics.remove(topic);
            }
        }

    }

    /**
     * Publishes a message to a topic that indicate an observable object has
     * changed
     * 
     * @param topic
     *            The topic <br>
     *            相关的topic，就是不同的topic
     * @param data
     *            The data <br>
     *            就是订阅了这个topic 需要处理的数据，可以是任何类型
     */
    @Override
    public synchronized void publish(String topic, Object data) {
        TopicObservable observable = topics.get(topic);
        if (observable != null) {
            observable.setChanged();
            observable.notifyObservers(data);
        }

    }

    @Override
    public synchronized void clear(String topic) {
        topics.remove(topic);
        if (topics.isEmpty()) {
            topics = new HashMap<String, TopicObservable>();
        }
    }
}
