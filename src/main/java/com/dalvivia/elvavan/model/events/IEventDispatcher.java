package com.dalvivia.elvavan.model.events;

/**
 * EventDispatcher implements this and calls listeners in the order they were added.
 */
public interface IEventDispatcher<EventInfoType, ObjectType> {
    // Handle adding and removing listeners
    void addEventListener(IEventListener<EventInfoType, ObjectType> listener);

    void removeEventListener(IEventListener<EventInfoType, ObjectType> listener);

    // To call when the event has to be fired
    void dispatchEvent(IEvent<EventInfoType, ObjectType> event);
}
