package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's one event bus. A subscriber is any object with public methods named
 * onEventMainThread that take one event (ReadEvent, DownloadEvent, PayEvent ...); post hands an
 * event to every registered method whose parameter type accepts it, on the main thread.
 */
public class EventBus {

    private static final String HANDLER_NAME = "onEventMainThread";

    private static final EventBus defaultInstance = new EventBus();

    private final List<Subscription> subscriptions = new ArrayList<Subscription>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        return defaultInstance;
    }

    /**
     * Registering the same subscriber twice delivers each event to it twice, as callers guard
     * against it themselves.
     */
    public void register(Object subscriber) {
        List<Subscription> found = new ArrayList<Subscription>();
        Set<Class<?>> seenTypes = new HashSet<Class<?>>();
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (HANDLER_NAME.equals(method.getName()) && method.getParameterTypes().length == 1
                        && !method.isBridge() && !method.isSynthetic()
                        && seenTypes.add(method.getParameterTypes()[0])) {
                    method.setAccessible(true);
                    found.add(new Subscription(subscriber, method));
                }
            }
        }
        synchronized (subscriptions) {
            subscriptions.addAll(found);
        }
    }

    public void unregister(Object subscriber) {
        synchronized (subscriptions) {
            for (int i = subscriptions.size() - 1; i >= 0; i--) {
                if (subscriptions.get(i).subscriber == subscriber) {
                    subscriptions.remove(i);
                }
            }
        }
    }

    /**
     * Delivers at once when called on the main thread, otherwise through the main looper.
     */
    public void post(final Object event) {
        if (event == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }
    }

    private void deliver(Object event) {
        List<Subscription> targets = new ArrayList<Subscription>();
        synchronized (subscriptions) {
            for (Subscription s : subscriptions) {
                if (s.method.getParameterTypes()[0].isInstance(event)) {
                    targets.add(s);
                }
            }
        }
        for (Subscription s : targets) {
            // A subscriber unregistered by an earlier handler of this event gets nothing more.
            synchronized (subscriptions) {
                if (!subscriptions.contains(s)) {
                    continue;
                }
            }
            try {
                s.method.invoke(s.subscriber, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new IllegalStateException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static class Subscription {
        final Object subscriber;
        final Method method;

        Subscription(Object subscriber, Method method) {
            this.subscriber = subscriber;
            this.method = method;
        }
    }
}
