package de.galberex.rpc;

import de.galberex.base.Store;

/**
 * Receives events whose name matches getEventName.
 */
public interface RpcEventReceptor {
    RpcEventName getEventName();

    void onEvent(int number, Store data);
}
