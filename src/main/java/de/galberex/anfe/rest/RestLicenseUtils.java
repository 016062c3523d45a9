/*
 * Holds three coroutines that drive REST licence operations and two helpers that read licence
 * state from the backend. Each coroutine checks the shared halt flag at the start of every
 * processImpl pass. Each one retains its connection and backend entry at construction and releases
 * them in releaseImpl. On any failure other than halt, the coroutine completes the HTTP response
 * itself before setting a RestRequestCompletedException, so the caller knows the response has
 * already been sent. The adding coroutine returns a freshly generated record name, the same kind
 * of key that the status coroutine looks up in the aggregated licence table. The status coroutine
 * polls that table through getLicenses until a status appears or its 30 second timer expires.
 */
package de.galberex.anfe.rest;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_session.AnynodeLicModuleStatusService;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.license_status_aggregation.LicenseAndStatus;
import de.galberex.anfe.license_status_aggregation.LicenseAndStatusTable;
import de.galberex.anfe.license_status_aggregation.LicenseAndStatusTableSystemData;
import de.galberex.base.Alert;
import de.galberex.pb.PbArguments;
import de.galberex.base.ByRef;
import de.galberex.base.Coroutine;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.References;
import de.galberex.lod.LodEmailAddress;
import de.galberex.lod.LodKey;
import de.galberex.task.Timer;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.cs.module.LicModuleStatus;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.lic.licence.LicLicenceOptions;
import de.galberex.xzwo.lic.system.LicSystemId;
import de.galberex.xzwo.lic.system.LicSystemIdInfoList;
import de.galberex.xzwo_system.XzwoSystemIncompatibleException;

import java.util.concurrent.TimeUnit;

//
// class definitions
//

/**
 * Static methods for licence handling.
 */
public final class RestLicenseUtils {

	/**
	 * Coroutine for adding/uploading a license.
	 * 
	 */
	public final static class AddLicenseCoroutine extends Coroutine<CsObjectRecordName> {

		/**
		 * Retained in the constructor and released in releaseImpl; it receives the error response
		 * when the write fails.
		 */
		private final WebServerConnection fixConnection;
		private final TraceStream fixTrs;
		private final String fixTrsOperation;

		/**
		 * Retained here and released in releaseImpl; its backend supplies the licences provider
		 * that performs the write.
		 */
		private final BackendEntry<?> fixBackendEntry;
		/**
		 * Registered as an end signalable on the put future when the write is issued.
		 */
		private final Signalable extSignalable;
		/**
		 * The licence content to store; unlike the connection, it is not null-checked here.
		 */
		private final LicLicenceOptions extLicense;

		private final ByRef<Boolean> extHalt;

		public final static AddLicenseCoroutine newInstance(final WebServerConnection connection,
				final BackendEntry<?> backendEntry, final Signalable signalable, final LicLicenceOptions license,
				final TraceStream trs, final String trsOperation, final ByRef<Boolean> halt) {
			return new AddLicenseCoroutine(connection, backendEntry, signalable, license, trs, trsOperation, halt);

		}

		/**
		 * Generated once per coroutine, so the write and the result returned on success use the
		 * same name.
		 */
		private final CsObjectRecordName intLicenseName = CsObjectRecordName.newUuidInstance();

		/**
		 * Null until the first pass; this null check separates issuing the write from collecting
		 * its outcome.
		 */
		private PbFutureResult<PbOptional<Void>, PbException> intPutLicenseFuture;

		private AddLicenseCoroutine(final WebServerConnection connection, final BackendEntry<?> backendEntry,
				final Signalable signalable, final LicLicenceOptions license, final TraceStream trs,
				final String trsOperation, final ByRef<Boolean> halt) {
			PbArguments.checkNotNull(connection, "connection");
			PbArguments.checkNotNull(backendEntry, "backendEntry");
			PbArguments.checkNotNull(trs, "trs");
			PbArguments.checkNotNull(halt, "halt");

			fixConnection = References.retain(connection);
			fixBackendEntry = References.retain(backendEntry);
			extSignalable = signalable;
			extLicense = license;
			extHalt = halt;
			fixTrs = trs;
			fixTrsOperation = trsOperation;
		}

