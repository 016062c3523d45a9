/*
 * Keeps one certificate issuance in step with an ACME configuration table and with the live ACME
 * service objects. It publishes three results: a certificate chain with its private key, a display
 * name, and a nested state. The public class wraps a task implementation, and each public call
 * checks for release under the task monitor before forwarding to Imp. Imp.runImpl snapshots the
 * published values under extMonitor, re-reads the table, and walks service, session, account,
 * order, authorizations and challenges. On each of these it subscribes a fresh Signal that
 * schedules the task again, then publishes changed values and asserts their signals. renew() hands
 * a request to the task, which forwards it to the order service and completes the caller's future
 * when that renew ends.
 */
package de.galberex.acme.certificate_issuance;

import com.google.common.collect.ImmutableMap;

import de.galberex.acme.AcmeModule;
import de.galberex.acme.AcmeService;
import de.galberex.acme.AcmeServiceMap;
import de.galberex.acme.AcmeTable;
import de.galberex.acme.AcmeTableEntry;
import de.galberex.acme.AcmeTableService;
import de.galberex.acme.account.AcmeAccountService;
import de.galberex.acme.account.AcmeAccountServiceMap;
import de.galberex.acme.account.AcmeAccountServiceOptions;
import de.galberex.acme.account.AcmeAccountServiceState;
import de.galberex.acme.authorization.AcmeAuthorizationService;
import de.galberex.acme.authorization.AcmeAuthorizationServiceMap;
import de.galberex.acme.authorization.AcmeAuthorizationServiceState;
import de.galberex.acme.challenge.AcmeChallengeService;
import de.galberex.acme.challenge.AcmeChallengeServiceMap;
import de.galberex.acme.challenge.AcmeChallengeServiceState;
import de.galberex.acme.order.AcmeOrderService;
import de.galberex.acme.order.AcmeOrderServiceMap;
import de.galberex.acme.order.AcmeOrderServiceOptions;
import de.galberex.acme.order.AcmeOrderServiceState;
import de.galberex.acme.session.AcmeSessionState;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.crypt.certificate_issuance.CertificateIssuance;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceDisplayName;
import de.galberex.crypt.xzwo_additions.cry.CryX509CertificateChainAndPrivateKey;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509CertificateChain;
import de.galberex.xzwo.iri.Iri;

import java.util.HashMap;
import java.util.Map;

/**
 * Public wrapper. Each accessor synchronizes on the inherited isMonitor, rejects a released object
 * through checkReleased, and forwards to Imp, which holds all the state and does the work on the
 * task.
 */
