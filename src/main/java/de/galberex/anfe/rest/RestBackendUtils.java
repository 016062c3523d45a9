/*
 * Helpers that let REST request handlers talk to the backend: ownership checks for exclusive
 * access, session lookup, and three coroutines that acquire exclusive access to the working copy,
 * maintenance mode or user friendly system name. On failure the helpers write a server error to
 * the connection themselves and then raise RestRequestCompletedException, so the caller knows the
 * response is already sent. Each coroutine starts its request on the first processImpl call and
 * returns until the backend's future ends. It keeps the connection and backend retained until
 * releaseImpl.
 */
package de.galberex.anfe.rest;

import de.galberex.anfe.backend.Backend;
import de.galberex.pb.PbArguments;
import de.galberex.base.ByRef;
import de.galberex.base.Coroutine;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.XzwoSystemSession;

public final class RestBackendUtils {

  private RestBackendUtils() {
  }

  /**
   * Asks the working copy service whether token currently holds exclusive access, and records the
   * answer on the trace as a property before returning it.
   */
  public static final boolean isWorkingCopyExclusiveAccessAcquired(TraceStream trs, Backend<?, ?> backend,
    ExclusiveAccessToken token) {
    boolean workingCopyExclusiveAccessOwner = backend.anynodeConfigWorkingCopyService().isExclusiveAccessOwner(token);
    trs.setProperty("workingCopyExclusiveAccessOwner", workingCopyExclusiveAccessOwner);

    return workingCopyExclusiveAccessOwner;
  }

  /**
   * Same check as above, but against the user friendly system name held by the config service.
   */
  public static final boolean isUserFriendlySystemNameExclusiveAccessAcquired(TraceStream trs, Backend<?, ?> backend,
    ExclusiveAccessToken token) {
    boolean userFriendlySystemNameExclusiveAccessOwner =
      backend.anynodeConfigService().userFriendlySystemName().isExclusiveAccessOwner(token);
    trs.setProperty("workingCopyExclusiveAccessOwner", userFriendlySystemNameExclusiveAccessOwner);

    return userFriendlySystemNameExclusiveAccessOwner;
  }

  /**
   * getOrThrow either returns the established session or throws. A PbException is turned into a
   * server error response on connection, after which RestRequestCompletedException tells the
   * caller to stop without responding again.
   */
  public static final XzwoSystemSession getAnynodeSession(TraceStream trs, Class<?> clazz, String trsMethod,
    String trsOperation, Backend<?, ?> backend, WebServerConnection connection) throws RestRequestCompletedException {
    trs.append(clazz, trsMethod, "Establishing session...");

    try {
      XzwoSystemSession anynodeSession = backend.anynodeSessionEstablisher().getSession2().getOrThrow();
      return anynodeSession;
    } catch (PbException e) {
      RestResponseUtils.completeWithServerError(connection, trs, clazz, trsMethod, trsOperation, e);
      throw RestRequestCompletedException.newInstance();
    }
  }

  /**
   * Acquires exclusive access to the anynode configuration working copy for token, driven by
   * repeated processImpl calls from the owning task; the result is PbVoid on success.
   */
  public static final class AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine extends Coroutine<PbVoid> {

    public static AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine newInstance(TraceStream trs,
      String trsOperation, Signalable taskSignalable, WebServerConnection connection, Backend<?, ?> backend,
      ExclusiveAccessToken token, ByRef<Boolean> halt) {
      return new AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine(trs, trsOperation, taskSignalable, connection,
        backend, token, halt);
    }

