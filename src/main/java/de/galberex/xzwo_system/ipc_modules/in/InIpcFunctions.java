/*
 * Provides a reference-counted handle that fetches module info for the In module over one retained
 * IPC session. The session is retained in the constructor and cleaned up on release. moduleInfo
 * checks for release under isMonitor, then starts a new request on each call.
 */
package de.galberex.xzwo_system.ipc_modules.in;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cs.module.InModuleInfo;
import de.galberex.xzwo_system.XzwoSystemModule;

public class InIpcFunctions extends BaseReferenceCountedObject {
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, InIpcFunctions.class);

  public static InIpcFunctions newInstance(IpcClientSession session) {
    return newInstance(session, PbOptional.<TraceAnchorFactory>empty());
  }

  public static InIpcFunctions newInstance(IpcClientSession session, TraceAnchorFactory anchorFactory) {
    return newInstance(session, PbOptional.of(anchorFactory));
  }

  public static InIpcFunctions newInstance(IpcClientSession session, PbOptional<TraceAnchorFactory> anchorFactory) {
    return new InIpcFunctions(session, anchorFactory);
  }

  private IpcClientSession fixSession;

  @SuppressWarnings("unused")
  private InIpcFunctions(IpcClientSession session, PbOptional<TraceAnchorFactory> anchorFactory) {
    super(SORT);
    fixSession = References.retain(session);
  }

  /**
   * Every call issues a fresh request with an empty timeout and returns its future; results are
   * not cached here.
   */
  public PbFutureResult<InModuleInfo, PbException> moduleInfo() {
    synchronized(isMonitor) {
      checkReleased();
      return InModuleInfoRequest.newInstance(fixSession).getResult();
    }
  }

  /**
   * Gives back the session reference taken in the constructor.
   */
  @Override
  protected void onRelease() {
    References.cleanup(fixSession);
  }
}