public final class AcmeCertificateIssuance
	extends SyncHaltTaskTemplate
	implements CertificateIssuance {

	// === public static constants ================================================================

	public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(
					AcmeModule.INSTANCE,
					AcmeCertificateIssuance.class);

	// === public static factory methods ==========================================================

	public static AcmeCertificateIssuance newInstance(
			final AcmeTableService acmeTableService,
			final AcmeCertificateIssuanceKey key,
			final TraceAnchorFactory anchorFactory) {

		// The constructor retains its own reference to imp. The local reference is always released
		// in finally, so a constructor failure does not leak imp.
		final Imp imp = new Imp(acmeTableService, key, anchorFactory);

		try {
			return new AcmeCertificateIssuance(imp);
		} finally {
			References.cleanup(imp);
		}
	}

	// === private constructors ===================================================================

	private AcmeCertificateIssuance(
			final Imp imp) {
		// imp() casts the inherited imp field back to Imp, so the object passed here must be the
		// Imp built in newInstance.
		super(SORT, imp);
	}

	// === public methods =========================================================================

	@Override
	public AcmeCertificateIssuanceKey getKey() {
		// Every public accessor first checks, under the task monitor, that the object is not
		// released, and then delegates to Imp.
		synchronized (isMonitor) {
			checkReleased();
			return imp().getKey();
		}
	}

	/**
	 * Returns null until Imp's first run has published. After that, an empty Optional means the
	 * table has no order entry for the key under its service and account.
	 */
	public PbOptional<CertificateIssuanceDisplayName> getDisplayName() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getDisplayName();
		}
	}

	/**
	 * The signalable joins only the current display-name signal. That signal is replaced after the
	 * next published change, so a caller that wants later changes must add itself again.
	 */
	public void addDisplayNameUpdatedSignalable(
			final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addDisplayNameUpdatedSignalable(signalable);
		}
	}

	public void removeDisplayNameUpdatedSignalable(
			final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeDisplayNameUpdatedSignalable(signalable);
		}
	}

	/**
	 * Null before the first run. Empty when the service, account or order entry is missing from
	 * the table, or when the order entry lacks a certificate chain or a private key.
	 */
	@Override
	public PbOptional<CryX509CertificateChainAndPrivateKey> getValue() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getValue();
		}
	}

	public void addValueUpdatedSignalable(
			final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addValueUpdatedSignalable(signalable);
		}
	}

	public void removeValueUpdatedSignalable(
			final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeValueUpdatedSignalable(signalable);
		}
	}

	/**
	 * Null before the first run. Empty when no session state is held, which happens when the table
	 * service has no service for the key.
	 */
	public PbOptional<AcmeCertificateIssuanceState> getState() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getState();
		}
	}

	public void addStateUpdatedSignalable(
			final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addStateUpdatedSignalable(signalable);
		}
	}

	public void removeStateUpdatedSignalable(
			final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeStateUpdatedSignalable(signalable);
		}
	}

	/**
	 * The returned future ends with the outcome of the order service's renew. If no order service
	 * exists when the task takes the request, the future fails instead.
	 */
	public PbFutureResult<PbVoid, PbException> renew() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().renew();
		}
	}

	// === private methods ========================================================================

	private Imp imp() {
		// The only Imp stored here is the one handed to the constructor, so this cast matches what
		// was passed to super.
		return (Imp) imp;
	}

	// === private static classes =================================================================

	private static final class Imp
		extends SyncHaltTaskTemplate.Imp {

		/**
		 * Sort for the implementation object, separate from the wrapper's sort.
		 */
		public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(
					AcmeModule.INSTANCE,
					Imp.class);

		// --- fix ---------------------------------------------------------------------------------

		private final AcmeTableService fixAcmeTableService;

		/**
		 * Holds the service, account and order identifiers used for every lookup. It is final and
		 * set once, so getKey reads it without extMonitor.
		 */
		private final AcmeCertificateIssuanceKey fixKey;

		// --- int ---------------------------------------------------------------------------------

		private AcmeTable intAcmeTable;

		/**
		 * A new Signal is created for each subscription to the table options. When it is asserted,
		 * the task is scheduled and the next pass re-reads the table.
		 */
		private Signal intAcmeTableUpdatedSignal;

		/**
		 * The int fields are read and written only by runImpl and onReleaseImpl, without a lock.
		 * Null means not yet computed, which forces computation on the next pass.
		 */
		private PbOptional<Iri> intAcmeUrl;

		/**
		 * Comment of the service entry, or an empty string when no entry exists. It feeds the
		 * published state, while the display name reads the entry comment directly.
		 */
		private String intComment;

		/**
		 * Account comment, falling back to an empty string when the account entry is missing. The
		 * order comment below follows the same rule at the order level.
		 */
		private String intAccountComment;

		private String intOrderComment;

		// --- int - AcmeTableService --------------------------------------------------------------

		private Signal intAcmeTableServiceUpdatedSignal;

		/**
		 * Snapshot of the table service's map of live ACME services. It is released with
		 * References.cleanup in onReleaseImpl.
		 */
		private AcmeServiceMap intAcmeServices;

		// --- int - AcmeService -------------------------------------------------------------------

		private PbOptional<AcmeService> intAcmeService;

		/**
		 * Registered on the current service's session-state updates while a service is present,
		 * and reset to null when that service is dropped.
		 */
		private Signal intSessionStateUpdatedSignal;

		/**
		 * Empty when no service matches the key; otherwise it wraps the service's session state.
		 */
		private PbOptional<AcmeSessionState> intSessionState;

		// --- int - AcmeAccountServiceMap ---------------------------------------------------------

		private Signal intAccountsUpdatedSignal;

		/**
		 * Once computed this is never null; with no service present it is an empty map, so the
		 * account lookup yields empty.
		 */
		private AcmeAccountServiceMap intAccountServices;

		// --- int - AcmeAccountService ------------------------------------------------------------

		private PbOptional<AcmeAccountService> intAccountService;

		/**
		 * Registered on the current account's state updates while an account is present, and
		 * cleared when the account is swapped out.
		 */
		private Signal intAccountStateUpdatedSignal;

		/**
		 * Empty without an account service; otherwise it supplies the account-creation and
		 * account-refresh parts of the state.
		 */
		private PbOptional<AcmeAccountServiceState> intAccountState;

		// --- int - AcmeOrderServiceMap -----------------------------------------------------------

		private Signal intOrdersUpdatedSignal;

		/**
		 * Orders of the current account, or an empty map when no account is present.
		 */
		private AcmeOrderServiceMap intOrderServices;

		// --- int - AcmeOrderService --------------------------------------------------------------

		private PbOptional<AcmeOrderService> intOrderService;

		/**
		 * Registered on the current order's state updates while an order is present, and cleared
		 * on a swap.
		 */
		private Signal intOrderStateUpdatedSignal;

		/**
		 * Empty without an order service; otherwise it supplies creation, refresh and lifecycle
		 * for the order part of the state.
		 */
		private PbOptional<AcmeOrderServiceState> intOrderState;

		// --- int - AcmeOrderService authorizations -----------------------------------------------

		private Signal intAuthorizationsUpdatedSignal;

		/**
		 * Authorizations of the current order, looked up by each authorization's getUrl() value
		 * when the map changes.
		 */
		private AcmeAuthorizationServiceMap intAuthorizationServices;

		/**
		 * One signal shared by every authorization's state and challenge updates and by every
		 * challenge's state updates. It is replaced on each rebuild of intAuthorizationStates.
		 */
		private Signal intAuthorizationStatesUpdatedSignal;

		/**
		 * Authorization states with nested challenge states. They are placed into the order part
		 * of the published state.
		 */
		private AcmeCertificateIssuanceAuthorizationStateTable intAuthorizationStates;

		// --- int - AcmeAuthorizationService challenges -------------------------------------------

		private AuthorizationToChallengesMap.Builder intAuthorizationToChallengesMap = AuthorizationToChallengesMap.Builder.newInstance();

		// --- int - AcmeOrderService renew --------------------------------------------------------

		private PbFutureResult<PbVoid, PbException> intOrderServiceRenewResult;

		/**
		 * The renew the task is working on. It is non-null from the pass that takes it from
		 * extRenewResult until the order's renew ends, or until it fails for lack of an order.
		 */
		private SimpleFutureResult<PbVoid, PbException> intRenewResult;

		// --- ext ---------------------------------------------------------------------------------

		private final Object extMonitor = new Object();

		/**
		 * The public getters read the ext fields and runImpl writes them at its end, both under
		 * extMonitor. They stay null until the first run publishes.
		 */
		private PbOptional<CertificateIssuanceDisplayName> extDisplayName;

		/**
		 * Replaced by a new Signal after each assertion, so each Signal instance fires for exactly
		 * one published change.
		 */
		private Signal extDisplayNameSignal = Signal.newInstance();

		private PbOptional<CryX509CertificateChainAndPrivateKey> extValue;

		private Signal extValueUpdatedSignal = Signal.newInstance();

		private PbOptional<AcmeCertificateIssuanceState> extState;

		private Signal extStateUpdatedSignal = Signal.newInstance();

		// --- ext - renew -------------------------------------------------------------------------

		private SimpleFutureResult<PbVoid, PbException> extRenewResult;

		// === private constructors ===============================================================

		private Imp(
				final AcmeTableService acmeTableService,
				final AcmeCertificateIssuanceKey key,
				final TraceAnchorFactory anchorFactory) {
			// The wrapper class is passed to the template together with the trace anchor factory.
			super(
					SORT,
					AcmeCertificateIssuance.class,
					anchorFactory);

			// All three arguments are checked before any reference is retained, so a null argument
			// leaves nothing to release.
			PbArguments.checkNotNull(acmeTableService, "acmeTableService");
			PbArguments.checkNotNull(key, "key");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			// The table service is retained for the object's lifetime and released in
			// onReleaseImpl.
			this.fixAcmeTableService = References.retain(acmeTableService);
			this.fixKey = key;

			// Records the key on isTrs; later runs add and remove the certificateChain,
			// displayName and state properties beside it.
			isTrs.setProperty("key", fixKey);
		}

		// === public methods =====================================================================

		// --- AcmeCertificateIssuance -------------------------------------------------------------

		public AcmeCertificateIssuanceKey getKey() {
			// No extMonitor is needed because fixKey is final.
			checkReleased();

			return fixKey;
		}

		public PbOptional<CertificateIssuanceDisplayName> getDisplayName() {
			synchronized (extMonitor) {
				checkReleased();

				return extDisplayName;
			}
		}

		public void addDisplayNameUpdatedSignalable(
				final Signalable signalable) {
			synchronized (extMonitor) {
				checkReleased();

				extDisplayNameSignal.addSignalable(signalable);
			}
		}

		public void removeDisplayNameUpdatedSignalable(
				final Signalable signalable) {
			synchronized (extMonitor) {
				checkReleased();

				extDisplayNameSignal.removeSignalable(signalable);
			}
		}

		public PbOptional<CryX509CertificateChainAndPrivateKey> getValue() {
			synchronized (extMonitor) {
				checkReleased();

				return extValue;
			}
		}

		public void addValueUpdatedSignalable(
				final Signalable signalable) {
			synchronized (extMonitor) {
				checkReleased();

				extValueUpdatedSignal.addSignalable(signalable);
			}
		}

		public void removeValueUpdatedSignalable(
				final Signalable signalable) {
			synchronized (extMonitor) {
				checkReleased();

				extValueUpdatedSignal.removeSignalable(signalable);
			}
		}

		public PbOptional<AcmeCertificateIssuanceState> getState() {
			synchronized (extMonitor) {
				checkReleased();

				return extState;
			}
		}

		public void addStateUpdatedSignalable(
				final Signalable signalable) {
			synchronized (extMonitor) {
				checkReleased();

				extStateUpdatedSignal.addSignalable(signalable);
			}
		}

		public void removeStateUpdatedSignalable(
				final Signalable signalable) {
			synchronized (extMonitor) {
				checkReleased();

				extStateUpdatedSignal.removeSignalable(signalable);
			}
		}

		// --- AcmeCertificateIssuance - renew -----------------------------------------------------

		public PbFutureResult<PbVoid, PbException> renew() {
			// At most one renew is pending in the ext slot. Repeated calls before the task picks
			// it up share the same future and do not schedule extra runs.
			synchronized (extMonitor) {
				checkReleased();

				// allow only one renew active
				if (extRenewResult != null) {
					return extRenewResult;
				}

				extRenewResult = SimpleFutureResult.newInstance();

				// Scheduling makes the task run runImpl. That pass moves this request into
				// intRenewResult when no other renew is in progress.
				isTask.schedule();

				return extRenewResult;
			}
		}

		// === protected methods ==================================================================

		// --- Task --------------------------------------------------------------------------------

		@Override
		protected void startImpl() {
			// The first pass runs directly on start with every int field still null. Every
			// derivation below therefore runs, and every ext value is published once.
			runImpl();
		}

		@Override
		protected void runImpl() {
			{
				// These flags live for one pass only. Each upstream step sets the flag of the step
				// that depends on it, and each flag starts false.
				boolean updateAcmeTableDependencies = false;

				boolean updateAcmeService = false;
				boolean updateSessionState = false;

				boolean updateAccountServices = false;
				boolean updateAccountService = false;
				boolean updateAccountState = false;

				boolean updateOrders = false;
				boolean updateOrder = false;
				boolean updateOrderState = false;

				boolean updateAuthorizationServices = false;
				boolean updateAuthorizationStates = false;

				boolean updateState = false;

				// Working copies of the published values. They are compared against fresh results
				// and copied back to ext at the end only when their flag is set.
				PbOptional<CryX509CertificateChainAndPrivateKey> currentValue;
				boolean currentValueUpdated = false;

				PbOptional<CertificateIssuanceDisplayName> currentDisplayName;
				boolean currentDisplayNameUpdated = false;

				PbOptional<AcmeCertificateIssuanceState> currentState;
				boolean currentStateUpdated = false;

				// --- ext -----------------------------------------------------------------------

				synchronized (extMonitor) {
					// Taking the snapshot once under the lock lets the rest of the pass run
					// without extMonitor; results go back under the lock at the end.
					currentValue = extValue;
					currentDisplayName = extDisplayName;
					currentState = extState;

					// A renew request moves from the ext slot to the int slot only when no renew
					// is in progress. This leaves extRenewResult free for the next caller, while a
					// second request made during a running renew waits in ext until the current
					// one ends.
					if ((extRenewResult != null) && (intRenewResult == null)) {
						intRenewResult = extRenewResult;
						extRenewResult = null;
					}
				}

				// --- int -----------------------------------------------------------------------

				if ((intAcmeTable == null) || intAcmeTableUpdatedSignal.isAsserted()) {
					// The new Signal is subscribed before the value is read. An options change
					// that lands after the read still asserts a signal and schedules another pass.
					intAcmeTableUpdatedSignal = Signal.newInstance();
					intAcmeTableUpdatedSignal.addSignalable(isTask.asSignalable());

					fixAcmeTableService.optionsProvider().addValueUpdatedSignalable(intAcmeTableUpdatedSignal.asSignalable());
					final AcmeTable newAcmeTable = fixAcmeTableService.optionsProvider().getValue();

					// For example, if the same table comes back, updateAcmeTableDependencies stays
					// false, and the block below runs only if one of its fields is still null.
					if ((intAcmeTable == null) || (!newAcmeTable.equals(intAcmeTable))) {
						intAcmeTable = newAcmeTable;
						updateAcmeTableDependencies = true;
					}
				}

				// The fields derived from the table are recomputed on the first pass, where they
				// are still null, or whenever the table changed. Each one is then compared on its
				// own, so only real changes raise the update flags.
				if ((currentValue == null) ||
						(currentDisplayName == null) ||
						(intAcmeUrl == null) ||
						(intComment == null) ||
						(intAccountComment == null) ||
						(intOrderComment == null) ||
						updateAcmeTableDependencies) {

					{
						// These defaults describe a missing entry: no URL, empty comments, no
						// value and no display name.
						PbOptional<Iri> newAcmeUrl = PbOptional.empty();
						String newComment ="";
						String newAccountComment = "";
						String newOrderComment = "";

						PbOptional<CryX509CertificateChainAndPrivateKey> newValue = PbOptional.empty();
						PbOptional<CertificateIssuanceDisplayName> newDisplayName = PbOptional.empty();

						// On the first pass intAcmeTable was set just above, because the null
						// check there forces a read.
						PbOptional<AcmeTableEntry> entry = intAcmeTable.get(fixKey.getAcmeServiceIdentifier());

						if (entry.isPresent()) {
							// An entry without its own URL takes the URL derived from the entry's
							// defaults.
							newAcmeUrl = entry.get().getAcmeUrl().orDefault(AcmeTableEntry.getAcmeUrlDefault(entry.get().getDefaults()));
							newComment = entry.get().getComment();

							// Accounts are nested inside the service entry and orders inside the
							// account. Each level is looked up with the matching identifier from
							// fixKey.
							PbOptional<AcmeAccountServiceOptions> account = entry.get().getAccounts().get(fixKey.getAccountIdentifier());

							if (account.isPresent()) {
								newAccountComment = account.get().getComment();

								// The section text joins the service comment and the account
								// comment, for example "prod / main".
								String section = entry.get().getComment() + " / " +
										account.get().getComment();

								PbOptional<AcmeOrderServiceOptions> order = account.get().getOrders().get(fixKey.getOrderIdentifier());

								if (order.isPresent()) {
									newOrderComment = order.get().getComment();

									// A value is published only when both the chain and the key
									// are configured. If either is missing, the value is empty
									// even though the order exists.
									if (order.get().getCertificateChain().isPresent() &&
											order.get().getPrivateKey().isPresent()) {

										newValue = PbOptional.of(
												CryX509CertificateChainAndPrivateKey.newInstance(
														order.get().getCertificateChain().get(),
														order.get().getPrivateKey().get()));
									}

									// The display name exists whenever the order entry exists,
									// even when no value is published. Its name is the order
									// comment and its type is fixed.
									newDisplayName = PbOptional.of(
											CertificateIssuanceDisplayName.Builder.newInstance()
											.setType("ACME")
											.setSection(section)
											.setName(order.get().getComment()).build());
								}
							}
						}

						// The URL and the three comments appear only in the published state, so a
						// change to any of them only sets updateState.
						if ((intAcmeUrl == null) || (!newAcmeUrl.equals(intAcmeUrl))) {
							intAcmeUrl = newAcmeUrl;
							updateState = true;
						}

						if ((intComment == null) || (!newComment.equals(intComment))) {
							intComment = newComment;
							updateState = true;
						}

						if ((intAccountComment == null) || (!newAccountComment.equals(intAccountComment))) {
							intAccountComment = newAccountComment;
							updateState = true;
						}

						if ((intOrderComment == null) || (!newOrderComment.equals(intOrderComment))) {
							intOrderComment = newOrderComment;
							updateState = true;
						}

						// On the first pass currentValue is null, so the value is marked for
						// publishing even when empty. From then on getValue stops returning null.
						if ((currentValue == null) || (!newValue.equals(currentValue))) {
							currentValue = newValue;
							currentValueUpdated = true;

							if (currentValue.isPresent()) {
								// The certificateChain trace property follows the published value:
								// it is set when present and removed when empty.
								isTrs.setProperty("certificateChain", (Object) currentValue.get());
							} else {
								isTrs.delProperty("certificateChain");
							}
						}

						if ((currentDisplayName == null) || (!newDisplayName.equals(currentDisplayName))) {
							currentDisplayName = newDisplayName;
							currentDisplayNameUpdated = true;

							if (currentDisplayName.isPresent()) {
								isTrs.setProperty("displayName", currentDisplayName);
							} else {
								isTrs.delProperty("displayName");
							}
						}
					}
				}
				// Same pattern as the table options: subscribe a fresh signal, then read the
				// service map. Only a map unequal to the held one triggers the service lookup.
				if ((intAcmeServices == null) || intAcmeTableServiceUpdatedSignal.isAsserted()) {
					intAcmeTableServiceUpdatedSignal = Signal.newInstance();
					intAcmeTableServiceUpdatedSignal.addSignalable(isTask.asSignalable());

					fixAcmeTableService.addMapUpdatedSignalable(intAcmeTableServiceUpdatedSignal.asSignalable());
					final AcmeServiceMap newAcmeServices = fixAcmeTableService.getMap();

					try {
						if ((intAcmeServices == null) || (!newAcmeServices.equals(intAcmeServices))) {
							// initOrCopy replaces the held reference, and the fetched map is
							// always released afterwards, so only one reference stays held.
							intAcmeServices = References.initOrCopy(intAcmeServices, newAcmeServices);
							updateAcmeService = true;
						}
					} finally {
						References.cleanup(newAcmeServices);
					}
				}
				if ((intAcmeService == null) ||
						updateAcmeService) {

					// The lookup by service identifier yields empty when the map has no such
					// service. The local result is released in finally whether or not it is kept.
					final PbOptional<AcmeService> newAcmeService =
							intAcmeServices.get(fixKey.getAcmeServiceIdentifier());

					try {
						if ((intAcmeService == null) ||
								(!newAcmeService.equals(intAcmeService))) {

							// Listeners on the old service are detached before the reference is
							// swapped, so the old service no longer schedules this task. The
							// asserts state that both signals exist whenever a service is present.
							if ((intAcmeService != null) && intAcmeService.isPresent()) {
								{
									PbAsserts.assertNotNull(intSessionStateUpdatedSignal, "intSessionStateUpdatedSignal");
									PbAsserts.assertNotNull(intAccountsUpdatedSignal, "intAccountsUpdatedSignal");

									intAcmeService.get().removeSessionStateUpdatedSignalable(intSessionStateUpdatedSignal.asSignalable());
									intAcmeService.get().removeAccountsUpdatedSignalable(intAccountsUpdatedSignal.asSignalable());

									intSessionStateUpdatedSignal = null;
									intAccountsUpdatedSignal = null;
								}
							}

							// A changed service forces the session state and the account map to be
							// re-read from the new service.
							intAcmeService = References.initOrCopy(intAcmeService, newAcmeService);

							updateSessionState = true;
							updateAccountServices = true;
						}
					} finally {
						References.cleanup(newAcmeService);
					}
				}
				// The chain below runs in order: service, session, accounts, account, account
				// state, orders, order, order state, authorizations, authorization states. Each
				// step reads fields that the steps before it set, and a change upstream forces the
				// steps downstream to run.
				if ((intSessionState == null) ||
						updateSessionState ||
						((intSessionStateUpdatedSignal != null) &&
								intSessionStateUpdatedSignal.isAsserted())) {

					// Without a service the session state becomes empty, and at the end of the
					// pass that empties the whole published state.
					PbOptional<AcmeSessionState> newSessionState = PbOptional.empty();

					if (intAcmeService.isPresent()) {
						intSessionStateUpdatedSignal = Signal.newInstance();
						intSessionStateUpdatedSignal.addSignalable(isTask.asSignalable());

						intAcmeService.get().addSessionStateUpdatedSignalable(intSessionStateUpdatedSignal.asSignalable());
						newSessionState = PbOptional.of(intAcmeService.get().getSessionState());
					}

					if ((intSessionState == null) || (!newSessionState.equals(intSessionState))) {
						intSessionState = newSessionState;
						updateState = true;
					}
				}
				if ((intAccountServices == null) ||
						updateAccountServices ||
						((intAccountsUpdatedSignal != null) &&
								intAccountsUpdatedSignal.isAsserted())) {

					final AcmeAccountServiceMap newAccountServices;

					// The accounts signal is subscribed before getAccounts, so a change after the
					// read still schedules the task.
					if (intAcmeService.isPresent()) {
						intAccountsUpdatedSignal = Signal.newInstance();
						intAccountsUpdatedSignal.addSignalable(isTask.asSignalable());

						intAcmeService.get().addAccountsUpdatedSignalable(intAccountsUpdatedSignal.asSignalable());
						newAccountServices = intAcmeService.get().getAccounts();
					} else {
						// An absent parent gives an empty map instead of null. Later lookups then
						// yield empty Optionals, and the state collapses to the parts that are
						// present.
						newAccountServices = AcmeAccountServiceMap.newEmptyInstance();
					}

					try {
						if ((intAccountServices == null) ||
								(!newAccountServices.equals(intAccountServices))) {
							intAccountServices = References.initOrCopy(intAccountServices, newAccountServices);
							updateAccountService = true;
						}
					} finally {
						References.cleanup(newAccountServices);
					}
				}
				// The account service is looked up by the account identifier and uses the same
				// detach, swap and flag steps as the service above.
				if ((intAccountService == null) ||
						updateAccountService) {

					final PbOptional<AcmeAccountService> newAccountService =
							intAccountServices.get(fixKey.getAccountIdentifier());

					try {
						if ((intAccountService == null) ||
								(!newAccountService.equals(intAccountService))) {

							if ((intAccountService != null) && intAccountService.isPresent()) {
								{
									PbAsserts.assertNotNull(intAccountStateUpdatedSignal, "intAccountStateUpdatedSignal");
									PbAsserts.assertNotNull(intOrdersUpdatedSignal, "intOrdersUpdatedSignal");

									intAccountService.get().removeStateUpdatedSignalable(intAccountStateUpdatedSignal.asSignalable());
									intAccountService.get().removeOrdersUpdatedSignalable(intOrdersUpdatedSignal.asSignalable());

									intAccountStateUpdatedSignal = null;
									intOrdersUpdatedSignal = null;
								}
							}

							// A changed account forces the account state and the order map to be
							// re-read.
							intAccountService = References.initOrCopy(intAccountService, newAccountService);

							updateAccountState = true;
							updateOrders = true;
						}
					} finally {
						References.cleanup(newAccountService);
					}
				}
				// Runs on the first pass, after an account swap, or when the account-state signal
				// has fired.
				if ((intAccountState == null) ||
						updateAccountState ||
						((intAccountStateUpdatedSignal != null) &&
								intAccountStateUpdatedSignal.isAsserted())) {

					PbOptional<AcmeAccountServiceState> newAccountState = PbOptional.empty();

					if (intAccountService.isPresent()) {
						intAccountStateUpdatedSignal = Signal.newInstance();
						intAccountStateUpdatedSignal.addSignalable(isTask.asSignalable());

						intAccountService.get().addStateUpdatedSignalable(intAccountStateUpdatedSignal.asSignalable());
						newAccountState = PbOptional.of(intAccountService.get().getState());
					}

					if ((intAccountState == null) || (!newAccountState.equals(intAccountState))) {
						intAccountState = newAccountState;
						updateState = true;
					}
				}
				// Runs on the first pass, after an account swap, or when the account's orders
				// signal has fired.
				if ((intOrderServices == null) ||
						updateOrders ||
						((intOrdersUpdatedSignal != null) &&
								intOrdersUpdatedSignal.isAsserted())) {

					final AcmeOrderServiceMap newOrderServices;

					if (intAccountService.isPresent()) {
						intOrdersUpdatedSignal = Signal.newInstance();
						intOrdersUpdatedSignal.addSignalable(isTask.asSignalable());

						intAccountService.get().addOrdersUpdatedSignalable(intOrdersUpdatedSignal.asSignalable());
						newOrderServices = intAccountService.get().getOrders();
					} else {
						// With no account the order map is empty, so the order lookup below yields
						// empty.
						newOrderServices = AcmeOrderServiceMap.newEmptyInstance();
					}

					try {
						if ((intOrderServices == null) ||
								(!newOrderServices.equals(intOrderServices))) {
							intOrderServices = References.initOrCopy(intOrderServices, newOrderServices);
							updateOrder = true;
						}
					} finally {
						References.cleanup(newOrderServices);
					}
				}
				// The order service is looked up by the order identifier; this is also the service
				// a pending renew is sent to.
				if ((intOrderService == null) ||
						updateOrder) {

					final PbOptional<AcmeOrderService> newOrderService =
							intOrderServices.get(fixKey.getOrderIdentifier());

					try {
						if ((intOrderService == null) ||
								(!newOrderService.equals(intOrderService))) {

							if ((intOrderService != null) && intOrderService.isPresent()) {
								{
									PbAsserts.assertNotNull(intOrderStateUpdatedSignal, "intOrderStateUpdatedSignal");
									PbAsserts.assertNotNull(intAuthorizationsUpdatedSignal, "intAuthorizationsUpdatedSignal");

									intOrderService.get().removeStateUpdatedSignalable(intOrderStateUpdatedSignal.asSignalable());
									intOrderService.get().removeAuthorizationsUpdatedSignalable(intAuthorizationsUpdatedSignal.asSignalable());

									intOrderStateUpdatedSignal = null;
									intAuthorizationsUpdatedSignal = null;
								}
							}

							// A changed order forces the order state and the authorization map to
							// be re-read. A renew that has not started yet goes to the new order.
							intOrderService = References.initOrCopy(intOrderService, newOrderService);

							updateOrderState = true;
							updateAuthorizationServices = true;
						}
					} finally {
						References.cleanup(newOrderService);
					}
				}
				// Runs on the first pass, after an order swap, or when the order-state signal has
				// fired.
				if ((intOrderState == null) ||
						updateOrderState ||
						((intOrderStateUpdatedSignal != null) &&
								intOrderStateUpdatedSignal.isAsserted())) {

					PbOptional<AcmeOrderServiceState> newOrderState = PbOptional.empty();

					if (intOrderService.isPresent()) {
						intOrderStateUpdatedSignal = Signal.newInstance();
						intOrderStateUpdatedSignal.addSignalable(isTask.asSignalable());

						intOrderService.get().addStateUpdatedSignalable(intOrderStateUpdatedSignal.asSignalable());
						newOrderState = PbOptional.of(intOrderService.get().getState());
					}

					if ((intOrderState == null) || (!newOrderState.equals(intOrderState))) {
						intOrderState = newOrderState;
						updateState = true;
					}
				}
				// Runs on the first pass, after an order swap, or when the order's authorizations
				// signal has fired.
				if ((intAuthorizationServices == null) ||
						updateAuthorizationServices ||
						((intAuthorizationsUpdatedSignal != null) &&
								intAuthorizationsUpdatedSignal.isAsserted())) {

					final AcmeAuthorizationServiceMap newAuthorizationServices;

					if (intOrderService.isPresent()) {
						intAuthorizationsUpdatedSignal = Signal.newInstance();
						intAuthorizationsUpdatedSignal.addSignalable(isTask.asSignalable());

						intOrderService.get().addAuthorizationsUpdatedSignalable(intAuthorizationsUpdatedSignal.asSignalable());
						newAuthorizationServices = intOrderService.get().getAuthorizations();
					} else {
						newAuthorizationServices = AcmeAuthorizationServiceMap.newEmptyInstance();
					}

					try {
						if ((intAuthorizationServices == null) ||
								(!newAuthorizationServices.equals(intAuthorizationServices))) {

							// Before the authorization map is replaced, listeners are detached
							// only from authorizations that are gone or no longer equal. Their
							// cached challenge maps are also dropped, so the loop below does not
							// compare against stale challenges.
							if (intAuthorizationServices != null) {
								{
									// The first pass skips this block because
									// intAuthorizationServices is still null. By the next change,
									// the rebuild below has created the shared signal.
									PbAsserts.assertNotNull(intAuthorizationStatesUpdatedSignal, "intAuthorizationStatesUpdatedSignal");

									// Example: the old map holds A and B, the new map holds A and
									// C, and A is equal in both. Only B is detached and loses its
									// cached challenges; A keeps its registrations.
									for (final AcmeAuthorizationService authorizationService : intAuthorizationServices.values()) {
										final PbOptional<AcmeAuthorizationService> newAuthorizationService =
												newAuthorizationServices.get(authorizationService.getUrl());

										try {
											if (
													(!newAuthorizationService.isPresent()) ||
													(!newAuthorizationService.get().equals(authorizationService))) {

												authorizationService.removeStateUpdatedSignalable(intAuthorizationStatesUpdatedSignal.asSignalable());
												authorizationService.removeChallengesUpdatedSignalable(intAuthorizationStatesUpdatedSignal.asSignalable());

												// removeAndGet takes the authorization's cached
												// challenge map out of the builder. The returned
												// reference is released in finally once its
												// challenges are detached.
												final PbOptional<AcmeChallengeServiceMap> challengeServices = intAuthorizationToChallengesMap.removeAndGet(authorizationService.getUrl());

												try {
													if (challengeServices.isPresent()) {
														for (final AcmeChallengeService challengeService : challengeServices.get().values()) {
															challengeService.removeStateUpdatedSignalable(intAuthorizationStatesUpdatedSignal.asSignalable());
														}
													}
												} finally {
													References.cleanup(challengeServices);
												}
											}
										} finally {
											References.cleanup(newAuthorizationService);
										}
									}
								}
							}

							// updateAuthorizationStates forces the rebuild below, which registers
							// on every authorization in the new map.
							intAuthorizationServices = References.initOrCopy(intAuthorizationServices, newAuthorizationServices);
							updateAuthorizationStates = true;
						}
					} finally {
						References.cleanup(newAuthorizationServices);
					}
				}
				// intAuthorizationStatesUpdatedSignal is dereferenced without a null check here.
				// This is only sound because the first pass has intAuthorizationStates null, and
				// that short-circuits before the signal is touched.
				if ((intAuthorizationStates == null) ||
						updateAuthorizationStates ||
						intAuthorizationStatesUpdatedSignal.isAsserted()) {

					// The previous signal is kept because challenge services that vanished or
					// changed are still registered on it and must be detached from that signal,
					// not from the new one.
					final Signal oldAuthorizationStatesUpdatedSignal = intAuthorizationStatesUpdatedSignal;
					{
						// The new signal is created before any registration, so every
						// authorization and challenge in this rebuild attaches to it.
						intAuthorizationStatesUpdatedSignal = Signal.newInstance();
						intAuthorizationStatesUpdatedSignal.addSignalable(isTask.asSignalable());

						final AcmeCertificateIssuanceAuthorizationStateTable.Builder newAuthorizationStatesBuilder =
								AcmeCertificateIssuanceAuthorizationStateTable.Builder.newInstance();

						// Every authorization is registered on the new signal, including ones
						// unchanged since the previous rebuild.
						for (final AcmeAuthorizationService authorizationService : intAuthorizationServices.values()) {
							authorizationService.addStateUpdatedSignalable(intAuthorizationStatesUpdatedSignal.asSignalable());
							authorizationService.addChallengesUpdatedSignalable(intAuthorizationStatesUpdatedSignal.asSignalable());

							final AcmeAuthorizationServiceState authorizationState =
									authorizationService.getState();
							final AcmeChallengeServiceMap newChallengeServices =
									authorizationService.getChallenges();

							try {
								{
									// The cached challenge map from the previous rebuild is
									// compared with the fresh one. Challenges missing or unequal
									// in the fresh map are detached from the old signal.
									final PbOptional<AcmeChallengeServiceMap> challengeServices = intAuthorizationToChallengesMap.get(authorizationService.getUrl());
									try {
										if (challengeServices.isPresent()) {
											// A cached map exists only if an earlier rebuild ran,
											// and that rebuild created the signal now held as the
											// old one.
											PbAsserts.assertNotNull(oldAuthorizationStatesUpdatedSignal, "oldAuthorizationStatesUpdatedSignal");

											for (final AcmeChallengeService challengeService : challengeServices.get().values()) {
												final PbOptional<AcmeChallengeService> newChallengeService = newChallengeServices.get(challengeService.getUrl());
												try {
													if (
															(!newChallengeService.isPresent()) ||
															(!newChallengeService.get().equals(challengeService))) {

														challengeService.removeStateUpdatedSignalable(oldAuthorizationStatesUpdatedSignal.asSignalable());
													}
												} finally {
													References.cleanup(newChallengeService);
												}
											}
										}
									} finally {
										References.cleanup(challengeServices);
									}
								}

								// The new challenge map replaces the cached one for this
								// authorization. The next pass will diff against it.
								intAuthorizationToChallengesMap.put(authorizationService.getUrl(), newChallengeServices);

								// Challenge states for this authorization. Each challenge
								// contributes its URL, its refresh information and its lifecycle.
								final AcmeCertificateIssuanceChallengeStateTable.Builder challengeStates =
										AcmeCertificateIssuanceChallengeStateTable.Builder.newInstance();

								for (final AcmeChallengeService newChallengeService : newChallengeServices.values()) {
									newChallengeService.addStateUpdatedSignalable(intAuthorizationStatesUpdatedSignal.asSignalable());

									final AcmeChallengeServiceState challengeState =
											newChallengeService.getState();

									challengeStates.add(AcmeCertificateIssuanceChallengeState.Builder.newInstance(
											newChallengeService.getUrl(),
											challengeState.getChallengeRefresh(),
											challengeState.getLifecycle()).build());
								}

								// Each authorization contributes its URL, refresh information,
								// lifecycle and its challenge table, in the order of the
								// authorization map's values.
								newAuthorizationStatesBuilder.add(
										AcmeCertificateIssuanceAuthorizationState.Builder.newInstance(
												authorizationService.getUrl(),
												authorizationState.getAuthorizationRefresh(),
												authorizationState.getLifecycle())
										.setChallenges(challengeStates.build())
										.build());
							} finally {
								References.cleanup(newChallengeServices);
							}
						}

						final AcmeCertificateIssuanceAuthorizationStateTable newAuthorizationStates =
								newAuthorizationStatesBuilder.build();

						// Only an unequal table sets updateState. A rebuild that yields an equal
						// table still leaves the new subscriptions in place.
						if ((intAuthorizationStates == null) || (!newAuthorizationStates.equals(intAuthorizationStates))) {
							intAuthorizationStates = newAuthorizationStates;
							updateState = true;
						}
					}
				}
				// The nested state is built only as deep as the chain is present. With no session
				// there is no state at all, with no account the state has no account part, and
				// with no order the account has no order part.
				if ((currentState == null) ||
						updateState) {

					// Example: with session and account present but no order, the state holds the
					// session, URL and comment, plus an account part without an order.
					PbOptional<AcmeCertificateIssuanceState> state = PbOptional.empty();

					if (intSessionState.isPresent()) {
						final AcmeCertificateIssuanceState.Builder stateBuilder =
								AcmeCertificateIssuanceState.Builder.newInstance(intSessionState.get())
										.setAcmeUrl(intAcmeUrl)
										.setComment(intComment);

						if (intAccountState.isPresent()) {
							final AcmeCertificateIssuanceAccountState.Builder accountState =
									AcmeCertificateIssuanceAccountState.Builder.newInstance(
											intAccountState.get().getAccountCreation(),
											intAccountState.get().getAccountRefresh())
									.setComment(intAccountComment);

							// The order part takes the order identifier from fixKey and attaches
							// the whole authorization table.
							if (intOrderState.isPresent()) {
								final AcmeCertificateIssuanceOrderState.Builder orderState =
										AcmeCertificateIssuanceOrderState.Builder.newInstance(
												fixKey.getOrderIdentifier(),
												intOrderState.get().getOrderCreation(),
												intOrderState.get().getOrderRefresh(),
												intOrderState.get().getLifecycle())
										.setComment(intOrderComment)
										.setAuthorizations(intAuthorizationStates);

								accountState.setOrder(orderState.build());
							}

							stateBuilder.setAccount(accountState.build());
						}

						state = PbOptional.of(stateBuilder.build());
					}

					// The first pass always sets currentStateUpdated, because currentState starts
					// null there.
					if ((currentState == null) || (!state.equals(currentState))) {
						currentState = state;
						currentStateUpdated = true;

						isTrs.setProperty("state", currentState);
					}
				}
				// A renew only starts once the state above is refreshed, so it uses the order
				// service that matches the current table entry. Without an order service, the
				// caller's future fails at once with "Order unavailable." and the slot is freed
				// for the next renew().
				if (intRenewResult != null) {
					// Example: renew() stores future F in ext and schedules the task, and this
					// pass has moved F into intRenewResult. Here the order's renew starts with
					// future G, and when G ends it schedules a later pass that copies G's outcome
					// into F.
					if (intOrderServiceRenewResult == null) {
						if (!intOrderService.isPresent()) {
							intRenewResult.setException(PbException.newInstance("Order unavailable."));
							intRenewResult = null;
						} else {
							// The order's renew future is kept so later passes can check isEnd
							// without starting a second renew.
							intOrderServiceRenewResult = intOrderService.get().renew();
							intOrderServiceRenewResult.addEndSignalable(isTask.asSignalable());
						}
					}

					// Completion can arrive in a later pass, because the end signalable on the
					// order's future schedules this task again. The outcome is forwarded and both
					// fields are cleared in finally, so one failing set() cannot leave a renew
					// stuck.
					if ((intOrderServiceRenewResult != null) && intOrderServiceRenewResult.isEnd()) {
						try {
							// set forwards the ended order future's result or exception into the
							// caller's future.
							intRenewResult.set(intOrderServiceRenewResult);
						} finally {
							intOrderServiceRenewResult = null;
							intRenewResult = null;

							// A renew that arrived while this one ran waits in extRenewResult.
							// Scheduling lets the next pass move it into the int slot and start
							// it.
							synchronized (extMonitor) {
								if (extRenewResult != null) {
									isTask.schedule();
								}
							}
						}
					}
				}

				// --- ext -----------------------------------------------------------------------

				synchronized (extMonitor) {
					// Signalables added before this point belong to the signal being asserted.
					// Ones added afterwards join the fresh signal and wait for the next change.
					if (currentValueUpdated) {
						extValue = currentValue;
						extValueUpdatedSignal.setAsserted();
						extValueUpdatedSignal = Signal.newInstance();
					}

					if (currentDisplayNameUpdated) {
						extDisplayName = currentDisplayName;
						extDisplayNameSignal.setAsserted();
						extDisplayNameSignal = Signal.newInstance();
					}

					if (currentStateUpdated) {
						extState = currentState;
						extStateUpdatedSignal.setAsserted();
						extStateUpdatedSignal = Signal.newInstance();
					}
				}
			}
		}

		// --- Task --------------------------------------------------------------------------------

		@Override
		protected void onReleaseImpl() {
			{
				// All listeners registered in runImpl are removed before the references are
				// released. Pending renew futures fail with HaltException so that callers are
				// never left waiting.
				fixAcmeTableService.removeMapUpdatedSignalable(intAcmeTableServiceUpdatedSignal.asSignalable());
				// Each present parent still holds the signal registered during the last run, so
				// the removes use the current signal fields.
				if (intAcmeService.isPresent()) {
					intAcmeService.get().removeSessionStateUpdatedSignalable(intSessionStateUpdatedSignal.asSignalable());
					intAcmeService.get().removeAccountsUpdatedSignalable(intAccountsUpdatedSignal.asSignalable());
				}
				if (intAccountService.isPresent()) {
					intAccountService.get().removeStateUpdatedSignalable(intAccountStateUpdatedSignal.asSignalable());
					intAccountService.get().removeOrdersUpdatedSignalable(intOrdersUpdatedSignal.asSignalable());
				}
				if (intOrderService.isPresent()) {
					intOrderService.get().removeStateUpdatedSignalable(intOrderStateUpdatedSignal.asSignalable());
					intOrderService.get().removeAuthorizationsUpdatedSignalable(intAuthorizationsUpdatedSignal.asSignalable());
				}
				// Authorizations and cached challenges were registered on the signal current at
				// the last rebuild, so both loops detach from intAuthorizationStatesUpdatedSignal.
				for (final AcmeAuthorizationService authorizationService : intAuthorizationServices.values()) {
					authorizationService.removeStateUpdatedSignalable(intAuthorizationStatesUpdatedSignal.asSignalable());
					authorizationService.removeChallengesUpdatedSignalable(intAuthorizationStatesUpdatedSignal.asSignalable());
				}
				for (final AcmeChallengeServiceMap challengeServices : intAuthorizationToChallengesMap.values()) {
					for (final AcmeChallengeService challengeService : challengeServices.values()) {
						challengeService.removeStateUpdatedSignalable(intAuthorizationStatesUpdatedSignal.asSignalable());
					}
				}
				// Removing the end signalable stops the order's renew from scheduling this
				// released task. The caller's future is failed just below.
				if (intOrderServiceRenewResult != null) {
					intOrderServiceRenewResult.removeEndSignalable(isTask.asSignalable());
				}
				if (intRenewResult != null) {
					intRenewResult.setException(PbHaltException.newInstance());
				}
				synchronized (extMonitor) {
					if (extRenewResult != null) {
						extRenewResult.setException(PbHaltException.newInstance());
					}
				}
			}
			{
				// Releases the reference retained in the constructor.
				References.cleanup(fixAcmeTableService);
			}
			{
				// The held maps, services and the challenges builder are released last, after all
				// listeners have been removed.
				References.cleanup(intAcmeServices);
				References.cleanup(intAcmeService);
				References.cleanup(intAccountServices);
				References.cleanup(intAccountService);
				References.cleanup(intOrderServices);
				References.cleanup(intOrderService);
				References.cleanup(intAuthorizationServices);
				References.cleanup(intAuthorizationToChallengesMap);
			}
		}

		// === private static classes =============================================================

		private static final class AuthorizationToChallengesMap
			extends PbRcBaseObjectMap<
				Iri,
				AcmeChallengeServiceMap,
				AuthorizationToChallengesMap.Builder,
				AuthorizationToChallengesMap> {

			/**
			 * Maps an authorization URL to that authorization's challenge map. Imp uses it only
			 * through its Builder, as a mutable cache kept across passes.
			 */
			public static final ReferenceCountedObjectSort SORT =
					ReferenceCountedObjectSort.newInstance(
							AcmeModule.INSTANCE,
							AuthorizationToChallengesMap.class);

			/**
			 * ImmutableMap.of() supplies an empty immutable map.
			 */
			public static AuthorizationToChallengesMap newEmptyInstance() {
				return new AuthorizationToChallengesMap(ImmutableMap.of());
			}

			private AuthorizationToChallengesMap(
					final ImmutableMap<Iri, AcmeChallengeServiceMap> map) {
				super(SORT, map);
			}

			/**
			 * The generic map base class calls these hooks to create instances of this concrete
			 * type.
			 */
			@Override
			protected AuthorizationToChallengesMap copyOfImpl(
					final ImmutableMap<Iri, AcmeChallengeServiceMap> map) {
				return new AuthorizationToChallengesMap(map);
			}

			@Override
			protected AuthorizationToChallengesMap.Builder copyToBuilderImpl(
					final ImmutableMap<Iri, AcmeChallengeServiceMap> map) {
				return new AuthorizationToChallengesMap.Builder(map);
			}

			public static final class Builder
				extends PbRcBaseObjectMap.Builder<
					Iri,
					AcmeChallengeServiceMap,
					AuthorizationToChallengesMap,
					AuthorizationToChallengesMap.Builder> {

				public static final ReferenceCountedObjectSort SORT =
						ReferenceCountedObjectSort.newInstance(
								AcmeModule.INSTANCE,
								AuthorizationToChallengesMap.Builder.class);

				/**
				 * Starts empty. Imp holds one builder for its whole lifetime and changes it with
				 * put, get and removeAndGet.
				 */
				public static AuthorizationToChallengesMap.Builder newInstance() {
					return new AuthorizationToChallengesMap.Builder();
				}

				private Builder() {
					super(SORT);
				}

				private Builder(
						final Map<Iri, AcmeChallengeServiceMap> map) {
					super(SORT, map);
				}

				private Builder(
						final AuthorizationToChallengesMap source) {
					super(SORT, source);
				}

				@Override
				protected AuthorizationToChallengesMap.Builder copyOfImpl(
						final Map<Iri, AcmeChallengeServiceMap> map) {
					return new AuthorizationToChallengesMap.Builder(map);
				}

				@Override
				protected AuthorizationToChallengesMap copyToMapImpl(
						final HashMap<Iri, AcmeChallengeServiceMap> map) {
					// ImmutableMap.copyOf snapshots the builder's HashMap and throws on null keys
					// or values.
					return new AuthorizationToChallengesMap(ImmutableMap.copyOf(map));
				}
			}
		}
	}
}
