/*
 * Looks up server plugins by class. The retaining variants give the caller its own reference and
 * the retainless ones do not; the OrAssert variants fail instead of returning an empty result.
 */
package de.galberex.ipcx.server;

import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;

public interface IpcxServerEndpointPluginDb extends PbRcObject
{
    <PL extends IpcxServerEndpointPlugin> PbOptional<PL> getCasted(Class<PL> clazz);

    <PL extends IpcxServerEndpointPlugin> PbOptional<PL> getCastedRetainless(Class<PL> clazz);

    <PL extends IpcxServerEndpointPlugin> PL getCastedOrAssert(Class<PL> clazz);

    <PL extends IpcxServerEndpointPlugin> PL getCastedRetainlessOrAssert(Class<PL> clazz);

}
