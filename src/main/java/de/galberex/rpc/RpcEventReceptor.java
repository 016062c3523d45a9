/*
 * Declares a receiver that names one event and handles its numbered data.
 */
package de.galberex.rpc;

import de.galberex.pb.PbStore;

public interface RpcEventReceptor {
    RpcEventName getEventName();

    void onEvent(int number, PbStore data);
}