		@Override
		protected void processImpl() {
			final String trsMethod = "processImpl";

			if (extHalt.get()) {
				setHaltException();
				return;
			}

			// The first pass only starts the write and returns; a later pass reads the outcome.
			if (intPutLicenseFuture == null) {
				intPutLicenseFuture = fixBackendEntry.backend().anynodeLicensesProvider().putLicense(intLicenseName,
						extLicense, true);
				intPutLicenseFuture.addEndSignalable(extSignalable);
				return;
			}

			try {
				// The returned value is ignored; only whether get throws matters.
				intPutLicenseFuture.get();
			} catch (final XzwoSystemIncompatibleException e) {
				final String reason = "No write access. XZWO system is incompatible.";
				RestResponseUtils.completeWithClientError(fixConnection, fixTrs, getClass(), trsMethod, fixTrsOperation,
						reason);
				setException(RestRequestCompletedException.newInstance(reason));
				return;
			} catch (final PbException e) {
				RestResponseUtils.completeWithServerError(fixConnection, fixTrs, getClass(), trsMethod, fixTrsOperation,
						e);
				setException(RestRequestCompletedException.newInstance(e));
				return;
			}

			// The generated name is the result, for callers that later look the licence up.
			setResult(intLicenseName);
		}

		@Override
		protected boolean releaseImpl() {
			References.cleanup(fixConnection);
			References.cleanup(fixBackendEntry);

			return super.releaseImpl();
		}

	};

	/**
	 * Coroutine to wait for a license status to appear.
	 */
	public final static class UpdateLicenseStatusCoroutine extends Coroutine<LicenseAndStatus> {

		/**
		 * Seconds; the timer is scheduled once, on the first pass.
		 */
		private static final int TIMEOUT_DEFAULT = 30;

		private final WebServerConnection fixConnection;
		/**
		 * Retained here, released in releaseImpl, and passed to getLicenses on every pass.
		 */
		private BackendEntry<?> fixBackendEntry;
		private final CsObjectRecordName fixLicenseName;
		private final TraceStream fixTrs;
		private final String fixTrsOperation;

		/**
		 * Both the timeout timer and each short retry timer are created on this alert.
		 */
		private final Alert extAlert;

		private final ByRef<Boolean> extHalt;

		/**
		 * Created at construction; once started, an isScheduled value of false is treated as
		 * timeout.
		 */
		private final Timer intTimeoutTimer;
		/**
		 * Guards the one-time scheduling, so later passes do not restart the 30 second window.
		 */
		private boolean intStarted;

		public final static UpdateLicenseStatusCoroutine newInstance(final WebServerConnection connection,
				final BackendEntry<?> backendEntry, final CsObjectRecordName licenseName, final TraceStream trs,
				final String trsOperation, Alert taskAlert, final ByRef<Boolean> halt) {
			return new UpdateLicenseStatusCoroutine(connection, backendEntry, licenseName, trs, trsOperation, taskAlert,
					halt);
		}

		private UpdateLicenseStatusCoroutine(final WebServerConnection connection, final BackendEntry<?> backendEntry,
				final CsObjectRecordName licenseName, final TraceStream trs, final String trsOperation,
				Alert taskAlert, final ByRef<Boolean> halt) {
			PbArguments.checkNotNull(connection, "connection");
			PbArguments.checkNotNull(backendEntry, "backendEntry");
			PbArguments.checkNotNull(licenseName, "licenseName");
			PbArguments.checkNotNull(trs, "trs");
			PbArguments.checkNotNull(taskAlert, "taskAlert");
			PbArguments.checkNotNull(halt, "halt");

			fixConnection = References.retain(connection);
			fixBackendEntry = References.retain(backendEntry);
			fixLicenseName = licenseName;
			fixTrs = trs;
			fixTrsOperation = trsOperation;
			extHalt = halt;
			extAlert = taskAlert;

			intTimeoutTimer = Timer.newInstance(extAlert);
		}

		@Override
		protected void processImpl() {
			final String trsMethod = "processImpl";

			if (extHalt.get()) {
				setHaltException();
				return;
			}

			if (!intStarted) {
				intStarted = true;
				intTimeoutTimer.schedule(TIMEOUT_DEFAULT, TimeUnit.SECONDS);
			}

			// When the timeout timer is no longer scheduled, the wait ends with a client error
			// rather than a server error.
			if (!intTimeoutTimer.isScheduled()) {
				final String reason = "Could not find license.";
				RestResponseUtils.completeWithClientError(fixConnection, fixTrs, getClass(), trsMethod,
						fixTrsOperation, reason);
				setException(RestRequestCompletedException.newInstance(reason));
				return;
			}

			final LicenseAndStatusTable licenseAndStatusTable;
			try {
				// When getLicenses throws, it has already completed the response with a server
				// error, so the exception is only forwarded.
				licenseAndStatusTable = RestLicenseUtils.getLicenses(fixConnection, fixBackendEntry, fixTrs, getClass(),
						trsMethod, fixTrsOperation);
			} catch (final RestRequestCompletedException e) {
				setException(e);
				return;
			}

			final PbOptional<LicenseAndStatus> licenseAndStatus = licenseAndStatusTable.get(fixLicenseName);
			// Waiting continues both when the name has no row yet and when the row exists but has
			// no status.
			if (!licenseAndStatus.isPresent() || !licenseAndStatus.get().getStatus().isPresent()) {
				fixTrs.append(getClass(), trsMethod, "Status not available yet. Still waiting...");

				// not all work regarding this license is done yet. Wait for a
				// while and check periodically.

				Timer waitTimer = null;
				try {
					// A 50 ms timer on the task alert paces the next check; the finally block
					// drops the local reference whether or not scheduling threw.
					waitTimer = Timer.newInstance(extAlert);
					waitTimer.schedule(50, TimeUnit.MILLISECONDS);
				} finally {
					References.cleanupNullable(waitTimer);
				}
				return;
			}

			setResult(licenseAndStatus.get());
		}