    /**
     * connection and backend are retained here and released in releaseImpl, so they stay usable
     * while the acquisition is pending across calls.
     */
    private AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine(TraceStream trs, String trsOperation,
      Signalable taskSignalable, WebServerConnection connection, Backend<?, ?> backend, ExclusiveAccessToken token,
      ByRef<Boolean> halt) {
      PbArguments.checkNotNull(trs, "trs");
      PbArguments.checkNotNull(trsOperation, "trsOperation");
      PbArguments.checkNotNull(taskSignalable, "taskSignalable");
      PbArguments.checkNotNull(connection, "connection");
      PbArguments.checkNotNull(backend, "backend");
      PbArguments.checkNotNull(token, "token");
      PbArguments.checkNotNull(halt, "halt");

      this.fixTrs = trs;
      this.isTaskSignalable = taskSignalable;
      this.fixTrsOperation = trsOperation;
      this.fixConnection = References.retain(connection);
      this.fixBackend = References.retain(backend);
      this.fixToken = token;
      this.extHalt = halt;
    }

    @Override
    protected void processImpl() {
      final String trsMethod = "processImpl";

      // A null result field means the request has not been started, so it is sent only once, on
      // the first call.
      if (intAcquireExclusiveAccessResult == null) {
        // Acquisition always enforces and uses standard priority; newInstance offers no way to
        // change either.
        boolean enforce = true;
        ExclusiveAccessPriority priority = ExclusiveAccessPriority.STANDARD;

        fixTrs.appendFmt(getClass(), trsMethod,
          "Acquiring exclusive anynode configuration access... Token: %s, Enforce: %b, Priority: %s", fixToken, enforce,
          priority);
        intAcquireExclusiveAccessResult = fixBackend.anynodeConfigWorkingCopyService().acquireExclusiveAccess(fixToken,
          enforce, priority);
        // Registering the task's signalable means the task is signaled when the future ends, so
        // processImpl runs again to collect the outcome.
        intAcquireExclusiveAccessResult.addEndSignalable(isTaskSignalable);
      }

      // While the request is pending, the halt flag is checked on each call. If it is set, the
      // coroutine ends with a halt; otherwise it returns with no result and waits for the next
      // signal.
      if (!intAcquireExclusiveAccessResult.isEnd()) {
        if (extHalt.get()) {
          setHaltException();
        }

        return;
      }

      try {
        // get rethrows a failed acquisition as PbException; the successful value itself is not
        // needed.
        intAcquireExclusiveAccessResult.get();
      } catch (PbException e) {
        // The error response is written here, so the coroutine's exception is
        // RestRequestCompletedException rather than e, signalling that the connection has already
        // been answered.
        RestResponseUtils.completeWithServerError(fixConnection, fixTrs, getClass(), trsMethod, fixTrsOperation,
          "Acquiring exclusive anynode configuration access failed.");
        setException(RestRequestCompletedException.newInstance());
        return;
      }

      fixTrs.append(getClass(), trsMethod, "Acquiring exclusive anynode configuration access successful.");

      setResult(PbVoid.getInstance());
    }

    @Override
    protected boolean releaseImpl() {
      References.cleanup(fixConnection);
      References.cleanup(fixBackend);
      return true;
    }

    private final TraceStream fixTrs;
    private final String fixTrsOperation;
    private final Signalable isTaskSignalable;
    private final WebServerConnection fixConnection;
    private final Backend<?, ?> fixBackend;
    private final ExclusiveAccessToken fixToken;
    /**
     * Future for the acquisition; null until the first processImpl call, then kept so later calls
     * only poll it.
     */
    private PbFutureResult<PbOptional<Void>, PbException> intAcquireExclusiveAccessResult;
    /**
     * Halt flag shared with the caller and read on every pending pass, so setting it from outside
     * stops the wait.
     */
    private final ByRef<Boolean> extHalt;
  }

  /**
   * Same flow as the working copy coroutine, but it acquires exclusive access to maintenance mode
   * through the config service, with its own trace and error texts.
   */
  public static final class AcquireAnynodeConfigMaintenanceModeExclusiveAccessCoroutine extends Coroutine<PbVoid> {

