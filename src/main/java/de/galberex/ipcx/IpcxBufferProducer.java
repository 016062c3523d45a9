/*
 * Declares a reference-counted source of an IpcxBufferQueue that can also complete a trace anchor.
 */
package de.galberex.ipcx;

import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;

public interface IpcxBufferProducer
    extends
    PbRcObject {

    void completeAnchor(TraceAnchorFactory anchorFactory);

    IpcxBufferQueue getBufferQueue();
}
