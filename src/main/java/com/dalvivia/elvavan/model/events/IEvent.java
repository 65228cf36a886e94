/*
 * Pairs an event's kind with the object the event carries.
 */
package com.dalvivia.elvavan.model.events;

public interface IEvent<EventInfoType, ObjectType> {
    EventInfoType getEventInfo();

    ObjectType getObject();
}
