/*
 * Server side of one channel: takes requests one at a time and exposes its end state to
 * signalables.
 */
package de.galberex.rpc.server;

import de.galberex.base.Signalable;
import de.galberex.pb.rc.PbRcObject;

public interface RpcServerChannelSession extends PbRcObject {

    void handleRequest(RpcRequest request);

    boolean isEnd();

    void addEndSignalable(Signalable signalable);

    void removeEndSignalable(Signalable signalable);
}
