package de.galberex.xzwo_system.ipc_modules.ldap;

import de.galberex.pb.rc.PbRcObject;

/**
 * The interface exposed by the IPC module implementing the xZwo Ldap Feature.
 *
 */

public interface LdapIpcModule
    extends PbRcObject
{
    /**
     * Returns the {@link LdapIpcFunctions} to use by normal modules.
     *
     * @return the LDAP IPC functions to use
     */

    LdapIpcFunctions getLdap();

    /**
     * Returns the {@link LdapIpcFunctions} to use by normal modules.
     *
     * @return the LDAP IPC functions to use
     */

    LdapIpcFunctions ldap();
}