		@Override
		protected boolean releaseImpl() {
			References.cleanup(fixConnection);
			References.cleanup(fixBackendEntry);

			// Any pending timeout is unscheduled before the timer reference is cleaned up.
			if (intTimeoutTimer != null) {
				intTimeoutTimer.unschedule();
			}
			References.cleanupNullable(intTimeoutTimer);

			return super.releaseImpl();
		}

	};

	/**
	 * Coroutine for requesting a license from the Community Portal.
	 */
	public static final class RequestLODCoroutine extends Coroutine<LicLicenceOptions> {

		private final WebServerConnection fixConnection;
		private final BackendEntry<?> fixBackendEntry;
		private final TraceStream fixTrs;
		private final String fixTrsOperation;

		/**
		 * Request inputs are handed unchanged to the community request service; none of them is
		 * null-checked here.
		 */
		private final LodKey fixLodKey;
		private final LicSystemId fixSystemId;
		private final LodEmailAddress fixEmailAddress;
		private final String fixCompany;

		private final Signalable extSignalable;

		private final ByRef<Boolean> extHalt;

		/**
		 * Null until the first pass; after that, the request is not issued again on later passes.
		 */
		private PbFutureResult<LicLicenceOptions, PbException> intLicenseFuture;

		public static RequestLODCoroutine newInstance(final WebServerConnection connection,
				final BackendEntry<?> backendEntry, final Signalable taskSignalable, final LodKey lodKey,
				final LicSystemId systemId, final LodEmailAddress emailAddress, final String company,
				final TraceStream trs, final String trsOperation, final ByRef<Boolean> halt) {
			return new RequestLODCoroutine(connection, backendEntry, taskSignalable, lodKey, systemId, emailAddress,
					company, trs, trsOperation, halt);
		}

		private RequestLODCoroutine(final WebServerConnection connection, final BackendEntry<?> backendEntry,
				final Signalable taskSignalable, final LodKey lodKey, final LicSystemId systemId,
				final LodEmailAddress emailAddress, final String company, final TraceStream trs,
				final String trsOperation, final ByRef<Boolean> halt) {
			PbArguments.checkNotNull(connection, "connection");
			PbArguments.checkNotNull(backendEntry, "backendEntry");
			PbArguments.checkNotNull(trs, "trs");
			PbArguments.checkNotNull(halt, "halt");

			fixConnection = References.retain(connection);
			fixBackendEntry = References.retain(backendEntry);
			fixTrs = trs;
			fixTrsOperation = trsOperation;

			fixLodKey = lodKey;
			fixSystemId = systemId;
			fixEmailAddress = emailAddress;
			fixCompany = company;

			extSignalable = taskSignalable;
			extHalt = halt;
		}

		@Override
		protected void processImpl() {
			final String trsMethod = "processImpl";

			if (extHalt.get()) {
				setHaltException();
				return;
			}

			if (intLicenseFuture == null) {
				// The request needs the system identifier from the config data; without that data,
				// the request is answered with a client error and never sent.
				final PbOptional<AnynodeConfigSystemData> configSystemData = fixBackendEntry.backend().anynodeConfigService()
						.config().get();
				if (!configSystemData.isPresent()) {

					RestResponseUtils.completeWithClientError(fixConnection, fixTrs, getClass(), trsMethod,
							fixTrsOperation, "No anynode system identifier available.");
					setException(RestRequestCompletedException.newInstance("No anynode system identifier available."));
					return;
				}

				intLicenseFuture = fixBackendEntry.backend().communityRequestService().getLicense(
						configSystemData.get().getSystemIdentifier(), fixLodKey, fixSystemId, fixEmailAddress,
						fixCompany);
				// The task signalable is registered on the future, and passes before the future
				// ends return with no result.
				intLicenseFuture.addEndSignalable(extSignalable);
			}

			if (!intLicenseFuture.isEnd()) {
				return;
			}

			final LicLicenceOptions licLicenceOptions;
			try {
				licLicenceOptions = intLicenseFuture.get();
			} catch (final PbException e) {
				// Failures whose message contains "Status code: " are sent with the original
				// exception; all others get the generic reason. Both are sent as client errors.
				if (e.getMessage().contains("Status code: ")) {
					RestResponseUtils.completeWithClientError(fixConnection, fixTrs, getClass(), trsMethod,
							fixTrsOperation, e);
					setException(RestRequestCompletedException.newInstance(e));
				} else {

					final String reason = "Could not get requested license.";
					RestResponseUtils.completeWithClientError(fixConnection, fixTrs, getClass(), trsMethod,
							fixTrsOperation, reason);
					setException(RestRequestCompletedException.newInstance(reason));
				}
				return;
			}
			setResult(licLicenceOptions);
			return;
		}

