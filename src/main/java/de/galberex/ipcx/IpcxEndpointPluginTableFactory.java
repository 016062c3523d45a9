/*
 * Produces a plugin table, taking a trace anchor factory for its tracing.
 */
package de.galberex.ipcx;

import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;

public interface IpcxEndpointPluginTableFactory extends PbRcObject {
   public IpcxEndpointPluginTable newPluginTable(TraceAnchorFactory anchorFactory);
}