    public static AcquireAnynodeConfigMaintenanceModeExclusiveAccessCoroutine newInstance(TraceStream trs,
      String trsOperation, Signalable taskSignalable, WebServerConnection connection, Backend<?, ?> backend,
      ExclusiveAccessToken token, ByRef<Boolean> halt) {
      return new AcquireAnynodeConfigMaintenanceModeExclusiveAccessCoroutine(trs, trsOperation, taskSignalable,
        connection, backend, token, halt);
    }

    private AcquireAnynodeConfigMaintenanceModeExclusiveAccessCoroutine(TraceStream trs, String trsOperation,
      Signalable taskSignalable, WebServerConnection connection, Backend<?, ?> backend, ExclusiveAccessToken token,
      ByRef<Boolean> halt) {
      PbArguments.checkNotNull(trs, "trs");
      PbArguments.checkNotNull(trsOperation, "trsOperation");
      PbArguments.checkNotNull(taskSignalable, "taskSignalable");
      PbArguments.checkNotNull(connection, "connection");
      PbArguments.checkNotNull(backend, "backend");
      PbArguments.checkNotNull(token, "token");
      PbArguments.checkNotNull(halt, "halt");

      this.fixTrs = trs;
      this.isTaskSignalable = taskSignalable;
      this.fixTrsOperation = trsOperation;
      // Retained for the pending period and released again in releaseImpl.
      this.fixConnection = References.retain(connection);
      this.fixBackend = References.retain(backend);
      this.fixToken = token;
      this.extHalt = halt;
    }

    @Override
    protected void processImpl() {
      final String trsMethod = "processImpl";

      if (intAcquireExclusiveAccessResult == null) {
        boolean enforce = true;
        ExclusiveAccessPriority priority = ExclusiveAccessPriority.STANDARD;

        fixTrs.appendFmt(getClass(), trsMethod,
          "Acquiring exclusive maintenance mode access... Token: %s, Enforce: %b, Priority: %s", fixToken, enforce,
          priority);
        // Enforced, standard-priority request, started once; the future's end signals the task.
        intAcquireExclusiveAccessResult =
          fixBackend.anynodeConfigService().maintenanceMode().acquireExclusiveAccess(fixToken, enforce, priority);
        intAcquireExclusiveAccessResult.addEndSignalable(isTaskSignalable);
      }

      // While pending, a set halt flag ends the coroutine with a halt; otherwise it waits for the
      // next signal.
      if (!intAcquireExclusiveAccessResult.isEnd()) {
        if (extHalt.get()) {
          setHaltException();
        }

        return;
      }

      try {
        intAcquireExclusiveAccessResult.get();
      } catch (PbException e) {
        // Failure answers the connection with a server error, then ends with
        // RestRequestCompletedException instead of the PbException.
        RestResponseUtils.completeWithServerError(fixConnection, fixTrs, getClass(), trsMethod, fixTrsOperation,
          "Acquiring exclusive maintenance mode access failed.");
        setException(RestRequestCompletedException.newInstance());
        return;
      }

      fixTrs.append(getClass(), trsMethod, "Acquiring exclusive maintenance mode access successful.");

      setResult(PbVoid.getInstance());
    }

    @Override
    protected boolean releaseImpl() {
      References.cleanup(fixConnection);
      References.cleanup(fixBackend);
      return true;
    }

    private final TraceStream fixTrs;
    private final String fixTrsOperation;
    private final Signalable isTaskSignalable;
    private final WebServerConnection fixConnection;
    private final Backend<?, ?> fixBackend;
    private final ExclusiveAccessToken fixToken;
    /**
     * Null until the request is sent on the first processImpl call.
     */
    private PbFutureResult<PbOptional<Void>, PbException> intAcquireExclusiveAccessResult;
    private final ByRef<Boolean> extHalt;
  }

