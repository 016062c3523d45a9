/*
 * Thread-shared queue of IpcxWsChannelResponse objects, with its capacity taken from a
 * PbIntPositive bound.
 */
package de.galberex.ipcx_ws;

import de.galberex.pb.PbConcurrentQueue;
import de.galberex.pb.PbIntPositive;

public final class IpcxWsChannelResponseQueue extends PbConcurrentQueue<IpcxWsChannelResponse> {
    public static IpcxWsChannelResponseQueue newInstance() {
        // With no bound given, the largest PbIntPositive value is used as the size limit.
        return new IpcxWsChannelResponseQueue(PbIntPositive.MAX_VALUE);
    }

    public static IpcxWsChannelResponseQueue newInstance(PbIntPositive maxSize) {
        return new IpcxWsChannelResponseQueue(maxSize);
    }

    private IpcxWsChannelResponseQueue(PbIntPositive maxSize) {
        super(maxSize);
    }
}
