package de.galberex.xzwo_system.ipc_modules.oauth;

import de.galberex.pb.rc.PbRcObject;

/**
 * Defines the functions of the OAUTH module which are exposed to IPC clients.
 */
public interface OauthIpcModule extends PbRcObject {
    /**
     * @see #oauth
     */
    public OauthIpcFunctions getOauth();

    /**
     * @see #getOauth
     */
    public OauthIpcFunctions oauth();
}
