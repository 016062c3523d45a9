/*
 * Asks a session for the info of the module named InModule.NAME by building a
 * CsipcModuleInfoRequest. It converts that request's PbStore reply into an InModuleInfo. Support
 * checking, timeout and store all come from the wrapped request, so this class only adds the typed
 * result future.
 */
package de.galberex.xzwo_system.ipc_modules.in;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.cs.module.InModule;
import de.galberex.xzwo.cs.module.InModuleInfo;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;
import de.galberex.xzwo_system.ipc_modules.csipc.CsipcModuleInfoRequest;

public final class InModuleInfoRequest {
  static public InModuleInfoRequest newInstance(IpcClientSession session, PbOptional<PbDuration> timeout) {
    return new InModuleInfoRequest(session, timeout);
  }

  static public InModuleInfoRequest newInstance(IpcClientSession session) {
    return newInstance(session, PbOptional.empty());
  }

  /**
   * Support is whatever the generic module-info request reports, since this request is sent as a
   * CsipcModuleInfoRequest.
   */
  static public boolean supported(IpcFunctionTable table) {
    return CsipcModuleInfoRequest.supported(table);
  }

  private final CsipcModuleInfoRequest moduleInfoRequest;
  private final PbFutureResult<InModuleInfo, PbException> result;

  private InModuleInfoRequest(IpcClientSession session, PbOptional<PbDuration> timeout) {
    super();
    this.moduleInfoRequest = CsipcModuleInfoRequest.newInstance(session, InModule.NAME, timeout);
    // A successful reply store is restored into InModuleInfo; errors from the wrapped future are
    // returned unchanged.
    this.result = PbTransformedFutureResult.<PbStore, InModuleInfo, PbException, PbException>newInstance(this.moduleInfoRequest.getResult(), new PbTransformedFutureResult.Transformation<PbStore, InModuleInfo, PbException, PbException>() {
      @Override
      public InModuleInfo transform(PbStore data) throws PbException {
        return InModuleInfo.restore(data);
      }

      @Override
      public PbException transform(PbException exception) {
        return exception;
      }
    });
  }

  public PbOptional<PbDuration> getTimeout() {
    return moduleInfoRequest.getTimeout();
  }

  public PbFutureResult<InModuleInfo, PbException> getResult() {
    return result;
  }

  /**
   * The store describes only the wrapped request; the typed result future here is not added to it.
   */
  public PbStore store() {
    return moduleInfoRequest.store();
  }

  @Override
  public String toString() {
    return store().toString();
  }
}
