package com.apptimize;

import java.util.List;

public class EventDispatcher2 implements ActivityEventSource{

    

	@Override
    public void addListener(ActivityLifecycleListener listener) {
		listeners.add(listener);
    }

    private List<ActivityLifecycleListener> listeners;

    

    private static final String tag = EventDispatcher2.class.getSimpleName();

    @Override
    public void onEvent(ActivityListener event) {
        if (listener != null)
            listener.track(event);


    }


    private ViewTracker listener;
}