  /**
   * Same flow again, this time targeting the user friendly system name held by the config service.
   */
  public static final class AcquireAnynodeConfigUserFriendlySystemNameExclusiveAccessCoroutine
    extends Coroutine<PbVoid> {

    public static AcquireAnynodeConfigUserFriendlySystemNameExclusiveAccessCoroutine newInstance(TraceStream trs,
      String trsOperation, Signalable taskSignalable, WebServerConnection connection, Backend<?, ?> backend,
      ExclusiveAccessToken token, ByRef<Boolean> halt) {
      return new AcquireAnynodeConfigUserFriendlySystemNameExclusiveAccessCoroutine(trs, trsOperation, taskSignalable,
        connection, backend, token, halt);
    }

    private AcquireAnynodeConfigUserFriendlySystemNameExclusiveAccessCoroutine(TraceStream trs, String trsOperation,
      Signalable taskSignalable, WebServerConnection connection, Backend<?, ?> backend, ExclusiveAccessToken token,
      ByRef<Boolean> halt) {
      PbArguments.checkNotNull(trs, "trs");
      PbArguments.checkNotNull(trsOperation, "trsOperation");
      PbArguments.checkNotNull(taskSignalable, "taskSignalable");
      PbArguments.checkNotNull(connection, "connection");
      PbArguments.checkNotNull(backend, "backend");
      PbArguments.checkNotNull(token, "token");
      PbArguments.checkNotNull(halt, "halt");

      this.fixTrs = trs;
      this.isTaskSignalable = taskSignalable;
      this.fixTrsOperation = trsOperation;
      // Retained for the pending period and released in releaseImpl.
      this.fixConnection = References.retain(connection);
      this.fixBackend = References.retain(backend);
      this.fixToken = token;
      this.extHalt = halt;
    }

    @Override
    protected void processImpl() {
      final String trsMethod = "processImpl";

      if (intAcquireExclusiveAccessResult == null) {
        boolean enforce = true;
        ExclusiveAccessPriority priority = ExclusiveAccessPriority.STANDARD;

        fixTrs.appendFmt(getClass(), trsMethod,
          "Acquiring exclusive user friendly system name access... Token: %s, Enforce: %b, Priority: %s", fixToken,
          enforce, priority);
        // Sent only on the first call and enforced at standard priority; the task is signaled when
        // it ends.
        intAcquireExclusiveAccessResult = fixBackend.anynodeConfigService().userFriendlySystemName()
          .acquireExclusiveAccess(fixToken, enforce, priority);
        intAcquireExclusiveAccessResult.addEndSignalable(isTaskSignalable);
      }

      // Pending passes check the shared halt flag; otherwise they return and wait.
      if (!intAcquireExclusiveAccessResult.isEnd()) {
        if (extHalt.get()) {
          setHaltException();
        }

        return;
      }

      try {
        intAcquireExclusiveAccessResult.get();
      } catch (PbException e) {
        // The server error is sent here, so the caller only sees RestRequestCompletedException.
        RestResponseUtils.completeWithServerError(fixConnection, fixTrs, getClass(), trsMethod, fixTrsOperation,
          "Acquiring exclusive user friendly system name access failed.");
        setException(RestRequestCompletedException.newInstance());
        return;
      }

      fixTrs.append(getClass(), trsMethod, "Acquiring exclusive user friendly system name access successful.");

      setResult(PbVoid.getInstance());
    }

    @Override
    protected boolean releaseImpl() {
      // Balances the two retains from the constructor.
      References.cleanup(fixConnection);
      References.cleanup(fixBackend);
      return true;
    }

    private final TraceStream fixTrs;
    private final String fixTrsOperation;
    private final Signalable isTaskSignalable;
    private final WebServerConnection fixConnection;
    private final Backend<?, ?> fixBackend;
    private final ExclusiveAccessToken fixToken;
    /**
     * Acquisition future, created once and polled afterwards.
     */
    private PbFutureResult<PbOptional<Void>, PbException> intAcquireExclusiveAccessResult;
    private final ByRef<Boolean> extHalt;
  }

}
