/*
 * Process-wide singleton, created lazily through the holder class, that hands each DnsEvent to
 * every listener synchronously, in list order, on the caller's thread.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher {

   
    private List<EventListener> listeners = null;

    private EventDispatcher(){
        listeners = new ArrayList<EventListener>();
    }
   
    public static EventDispatcher getInstance(){
        return EventDispatcherHolder.instance;
    }
   
    /**
     * Callers check this first so no event is built when nobody listens.
     */
    public int  listenerCount(){
        return listeners != null ? listeners.size() : 0;
    }
   
    public void dispatch(DnsEvent event){
        for (EventListener l : listeners){
            l.onEvent(event);
        }
    }
   
    static class EventDispatcherHolder{
        static EventDispatcher  instance = new EventDispatcher();
    }
}
