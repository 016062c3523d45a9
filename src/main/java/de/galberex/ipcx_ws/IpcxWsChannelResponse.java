/*
 * Pairs an IpcxWsIdPacket with a future that completes with PbVoid or fails with a PbException, so
 * the outcome of handling that packet can be reported through the response.
 */
package de.galberex.ipcx_ws;

import de.galberex.ipcx_ws.protocol.IpcxWsIdPacket;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbVoid;

public final class IpcxWsChannelResponse {
    public static IpcxWsChannelResponse newInstance(IpcxWsIdPacket packet) {
        return new IpcxWsChannelResponse(packet);
    }

    private final IpcxWsIdPacket packet;
    /**
     * Created empty with each response; the class never completes it itself.
     */
    private final SimpleFutureResult<PbVoid, PbException> result = SimpleFutureResult.newInstance();

    private IpcxWsChannelResponse(IpcxWsIdPacket packet) {
        PbArguments.checkNotNull(packet, "packet");

        this.packet = packet;
    }

    public IpcxWsIdPacket getPacket() {
        return packet;
    }

    public SimpleFutureResult<PbVoid, PbException> getResult() {
        return result;
    }
}
