/*
 * Contract for a bus service that exposes a remote Messenger, manages status listeners and has
 * separate init and release steps.
 */
package com.cyvorio.teacher.base.services.bus;

import android.os.Messenger;

public interface BusService {

    String BUS_SERVICE_NAME = "service_bus";

    public Messenger getRemoteMessenger();

    public void addBusServiceAction(IBusServiceStatusListener listener);

    public void removeBusServiceAction(IBusServiceStatusListener listener);

    void initService();

    void releaseService();
}
