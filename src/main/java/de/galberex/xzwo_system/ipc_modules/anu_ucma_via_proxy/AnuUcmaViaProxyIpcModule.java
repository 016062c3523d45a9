/*
 * Module interface, itself reference counted, that gives access to the UCMA-via-proxy function set
 * through two accessors.
 */
package de.galberex.xzwo_system.ipc_modules.anu_ucma_via_proxy;

import de.galberex.pb.rc.PbRcObject;

public interface AnuUcmaViaProxyIpcModule extends PbRcObject {
    public AnuUcmaViaProxyIpcFunctions getAnaUcmaViaProxy();

    public AnuUcmaViaProxyIpcFunctions anaUcamViaProxy();
}
