// Stand-in for Tag Manager's ContainerHolder.
package com.google.android.gms.tagmanager;

/**
 * Only the container is kept here; in Tag Manager, ContainerHolder is an interface that also has
 * status, refresh and release.
 */
public class ContainerHolder {
    private final Container container;

    ContainerHolder(Container container) {
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }
}
