/*
 * Handles one REST request over a web server connection as a coroutine that is driven by repeated
 * processImpl calls. The first call traces the start and reads the optional keepSession flag. Each
 * later step either handles a halt or checks the caller's permissions and the requested version
 * before handing over to the subclass's processRequestImpl. Completion or a PbException ends the
 * coroutine with a void result, in the second case after sending a client error. Releasing it
 * cleans up the references retained in the constructor and drops the session unless the client
 * asked to keep it.
 */
package de.galberex.anfe.rest;

import de.galberex.anfe.rest.users.RestRequestPermissions;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbByRef;
import de.galberex.pb.PbException;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbVoid;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerConnection;

public abstract class RestRequestCoroutine extends PbNoExceptCoroutine<PbVoid> {

	protected final WebServerConnection fixConnection;
	/**
	 * Set to true when processImpl detects a halt; because it is a by-reference holder, any code
	 * given this object sees the change.
	 */
	protected final PbByRef<Boolean> intHalt = PbByRef.newInstance(false);

	private final TraceStream fixTrs;
	private final String fixTrsOperation;
	private final UserManagement fixUserManagement;

	private final RestRequestPermissions fixMinPermissions;
	private final int fixMinVersion;
	private final int fixMaxVersion;

	private boolean intKeepSession;
	/**
	 * These flags let the start-up work and each check pass only once, although processImpl may
	 * run many times.
	 */
	private boolean intStarted;
	private boolean intPermissionsChecked;
	private boolean intVersionChecked;
	/**
	 * Only meaningful after the version check has passed, so it is set whenever processRequestImpl
	 * runs.
	 */
	protected int intVersion;

	/**
	 * Both constructors require minVersion >= 0 and maxVersion >= minVersion: for example, 1 and 3
	 * are accepted, but 2 and 1 are rejected.
	 */
	protected RestRequestCoroutine(final WebServerConnection connection, final TraceStream trs,
			final String trsOperation, final UserManagement userManagement, final Permissions minPermissions,
			final int minVersion, final int maxVersion) {
		super();
		PbArguments.checkNotNull(connection, "connection");
		PbArguments.checkNotNull(trs, "trs");
		PbArguments.checkNotNull(trsOperation, "trsOperation");
		PbArguments.checkNotNull(userManagement, "userManagement");
		PbArguments.checkNotNull(minPermissions, "minPermissions");
		PbArguments.checkGreaterOrEqual(minVersion, "minVersion", 0, "0");
		PbArguments.checkGreaterOrEqual(maxVersion, "maxVersion", minVersion, "minVersion");
		fixTrs = trs;

		fixConnection = PbRcReferences.retain(connection);
		fixConnection.completeAnchor(trs.parentAnchorFactory());
		fixTrsOperation = trsOperation;
		fixUserManagement = PbRcReferences.retain(userManagement);

		// Plain Permissions are wrapped here; the other constructor takes RestRequestPermissions
		// as given.
		fixMinPermissions = RestRequestPermissions.newInstance(minPermissions);
		fixMinVersion = minVersion;
		fixMaxVersion = maxVersion;
	}

	protected RestRequestCoroutine(final WebServerConnection connection, final TraceStream trs,
			final String trsOperation, final UserManagement userManagement, final RestRequestPermissions minPermissions,
			final int minVersion, final int maxVersion) {
		super();
		PbArguments.checkNotNull(connection, "connection");
		PbArguments.checkNotNull(trs, "trs");
		PbArguments.checkNotNull(trsOperation, "trsOperation");
		PbArguments.checkNotNull(userManagement, "userManagement");
		PbArguments.checkNotNull(minPermissions, "minPermissions");
		PbArguments.checkGreaterOrEqual(minVersion, "minVersion", 0, "0");
		PbArguments.checkGreaterOrEqual(maxVersion, "maxVersion", minVersion, "minVersion");
		fixTrs = trs;

		fixConnection = PbRcReferences.retain(connection);
		fixConnection.completeAnchor(trs.parentAnchorFactory());
		fixTrsOperation = trsOperation;
		fixUserManagement = PbRcReferences.retain(userManagement);

		fixMinPermissions = minPermissions;
		fixMinVersion = minVersion;
		fixMaxVersion = maxVersion;
	}

	protected final void setResult() {
		fixTrs.append(getClass(), "setResult", "Finished handling operation: " + fixTrsOperation);
		setResult(PbVoid.getInstance());
	}

	protected final void processImpl() {
		final String trsMethod = "processImpl";
		if (!intStarted) {
			RestTraceUtils.startOperation(fixTrs, getClass(), trsMethod, fixTrsOperation);
			final PbOptional<Boolean> keepSession = RestParameterUtils.getOptionalBool(fixConnection, "keepSession");
			intKeepSession = keepSession.orElse(false);
			intStarted = true;
		}
		// A halt takes precedence over all further request work, including checks that have not
		// yet run.
		if (checkHalted()) {
			intHalt.set(true);
			setHaltException();
			cleanupSubCoroutinesOnHalt();
		} else {
			try {
				if (!intPermissionsChecked) {
					RestPermissionsUtils.checkPermissions(fixConnection, fixTrs, getClass(), trsMethod, fixTrsOperation,
							fixUserManagement, fixMinPermissions);
					intPermissionsChecked = true;
				}
				if (!intVersionChecked) {
					intVersion = RestParameterUtils.getVersion(fixConnection, fixMinVersion, fixMaxVersion, fixTrs,
							getClass(), trsMethod, fixTrsOperation);
					intVersionChecked = true;
				}
				processRequestImpl();
			} catch (final RestRequestCompletedException e) {
				setResult();
			} catch (final PbException e) {
				RestResponseUtils.completeWithClientError(fixConnection, fixTrs, getClass(), trsMethod, fixTrsOperation,
						e);
				setResult();
			}
		}
	}

	@Override
	protected final boolean releaseImpl() {
		// the session is dropped after the request unless the client asked to keep it
		if (!intKeepSession && fixConnection.session().isPresent()) {
			fixConnection.session().get().invalidate();
		}
		PbRcReferences.cleanup(fixConnection);
		PbRcReferences.cleanup(fixUserManagement);
		// Because && short-circuits, super.releaseImpl runs only after releaseRequestImpl returns
		// true.
		return releaseRequestImpl() && super.releaseImpl();
	}

	protected abstract boolean checkHalted();

	protected abstract void processRequestImpl() throws PbException;

	/**
	 * By default there is nothing extra to release, so release may proceed.
	 */
	protected boolean releaseRequestImpl() {
		return true;
	}

	/**
	 * Called after the halt exception is set; it does nothing by default.
	 */
	protected void cleanupSubCoroutinesOnHalt() {
	}

}
