package com.dalvivia.elvavan.model.events;

/**
 * Called on whichever thread dispatches the event, while the dispatcher's lock is held.
 */
public interface IEventListener<EventInfoType, ObjectType> {

    // To handle when the event is fired
    void onEvent(IEvent<EventInfoType, ObjectType> event);
}