		@Override
		protected boolean releaseImpl() {
			References.cleanup(fixConnection);
			References.cleanup(fixBackendEntry);

			return super.releaseImpl();
		}

	};

	/**
	 * Get license from backend.
	 * 
	 * @param connection
	 *            Web server connection handle
	 * @param backendEntry
	 *            Backend to get the licenses from
	 * @param trs
	 *            Trace stream
	 * @param clazz
	 *            Class for trace entries
	 * @param trsMethod
	 *            Method for trace entries
	 * @param trsOperation
	 *            Operation for trace entries
	 * @return License and status table
	 * @throws RestRequestCompletedException
	 *             Thrown on error, RestResponseUtils.completeWithServerError()
	 *             is called before
	 */
	public static final LicenseAndStatusTable getLicenses(final WebServerConnection connection,
			final BackendEntry<?> backendEntry, final TraceStream trs, final Class<?> clazz, final String trsMethod,
			final String trsOperation) throws RestRequestCompletedException {
		// Only backendEntry is checked; the connection and trace arguments are passed through as
		// given.
		PbArguments.checkNotNull(backendEntry, "backendEntry");

		// The backend obtained here is cleaned up in the finally block on both the return path and
		// the throw path.
		final Backend<?, ?> backend = backendEntry.getBackend();

		final PbOptional<LicenseAndStatusTableSystemData> licenseAndStatusTable;

		try {
			licenseAndStatusTable = backend.licenseAndStatusAggregationService().getValue();

			// An absent table gets a server error response first, then the throw, matching the
			// contract in the Javadoc.
			if (!licenseAndStatusTable.isPresent()) {
				final String reason = "Could not get license and status table.";
				RestResponseUtils.completeWithServerError(connection, trs, clazz, trsMethod, trsOperation, reason);
				throw RestRequestCompletedException.newInstance(reason);
			}
			// The data is taken before the finally block releases the backend.
			return licenseAndStatusTable.get().getData();
		} finally {
			References.cleanup(backend);
		}
	}

	/**
	 * Get LicSystemIdInfoList
	 * 
	 * @param licModuleStatusService
	 *            Anynode license module status service
	 * @param connection
	 *            Web server connection handle
	 * @param trs
	 *            Trace stream
	 * @param clazz
	 *            Class for trace entries
	 * @param trsMethod
	 *            Method for trace entries
	 * @param trsOperation
	 *            Operation for trace entries
	 * @return System id info list with the MAC address system ids
	 * @throws RestRequestCompletedException
	 *             Thrown on error, RestResponseUtils.completeWithServerError()
	 *             is called before
	 */
	public static final LicSystemIdInfoList getSystemIdInfoList(
			final AnynodeLicModuleStatusService licModuleStatusService, final WebServerConnection connection,
			final TraceStream trs, final Class<?> clazz, final String trsMethod, final String trsOperation)
			throws RestRequestCompletedException {
		PbArguments.checkNotNull(licModuleStatusService, "licModuleStatusService");

		// An absent module status is answered with a server error before the throw, so callers
		// only forward the exception.
		final PbOptional<LicModuleStatus> licModuleStatus = licModuleStatusService.getValue();
		if (!licModuleStatus.isPresent()) {
			final String reason = "Could not retrieve license information.";
			RestResponseUtils.completeWithServerError(connection, trs, clazz, trsMethod, trsOperation, reason);
			throw RestRequestCompletedException.newInstance(reason);
		}

		// Only the entries kept by extractMacAddressSystemIds are returned.
		return licModuleStatus.get().getSystemIdInfos().extractMacAddressSystemIds();
	}

	//
	// private constructors
	//

	private RestLicenseUtils() {
	}

}
