/*
 * Holds an event info value and an untyped payload, both set by the public constructor, and hands
 * them to listeners as an IEvent with Object payloads.
 */
package com.dalvivia.elvavan.model.events;

final public class ModelEvent<EventInfoType> implements IEvent<EventInfoType, Object> {

    private EventInfoType _eventinfo;
    private Object _object;

    public ModelEvent(EventInfoType eventInfo, Object object) {
        _eventinfo = eventInfo;
        _object = object;
    }

    private ModelEvent() {
    }

    @Override
    public EventInfoType getEventInfo() {
        return _eventinfo;
    }

    @Override
    public Object getObject() {
        return _object;
    }

}
