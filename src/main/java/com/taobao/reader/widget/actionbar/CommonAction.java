/*
 * An action bar action that forwards performAction to a UIEventListener together with the fixed
 * eventId, so one listener can tell several actions apart by id. The constructors pair the id with
 * a drawable or a view, optionally with a checkTime flag. setEventListener can replace the
 * listener at any time.
 */
package com.taobao.reader.widget.actionbar;

import android.view.View;

import com.taobao.reader.widget.actionbar.event.UIEventListener;
import com.taobao.reader.widget.actionbar.event.UIEventProducer;

public class CommonAction extends ActionBar.AbstractAction implements UIEventProducer {
    /**
     * Passed unchanged to every onTrigger call from this action.
     */
    private final int eventId;
    private UIEventListener listener;

    public CommonAction(int eventId, int drawable, UIEventListener listener) {
        super(drawable);
        this.eventId = eventId;
        this.listener = listener;
    }

    public CommonAction(int eventId, View view, UIEventListener listener) {
        super(view);
        this.eventId = eventId;
        this.listener = listener;
    }
    
    public CommonAction(int eventId, View view, boolean checkTime , UIEventListener listener) {
        super(view, checkTime);
        this.eventId = eventId;
        this.listener = listener;
    }
    
    public CommonAction(int eventId,int drawable, boolean checkTime , UIEventListener listener) {
        super(drawable, checkTime);
        this.eventId = eventId;
        this.listener = listener;
    }
    
    @Override
    public void performAction(View view) {
        // With no listener set, the click is ignored.
        if(listener!=null)
            listener.onTrigger(eventId, view);
    }

    @Override
    public void setEventListener(UIEventListener listener) {
        this.listener = listener;
    }

}
