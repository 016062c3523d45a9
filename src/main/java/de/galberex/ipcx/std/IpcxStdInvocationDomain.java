/*
 * Keeps the shared default invocation domain built from the factory that
 * IpcxStdInvocationDomainDefaultFactory installs; that factory's _startup must run first.
 */
package de.galberex.ipcx.std;

import de.galberex.ipcx.IpcxInvocationDomain;
import de.galberex.pb.PbDefaultInstance;

public final class IpcxStdInvocationDomain {

   public static final PbDefaultInstance<IpcxInvocationDomain, IpcxStdInvocationDomainDefaultFactory> //
      instance = PbDefaultInstance.newInstance(IpcxStdInvocationDomainDefaultFactory.getInstance());

   private IpcxStdInvocationDomain() {
   }

} //class
