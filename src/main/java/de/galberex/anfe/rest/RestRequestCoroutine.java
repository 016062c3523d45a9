package de.galberex.anfe.rest;

import de.galberex.anfe.rest.users.RestRequestPermissions;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.base.ByRef;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerConnection;

/**
 * Simplifies REST API implementations.
 *
 * This class shall be used for versioned REST APIs, especially as they have some version parameter
 * and permission checks.
 *
 * The subclass must override and provide the implementation of the methods:
 *   processRequestImpl() (if necessary also releaseRequestImpl()).
 * Don't handle processImpl() of this class.
 *
 * setResult() of this class is declared final.
 */
public abstract class RestRequestCoroutine
    extends PbNoExceptCoroutine<PbVoid>
{
  protected RestRequestCoroutine(WebServerConnection connection,
                                 TraceStream trs, String trsOperation,
                                 UserManagement userManagement,
                                 Permissions minPermissions,
                                 int minVersion, int maxVersion)
  {
    PbArguments.checkNotNull(connection, "connection");
    PbArguments.checkNotNull(trs, "trs");
    PbArguments.checkNotNull(trsOperation, "trsOperation");
    PbArguments.checkNotNull(userManagement, "userManagement");
    PbArguments.checkNotNull(minPermissions, "minPermissions");
    PbArguments.checkGreaterOrEqual(minVersion, "minVersion", 0,
                                  "0");
    PbArguments.checkGreaterOrEqual(maxVersion, "maxVersion", minVersion,
                                  "minVersion");

    fixTrs = trs;
    // The connection and the user management service are retained here and released in
    // releaseImpl; the subclass must not release them.
    fixConnection = References.retain(connection);
    // The connection is anchored to the trace stream's parent at construction, before any
    // processing step runs.
    fixConnection.completeAnchor(trs.parentAnchorFactory());
    fixTrsOperation = trsOperation;
    fixUserManagement = References.retain(userManagement);
    fixMinPermissions = minPermissions;
    fixMinRequestPermissions = null;
    fixMinVersion = minVersion;
    fixMaxVersion = maxVersion;
  }

  /**
   * Same as the other constructor, except that the request is allowed when the user has any one of
   * the alternative permissions in minPermissions (no API access is added to them).
   */
  protected RestRequestCoroutine(WebServerConnection connection,
                                 TraceStream trs, String trsOperation,
                                 UserManagement userManagement,
                                 RestRequestPermissions minPermissions,
                                 int minVersion, int maxVersion)
  {
    PbArguments.checkNotNull(connection, "connection");
    PbArguments.checkNotNull(trs, "trs");
    PbArguments.checkNotNull(trsOperation, "trsOperation");
    PbArguments.checkNotNull(userManagement, "userManagement");
    PbArguments.checkNotNull(minPermissions, "minPermissions");
    PbArguments.checkGreaterOrEqual(minVersion, "minVersion", 0,
                                  "0");
    PbArguments.checkGreaterOrEqual(maxVersion, "maxVersion", minVersion,
                                  "minVersion");

    fixTrs = trs;
    fixConnection = References.retain(connection);
    fixConnection.completeAnchor(trs.parentAnchorFactory());
    fixTrsOperation = trsOperation;
    fixUserManagement = References.retain(userManagement);
    fixMinPermissions = null;
    fixMinRequestPermissions = minPermissions;
    fixMinVersion = minVersion;
    fixMaxVersion = maxVersion;
  }

  private final TraceStream fixTrs;
  protected final WebServerConnection fixConnection;
  private final String fixTrsOperation;
  private final UserManagement fixUserManagement;
  private final Permissions fixMinPermissions;
  /** Set instead of fixMinPermissions by the constructor taking alternatives. */
  private final RestRequestPermissions fixMinRequestPermissions;
  private final int fixMinVersion;
  private final int fixMaxVersion;

  /**
   * ByRef allows the halt state to be shared by reference with other objects.
   */
  protected final ByRef<Boolean> intHalt = ByRef.newInstance(false);
  private boolean intStarted;
  private boolean intPermissionsChecked;
  private boolean intVersionChecked;

  protected final void setResult()
  {
    fixTrs.append(getClass(), "setResult",
                  "Finished handling operation: " + fixTrsOperation);
    setResult(PbVoid.getInstance());
  }

  protected abstract void processRequestImpl()
      throws PbException;

  /**
   * Hook method for subclasses to check if the coroutine has been halted (e.g. by server shutting
   * down).
   * When this method returns true, intHalt is set to true and the coroutine terminates.
   * @return True if the coroutine has been halted.
   */
  protected abstract boolean checkHalted();

  /**
   * Hook method for subclasses to release sub-coroutines when the coroutine has been halted (e.g.
   * by server shutting down).
   */
  protected void cleanupSubCoroutinesOnHalt()
  {
  }

  /**
   * Hook method for subclasses of this coroutine-subclass.
   * @return True upon success or false upon failure.
   */
  protected boolean releaseRequestImpl()
  {
    return true;  // Empty default impl.
  }

  protected final void processImpl()
  {
    final String trsMethod = "processImpl";

    // processImpl can run many times as the coroutine resumes. The start is traced only on the
    // first run.
    if (!intStarted)
    {
      RestTraceUtils.startOperation(fixTrs, getClass(), trsMethod, fixTrsOperation);
      intStarted = true;
    }

    // The halt check runs before the guarded block, so a halted coroutine ends through the halt
    // exception without sending a response.
    if (checkHalted())
    {
      intHalt.set(true);
      setHaltException();
      cleanupSubCoroutinesOnHalt();

      return;
    }

    try
    {
      // The permission and version checks run once, before the first processRequestImpl call. If
      // either fails, the response is sent and the coroutine finishes through setResult.
      if (!intPermissionsChecked && fixMinRequestPermissions != null)
      {
        RestPermissionsUtils.checkPermissions(fixConnection, fixTrs, getClass(), trsMethod,
                                              fixTrsOperation, fixUserManagement, fixMinRequestPermissions);
        intPermissionsChecked = true;
      }
      if (!intPermissionsChecked)
      {
        RestPermissionsUtils.checkPermissions(fixConnection, fixTrs, getClass(), trsMethod,
                                              fixTrsOperation, fixUserManagement, fixMinPermissions);
        // Checked only once, not again when processing is resumed.
        intPermissionsChecked = true;
      }
      if (!intVersionChecked)
      {
        RestParameterUtils.getVersion(fixConnection, fixMinVersion, fixMaxVersion, fixTrs, getClass(),
                                      trsMethod, fixTrsOperation);
        // Same as above.
        intVersionChecked = true;
      }

      processRequestImpl();
    }
    catch (RestRequestCompletedException e)
    {
      setResult();
    }
    catch (PbException e)
    {
      // Any other unexpected failure is turned into a client error response, so the request is
      // always answered.
      RestResponseUtils.completeWithClientError(fixConnection, fixTrs, getClass(), trsMethod,
                                                fixTrsOperation, e);
      setResult();
    }
  }

  @Override
  protected final boolean releaseImpl()
  {
    References.cleanup(fixConnection);
    References.cleanup(fixUserManagement);

    // The subclass release runs first, and because of &&, a false result from it skips
    // super.releaseImpl.
    return releaseRequestImpl() && super.releaseImpl();
  }
}
