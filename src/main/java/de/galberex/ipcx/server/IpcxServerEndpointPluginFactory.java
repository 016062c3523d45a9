/*
 * Creates a server plugin for one endpoint. It receives the endpoint's context map and plugin
 * database plus the client channel and channel server, which the endpoint's adapter fixes for each
 * factory.
 */
package de.galberex.ipcx.server;

import de.galberex.ipcx.IpcxEndpointPluginDb;
import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;

public interface IpcxServerEndpointPluginFactory extends PbRcObject
{

    IpcxServerEndpointPlugin newServerPlugin(
            PbRcContextMap contextDb,
            IpcxEndpointPluginDb pluginDb,
            IpcxServerClientChannel channel,
            IpcxServerChannelServer channelServer,
            TraceAnchorFactory anchorFactory);
}
