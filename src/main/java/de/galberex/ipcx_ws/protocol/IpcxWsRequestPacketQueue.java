/*
 * A concurrent queue of request packets; the no-argument factory bounds it at
 * PbIntPositive.MAX_VALUE, and the private constructor forces creation through the factories.
 */
package de.galberex.ipcx_ws.protocol;

import de.galberex.pb.PbConcurrentQueue;
import de.galberex.pb.PbIntPositive;

public final class IpcxWsRequestPacketQueue extends PbConcurrentQueue<IpcxWsRequestPacket> {

    public static IpcxWsRequestPacketQueue newInstance() {
        return new IpcxWsRequestPacketQueue(PbIntPositive.MAX_VALUE);
    }

    public static IpcxWsRequestPacketQueue newInstance(final PbIntPositive maxSize) {
        return new IpcxWsRequestPacketQueue(maxSize);
    }

    private IpcxWsRequestPacketQueue(final PbIntPositive maxSize) {
        super(maxSize);
    }

}
