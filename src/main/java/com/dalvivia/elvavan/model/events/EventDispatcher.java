/*
 * Keeps a list of listeners and calls each one in turn with a dispatched event. Adding, removing
 * and dispatching all lock this same dispatcher, so they never interleave.
 */
package com.dalvivia.elvavan.model.events;

import java.util.ArrayList;

public class EventDispatcher<EventInfoType, ObjectType> implements IEventDispatcher<EventInfoType, ObjectType> {

    private final ArrayList<IEventListener<EventInfoType, ObjectType>> listeners = new ArrayList<>();

    public EventDispatcher() {

    }

    public synchronized void addEventListener(IEventListener<EventInfoType, ObjectType> listener) {
        listeners.add(listener);
    }

    public synchronized void removeEventListener(IEventListener<EventInfoType, ObjectType> listener) {
        listeners.remove(listener);
    }

    public void dispatchEvent(IEvent<EventInfoType, ObjectType> event) {
        // Listeners run in registration order on the dispatching thread while it holds the lock,
        // and a listener added twice is called twice.
        synchronized (this) {
            for (IEventListener<EventInfoType, ObjectType> listener : listeners) {
                listener.onEvent(event);
            }
        }
    }

}
