/*
 * Creates a plugin for an endpoint from a context map, the plugins built so far and a trace anchor
 * factory.
 */
package de.galberex.ipcx;

import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;

public interface IpcxEndpointPluginFactory extends PbRcObject {
   public IpcxEndpointPlugin newPlugin(PbRcContextMap   contextDb,
                                       IpcxEndpointPluginDb plugins,
                                       TraceAnchorFactory   anchorFactory);
}
