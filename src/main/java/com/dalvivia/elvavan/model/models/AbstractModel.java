/*
 * Gives each model a public dispatcher that views subscribe to. Subclasses publish changes through
 * onModelChanged, which forwards the event synchronously to every listener.
 */
package com.dalvivia.elvavan.model.models;

import com.dalvivia.elvavan.model.events.EventDispatcher;
import com.dalvivia.elvavan.model.events.ModelEvent;

public abstract class AbstractModel<EventInfoType, EventObjectType> {
    public final EventDispatcher<EventInfoType, EventObjectType> ModelChanged = new EventDispatcher<>();

    protected AbstractModel() {

    }

    protected final void onModelChanged(ModelEvent evt) {
        this.ModelChanged.dispatchEvent(evt);
    }
}
