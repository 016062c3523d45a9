/*
 * Exposes the usrldap IPC functions over one client session. The factories all end in the private
 * constructor, which retains the session; probeLdap then issues a probe request on that session
 * while the object is unreleased, and releasing the object gives the session reference back.
 */
package de.galberex.xzwo_system.ipc_modules.usrldap;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.usrldap.probe.UsrldapProbeLdapOptions;
import de.galberex.xzwo.usrldap.probe.UsrldapProbeLdapResult;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.ipc_modules.usrldap.probe.UsrldapProbeLdapRequest;

public class UsrldapIpcFunctions extends BaseReferenceCountedObject {

  /**
   * Identifies this reference-counted kind within the xzwo system module and is handed to the base
   * class by the constructor.
   */
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, UsrldapIpcFunctions.class);

  /**
   * Builds an instance without a trace anchor factory; each overload below ends in the private
   * constructor.
   */
  public static UsrldapIpcFunctions newInstance(IpcClientSession session) {
    return newInstance(session, PbOptional.empty());
  }

  public static UsrldapIpcFunctions newInstance(IpcClientSession session, TraceAnchorFactory anchorFactory) {
    return newInstance(session, PbOptional.of(anchorFactory));
  }

  public static UsrldapIpcFunctions newInstance(IpcClientSession session, PbOptional<TraceAnchorFactory> anchorFactory) {
    return new UsrldapIpcFunctions(session, anchorFactory);
  }

  private IpcClientSession fixSession;

  private UsrldapIpcFunctions(IpcClientSession session, PbOptional<TraceAnchorFactory> anchorFactory) {
    super(SORT);
    
    // This object owns the retained session reference and hands it back in onRelease.
    this.fixSession = References.retain(session);
  }

  public PbFutureResult<UsrldapProbeLdapResult, PbException> probeLdap(UsrldapProbeLdapOptions options) {
    // The release check and the send run under the inherited monitor, so the session is only used
    // once checkReleased has passed.
    synchronized (this.isMonitor) {
      checkReleased();
    
      // Each call builds a new request with no timeout and returns its pending result.
      return UsrldapProbeLdapRequest.newInstance(this.fixSession, options).getResult();
    } 
  }

  @Override
  protected void onRelease() {
    References.cleanup(fixSession);
  }
}
