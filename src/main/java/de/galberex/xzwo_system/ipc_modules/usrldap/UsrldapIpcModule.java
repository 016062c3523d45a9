/*
 * Declares a reference-counted module that offers usrldap functions through two accessors.
 */
package de.galberex.xzwo_system.ipc_modules.usrldap;

import de.galberex.pb.rc.PbRcObject;

public interface UsrldapIpcModule extends PbRcObject {

  public UsrldapIpcFunctions usrldap();

  public UsrldapIpcFunctions getUsrldap();
}
