/*
 * Keeps an editable working copy of the configuration held by an AnynodeConfigService and mirrors
 * the service's own copy as the low-level config. A scheduled task runs a state machine: it waits
 * for the config service to finish starting, then stays active until halt. On each active pass it
 * tracks low-level exclusive access to the config service and drives pending commits. It then
 * pulls the service's config and folds it into the working copy. Clients must hold exclusive
 * access through this class's own controller to edit, commit, revert or clean. Every change
 * advances a revision and asserts update signals, and successful commits are announced to the
 * registered commit event queues.
 */
package de.galberex.anfe.anynode_session;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigState;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_config.AnynodeGeneralOptions;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony.TelephonyTagDefinitions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.base.RevisionMismatchException;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbStore;
import de.galberex.base.UnavailableException;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectConcurrentQueue;
import de.galberex.base.refcount.ReferenceCountedObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.originator.Originator;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo_system.ExclusiveAccessController;
import de.galberex.xzwo_system.ExclusiveAccessOwner;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.NoExclusiveAccessException;
import de.galberex.xzwo_system.XzwoSystemIdentifierMismatchException;
import de.galberex.xzwo_system.XzwoSystemIncompatibleException;

import java.util.ArrayList;

/**
 * Public, reference-counted facade; each public method locks the wrapper's monitor, rejects use
 * after release, and forwards to the private Imp, which holds all state behind its own monitor.
 */
public final class AnynodeConfigWorkingCopyService extends
		AsyncHaltTaskTemplate {
	/**
	 * Builds the Imp first and passes it to the reference-counted base.
	 */
	public static AnynodeConfigWorkingCopyService newInstance(
			final AnynodeConfigService configService,
			final TraceAnchorFactory anchorFactory) {

		final AnynodeConfigWorkingCopyService.Imp imp = new AnynodeConfigWorkingCopyService.Imp(
				configService, anchorFactory);
		try {
			return new AnynodeConfigWorkingCopyService(imp);
		} finally {
			// Drops the factory's own reference to imp even when the wrapper constructor throws.
			References.cleanup(imp);
		}
	}

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
			.newInstance(AnynodefeModule.INSTANCE,
					AnynodeConfigWorkingCopyService.class);

	// internal

	private AnynodeConfigWorkingCopyService(
			final AnynodeConfigWorkingCopyService.Imp imp) {
		super(SORT, imp);
	}

	// start completed

	public boolean isStartupCompleted() {
		// The same lock, check and delegate sequence is repeated by every facade method below.
		synchronized (isMonitor) {
			checkReleased();
			return imp().isStartupCompleted();
		}
	}

	public void addStartupCompletedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addStartupCompletedSignalable(signalable);
		}
	}

	public void removeStartupCompletedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeStartupCompletedSignalable(signalable);
		}
	}

	// access control

	public boolean isExclusiveAccessOwner(final ExclusiveAccessToken token) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().isExclusiveAccessOwner(token);
		}
	}

	public void addExclusiveAccessOwnerUpdatedSignalable(
			final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addExclusiveAccessOwnerUpdatedSignalable(signalable);
		}
	}

	public void removeExclusiveAccessOwnerUpdatedSignalable(
			final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeExclusiveAccessOwnerUpdatedSignalable(signalable);
		}
	}

	/**
	 * Returns at once with a future from the controller; the acquire can fail while the task is
	 * not in its active state, because the controller is marked low-level unavailable then.
	 */
	public PbFutureResult<PbOptional<Void>, PbException> acquireExclusiveAccess(
			final ExclusiveAccessToken token, final boolean enforce,
			final ExclusiveAccessPriority priority) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().acquireExclusiveAccess(token, enforce, priority);
		}
	}

	public void releaseExclusiveAccess(final ExclusiveAccessToken token) {
		// Rejects a null token before taking the monitor, so the check never waits on the lock.
		PbArguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			imp().releaseExclusiveAccess(token);
		}
	}
	
	// config

	public Pair<PbOptional<AnynodeConfigSystemData>, Revision> getConfig() {
		// The returned pair shows the working copy, empty while unavailable, together with the
		// revision that callers pass back as lastRevision.
		synchronized (isMonitor) {
			checkReleased();
			return imp().getConfig();
		}
	}

	/**
	 * An empty lastRevision skips the revision check; a present one must match the current
	 * revision exactly.
	 */
	public AnynodeConfigSystemData setConfig(final ExclusiveAccessToken token,
			final PbOptional<PbIdentifier> systemIdentifier,
			final ConfigStatusConfiguration config,
			final Overwrite<CommitProtection> commitProtection,
			final PbOptional<Revision> lastRevision)
			throws PbException {

		synchronized (isMonitor) {
			checkReleased();
			return imp().setConfig(token, systemIdentifier, config,
					commitProtection, lastRevision);
		}
	}

	/**
	 * Unlike setConfig, lastRevision is mandatory here, so a delta is only applied on top of the
	 * exact revision it was computed from.
	 */
	public AnynodeConfigSystemData setDeltaConfig(
			final ExclusiveAccessToken token,
			final PbOptional<PbIdentifier> systemIdentifier,
			final ConfigStatusObjectTable modifiedObjects,
			final CsObjectRecordNameSet deletedObjects,
			final PbOptional<TelephonyTagDefinitions> telephonyTagDefinitions,
			final Overwrite<CommitProtection> commitProtection,
			final Revision lastRevision) throws PbException {

		synchronized (isMonitor) {
			checkReleased();
			return imp().setDeltaConfig(token, systemIdentifier,
					modifiedObjects, deletedObjects, telephonyTagDefinitions,
					commitProtection, lastRevision);
		}
	}

	public void addConfigUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addConfigUpdatedSignalable(signalable);
		}
	}

	public void removeConfigUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeConfigUpdatedSignalable(signalable);
		}
	}

	// state

	public AnynodeConfigState getState() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getState();
		}
	}

	public void addStateUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addStateUpdatedSignalable(signalable);
		}
	}

	public void removeStateUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeStateUpdatedSignalable(signalable);
		}
	}

	// compatibility

	public PbOptional<Boolean> isCompatible() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().isCompatible();
		}
	}

	public void checkCompatibility() throws XzwoSystemIncompatibleException {
		synchronized (isMonitor) {
			checkReleased();
			imp().checkCompatibility();
		}
	}

	// operations

	public PbFutureResult<AnynodeConfigSystemData, PbException> commit(
			final ExclusiveAccessToken token, final Originator originator,
			final PbOptional<Revision> lastRevision) {

		// Failures are delivered through the returned future instead of being thrown.
		synchronized (isMonitor) {
			checkReleased();
			return imp().commit(token, originator, lastRevision);
		}
	}

	public AnynodeConfigSystemData revert(final ExclusiveAccessToken token,
			final PbOptional<Revision> lastRevision) throws PbException {

		synchronized (isMonitor) {
			checkReleased();
			return imp().revert(token, lastRevision);
		}
	}

	public AnynodeConfigSystemData clean(final ExclusiveAccessToken token,
			final PbOptional<PbIdentifier> systemIdentifier,
			final PbOptional<Revision> lastRevision) throws PbException {

		synchronized (isMonitor) {
			checkReleased();
			return imp().clean(token, systemIdentifier, lastRevision);
		}
	}

	// commit event queues

	public void addCommitEventQueue(final CommitEventQueue commitEventQueue) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addCommitEventQueue(commitEventQueue);
		}
	}

	public void removeCommitEventQueue(final CommitEventQueue commitEventQueue) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeCommitEventQueue(commitEventQueue);
		}
	}

	private Imp imp() {
		return (Imp) imp;
	}

	/**
	 * Immutable event that holds a retained reference to the Originator of one successful commit.
	 */
	public static final class CommitEvent extends BaseReferenceCountedObject {
		public static CommitEvent newInstance(final Originator originator) {
			return new CommitEvent(originator);
		}

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
				.newInstance(AnynodefeModule.INSTANCE, CommitEvent.class);

		// internal

		private CommitEvent(final Originator originator) {
			super(SORT);
			PbArguments.checkNotNull(originator, "originator");
			// The retain taken here is balanced by the cleanup in onRelease.
			fixOriginator = References.retain(originator);
		}

		// originator

		public Originator originator() {
			// Returns the held reference without retaining it, so the result is only valid while
			// this event is alive.
			synchronized (isMonitor) {
				checkReleased();
				return fixOriginator;
			}
		}

		public Originator getOriginator() {
			synchronized (isMonitor) {
				// Hands out an extra retained reference that the caller must clean up.
				checkReleased();
				return References.retain(fixOriginator);
			}
		}

		// release

		protected void onRelease() {
			References.cleanup(fixOriginator);
		}

		// internals

		private final Originator fixOriginator;
	}

	/**
	 * Bounded concurrent queue in which commit events are delivered to one consumer.
	 */
	public static final class CommitEventQueue extends
			ReferenceCountedObjectConcurrentQueue<CommitEvent> {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
				.newInstance(AnynodefeModule.INSTANCE, CommitEventQueue.class);

		public static CommitEventQueue newInstance() {
			// Without an explicit bound the queue size is capped only by PbIntPositive.MAX_VALUE.
			return new CommitEventQueue(PbIntPositive.MAX_VALUE);
		}

		public static CommitEventQueue newInstance(final PbIntPositive maxSize) {
			return new CommitEventQueue(maxSize);
		}

		// internal

		private CommitEventQueue(final PbIntPositive maxSize) {
			super(SORT, maxSize);
		}

	}

	/**
	 * Owns the working copy, the low-level mirror, the state, the client-facing exclusive access
	 * controller and the pending commits; every field is read and written under isMonitor or from
	 * the task.
	 */
	private static final class Imp extends AsyncHaltTaskTemplate.Imp {

		public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
				.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		private Imp(final AnynodeConfigService configService,
				final TraceAnchorFactory anchorFactory) {

			super(SORT, AnynodeConfigWorkingCopyService.class, anchorFactory);
			PbArguments.checkNotNull(configService, "configService");
			// The config service stays retained until onReleaseImpl cleans it up.
			fixConfigService = References.retain(configService);
			fixConfigService.completeAnchor(isTrs.parentAnchorFactory());
			// Client acquires fail until ActiveState.enter clears this flag, because no low-level
			// access can be obtained before the config service has started.
			fixExclusiveAccessController
					.setLowLevelExclusiveAccessUnavailable(true);
		}

		// start completed 

		public final boolean isStartupCompleted() {
			synchronized (isMonitor) {
				checkReleased();
				// Asserted once by the first complete ActiveState pass and never cleared.
				return fixStartupCompletedSignal.isAsserted();
			}
		}

		public final void addStartupCompletedSignalable(
				final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				fixStartupCompletedSignal.addSignalable(signalable);
			}
		}

		public final void removeStartupCompletedSignalable(
				final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				fixStartupCompletedSignal.removeSignalable(signalable);
			}
		}

		// access control

		public boolean isExclusiveAccessOwner(
				final ExclusiveAccessToken token) {
			PbArguments.checkNotNull(token, "token");
			synchronized (isMonitor) {
				checkReleased();
				// Ownership here refers to this class's controller, not to exclusive access on the
				// config service.
				return fixExclusiveAccessController.isOwner(token);
			}
		}

		public void addExclusiveAccessOwnerUpdatedSignalable(
				final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				fixExclusiveAccessController
						.addOwnerUpdatedSignalable(signalable);
			}
		}

		public void removeExclusiveAccessOwnerUpdatedSignalable(
				final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				fixExclusiveAccessController
						.removeOwnerUpdatedSignalable(signalable);
			}
		}

		public PbFutureResult<PbOptional<Void>, PbException> acquireExclusiveAccess(
				final ExclusiveAccessToken token, final boolean enforce,
				final ExclusiveAccessPriority priority) {
			PbArguments.checkNotNull(token, "token");
			synchronized (isMonitor) {
				checkReleased();
				// The controller decides the outcome; it signals that processing is needed, and
				// ActiveState then obtains low-level access on the clients' behalf.
				return fixExclusiveAccessController.acquire(token, enforce,
						priority);
			}
		}

		public void releaseExclusiveAccess(
				final ExclusiveAccessToken token) {
			PbArguments.checkNotNull(token, "token");
			synchronized (isMonitor) {
				checkReleased();
				fixExclusiveAccessController.release(token);
			}
		}

		// config

		public final Pair<PbOptional<AnynodeConfigSystemData>, Revision> getConfig() {
			synchronized (isMonitor) {
				checkReleased();
				// Both values are read under one lock, so the pair is consistent; the revision
				// changes only in externalizeConfig.
				return Pair.newInstance(extConfig, extRevision);
			}
		}

		/**
		 * Replaces the whole working copy with value, keeping the current system identifier; the
		 * checks run in a fixed order: availability, client ownership, low-level ownership, system
		 * identifier, revision.
		 */
		public AnynodeConfigSystemData setConfig(
				final ExclusiveAccessToken token,
				final PbOptional<PbIdentifier> systemIdentifier,
				final ConfigStatusConfiguration value,
				final Overwrite<CommitProtection> commitProtection,
				final PbOptional<Revision> lastRevision)
				throws PbException {

			PbArguments.checkNotNull(token, "token");
			PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
			PbArguments.checkNotNull(value, "value");
			PbArguments.checkNotNull(commitProtection, "commitProtection");
			PbArguments.checkNotNull(lastRevision, "lastRevision");

			synchronized (isMonitor) {
				checkReleased();

				// The working copy is empty until the first low-level config arrives from the
				// config service.
				if (!extConfig.isPresent()) {
					throw UnavailableException.newInstance(
							"The working copy is currently unavailable.");
				}

				if (!fixExclusiveAccessController.isOwner(token)) {
					throw NoExclusiveAccessException.newInstance(token);
				}

				// A client can only own the controller while this service owns low-level access,
				// so a missing token here means a broken invariant, not a user error.
				PbAsserts.assertPresent(intLowLevelOwnerToken,
						"intLowLevelOwnerToken");

				// An empty systemIdentifier skips the check; a present one must match the working
				// copy's system identifier.
				if (systemIdentifier.isPresent()
						&& !systemIdentifier.get().equals(
								extConfig.get().getSystemIdentifier())) {
					throw XzwoSystemIdentifierMismatchException.newInstance();
				}

				// Optimistic concurrency: if extRevision is 7 and the caller passes 6, the call
				// fails with a mismatch naming 7 and 6 and nothing is changed.
				if (lastRevision.isPresent()
						&& !lastRevision.get().equals(extRevision)) {
					throw RevisionMismatchException.newInstance(extRevision,
							lastRevision.get());
				}

				// replaceAllInfos carries the infos of the current working copy data into the new
				// value before it becomes the working copy; the revision only advances if the
				// result differs.
				externalizeConfig(PbOptional.of(AnynodeConfigSystemData
						.newInstance(
								extConfig.get().getSystemIdentifier(),
								value.newBuilder()
										.replaceAllInfos(
												extConfig.get().getData())
										.build())));

				// An overwritten ENABLE turns protection on and any other overwritten value turns
				// it off; a non-overwritten argument keeps the current flag.
				if (commitProtection.isOverwritten()) {
					externalizeState(isConfigCommitted(), commitProtection.get()
							.equals(CommitProtection.ENABLE),
							isConfigReplica());
				} else {
					externalizeState(isConfigCommitted(),
							extState.isCommitProtection(), isConfigReplica());
				}

				// externalizeConfig was given a present value, so the working copy cannot be empty
				// at this point.
				PbAsserts.assertPresent(extConfig, "extConfig");
				return extConfig.get();
			}
		}

		public AnynodeConfigSystemData setDeltaConfig(
				final ExclusiveAccessToken token,
				final PbOptional<PbIdentifier> systemIdentifier,
				final ConfigStatusObjectTable modifiedObjects,
				final CsObjectRecordNameSet deletedObjects,
				final PbOptional<TelephonyTagDefinitions> telephonyTagDefinitions,
				final Overwrite<CommitProtection> commitProtection,
				final Revision lastRevision) throws PbException {

			PbArguments.checkNotNull(token, "token");
			PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
			PbArguments.checkNotNull(modifiedObjects, "modifiedObjects");
			PbArguments.checkNotNull(deletedObjects, "deletedObjects");
			PbArguments.checkNotNull(commitProtection, "commitProtection");
			PbArguments.checkNotNull(lastRevision, "lastRevision");

			synchronized (isMonitor) {
				checkReleased();

				if (!extConfig.isPresent()) {
					throw UnavailableException.newInstance(
							"The working copy is currently unavailable.");
				}

				if (!fixExclusiveAccessController.isOwner(token)) {
					throw NoExclusiveAccessException.newInstance(token);
				}

				PbAsserts.assertPresent(intLowLevelOwnerToken,
						"intLowLevelOwnerToken");

				if (systemIdentifier.isPresent()
						&& !systemIdentifier.get().equals(
								extConfig.get().getSystemIdentifier())) {
					throw XzwoSystemIdentifierMismatchException.newInstance();
				}

				// With extRevision 7 only lastRevision 7 is accepted; any other value throws and
				// leaves the working copy unchanged.
				if (!lastRevision.equals(extRevision)) {
					throw RevisionMismatchException.newInstance(extRevision,
							lastRevision);
				}

				// Builds the new object table from the current working copy objects, the modified
				// objects and the deleted names; the other parts of the configuration are kept.
				final ConfigStatusObjectTable newObjects = ConfigStatusObjectTable
						.appyDeltaObjectTable(extConfig.get().getData()
								.getObjects(), modifiedObjects, deletedObjects);

				final ConfigStatusConfiguration newConfig;
				// Telephony tag definitions are replaced only when supplied; otherwise the working
				// copy's existing ones stay.
				if (telephonyTagDefinitions.isPresent()) {
					newConfig = extConfig.get().getData()
							.newBuilder()
							.setObjects(newObjects)
							.setTelephonyTagDefinitions(
									telephonyTagDefinitions.get())
							.build();
				} else {
					newConfig = extConfig.get().getData()
							.newBuilder()
							.setObjects(newObjects)
							.build();
				}

				externalizeConfig(PbOptional.of(AnynodeConfigSystemData
						.newInstance(
								extConfig.get().getSystemIdentifier(),
								newConfig)));

				if (commitProtection.isOverwritten()) {
					externalizeState(isConfigCommitted(), commitProtection.get()
							.equals(CommitProtection.ENABLE),
							isConfigReplica());
				} else {
					externalizeState(isConfigCommitted(),
							extState.isCommitProtection(), isConfigReplica());
				}

				PbAsserts.assertPresent(extConfig, "extConfig");
				return extConfig.get();
			}
		}

		public final void addConfigUpdatedSignalable(
				final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extConfigUpdatedSignal.addSignalable(signalable);
			}
		}

		public final void removeConfigUpdatedSignalable(
				final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extConfigUpdatedSignal.removeSignalable(signalable);
			}
		}

		// state

		public AnynodeConfigState getState() {
			synchronized (isMonitor) {
				checkReleased();
				// State combines committed, commit protection and replica flags and is rebuilt
				// only by externalizeState.
				return extState;
			}
		}

		public void addStateUpdatedSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extStateUpdatedSignal.addSignalable(signalable);
			}
		}

		public void removeStateUpdatedSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extStateUpdatedSignal.removeSignalable(signalable);
			}
		}

		// compatibility 

		public PbOptional<Boolean> isCompatible() {
			synchronized (isMonitor) {
				checkReleased();
				// Compatibility is answered by the config service itself; this class keeps no
				// compatibility state.
				return fixConfigService.isCompatible();
			}
		}

		public void checkCompatibility() throws XzwoSystemIncompatibleException {
			synchronized (isMonitor) {
				checkReleased();
				fixConfigService.checkCompatibility();
			}
		}

		// operations

		public PbFutureResult<AnynodeConfigSystemData, PbException> commit(
				final ExclusiveAccessToken token, final Originator originator,
				final PbOptional<Revision> lastRevision) {

			PbArguments.checkNotNull(token, "token");
			PbArguments.checkNotNull(originator, "originator");
			PbArguments.checkNotNull(lastRevision, "lastRevision");

			synchronized (isMonitor) {
				checkReleased();

				// Same precondition order as setConfig, but every failure becomes an
				// already-completed future instead of an exception.
				if (!extConfig.isPresent()) {
					return ConstFutureResult.newInstance(UnavailableException
							.newInstance(
									"The working copy is currently unavailable."));
				}

				if (!fixExclusiveAccessController.isOwner(token)) {
					return ConstFutureResult.newInstance(NoExclusiveAccessException
							.newInstance(token));
				}

				PbAsserts.assertPresent(intLowLevelOwnerToken,
						"intLowLevelOwnerToken");

				if (lastRevision.isPresent()
						&& !lastRevision.get().equals(extRevision)) {
					return ConstFutureResult.newInstance(RevisionMismatchException
							.newInstance(extRevision, lastRevision.get()));
				}

				// While commit protection is enabled, commits are refused until setConfig,
				// setDeltaConfig, revert, clean or a new low-level config clears the flag.
				if (extState.isCommitProtection()) {
					return ConstFutureResult.newInstance(CommitProtectionException.newInstance());
				}

				// Snapshots the working copy and the low-level owner token now; later edits do not
				// affect this commit.
				final CommitOperation commitOperation = new CommitOperation(
						this, intLowLevelOwnerToken.get(),
						extConfig.get().getSystemIdentifier(),
						extConfig.get().getData(), originator);
				try {
					// The constructor has already started the write to the config service; the
					// pending list lets ActiveState call process when the task runs.
					intPendingOperations.add(commitOperation);
					return commitOperation.getResult();
				} finally {
					// Drops this method's reference once the operation has been handed to the
					// pending list.
					References.cleanup(commitOperation);
				}
			}
		}

		/**
		 * Discards local edits by setting the working copy back to the last low-level config, and
		 * turns commit protection off.
		 */
		public AnynodeConfigSystemData revert(final ExclusiveAccessToken token,
				final PbOptional<Revision> lastRevision)
				throws PbException {

			PbArguments.checkNotNull(token, "token");
			PbArguments.checkNotNull(lastRevision, "lastRevision");

			synchronized (isMonitor) {
				checkReleased();

				// Unlike the other operations, availability is judged by the low-level mirror,
				// because that is the value revert restores.
				if (!intLowLevelConfig.isPresent()) {
					throw UnavailableException
							.newInstance("The working copy is currently unavailable.");
				}

				if (!fixExclusiveAccessController.isOwner(token)) {
					throw NoExclusiveAccessException.newInstance(token);
				}

				PbAsserts.assertPresent(intLowLevelOwnerToken,
						"intLowLevelOwnerToken");

				if (lastRevision.isPresent()
						&& !lastRevision.get().equals(extRevision)) {
					throw RevisionMismatchException.newInstance(extRevision,
							lastRevision.get());
				}

				// If the working copy already equals the low-level config, the revision does not
				// advance.
				externalizeConfig(intLowLevelConfig);

				// The working copy now equals the low-level config, so committed becomes true
				// whenever both are present.
				externalizeState(isConfigCommitted(), false, isConfigReplica());

				PbAsserts.assertPresent(extConfig, "extConfig");
				return extConfig.get();
			}
		}

		/**
		 * Empties the working copy's object table and resets its general options to defaults,
		 * keeping the system identifier and all other data; commit protection is turned off.
		 */
		public AnynodeConfigSystemData clean(
				final ExclusiveAccessToken token,
				final PbOptional<PbIdentifier> systemIdentifier,
				final PbOptional<Revision> lastRevision)
				throws PbException {

			PbArguments.checkNotNull(token, "token");
			PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
			PbArguments.checkNotNull(lastRevision, "lastRevision");

			synchronized (isMonitor) {
				checkReleased();

				if (!extConfig.isPresent()) {
					throw UnavailableException
							.newInstance("The working copy is currently unavailable.");
				}

				if (!fixExclusiveAccessController.isOwner(token)) {
					throw NoExclusiveAccessException.newInstance(token);
				}

				PbAsserts.assertPresent(intLowLevelOwnerToken,
						"intLowLevelOwnerToken");

				if (systemIdentifier.isPresent()
						&& !systemIdentifier.get().equals(
								extConfig.get().getSystemIdentifier())) {
					throw XzwoSystemIdentifierMismatchException.newInstance();
				}

				if (lastRevision.isPresent()
						&& !lastRevision.get().equals(extRevision)) {
					throw RevisionMismatchException.newInstance(extRevision,
							lastRevision.get());
				}

				final AnynodeGeneralOptions anynodeGeneralOptions = AnynodeGeneralOptions.getDefaultInstance();
				final ConfigStatusConfiguration newConfig = extConfig.get()
						.getData()
						.newBuilder()
						.setObjects(ConfigStatusObjectTable.getEmptyInstance())
						.setGeneralOptions(anynodeGeneralOptions)
						.build();

				externalizeConfig(PbOptional.of(AnynodeConfigSystemData
						.newInstance(
								extConfig.get().getSystemIdentifier(),
								newConfig)));

				externalizeState(isConfigCommitted(), false, isConfigReplica());

				PbAsserts.assertPresent(extConfig, "extConfig");
				return extConfig.get();
			}
		}

		// commit event queues

		public void addCommitEventQueue(final CommitEventQueue commitEventQueue) {
			synchronized (isMonitor) {
				checkReleased();
				// Registered queues receive an event after each successful commit until they are
				// removed.
				extCommitEventQueues.add(commitEventQueue);
			}
		}

		public void removeCommitEventQueue(final CommitEventQueue commitEventQueue) {
			synchronized (isMonitor) {
				checkReleased();
				extCommitEventQueues.remove(commitEventQueue);
			}
		}

		// task

		protected void startImpl() {
			// Startup always begins by waiting for the config service; scheduling the task runs
			// the first pass.
			fixStateMachine.start(new WaitingForConfigServiceStartupCompletedState());
			isTask.schedule();
		}

		protected void runImpl() {
			// A halt request overrides whatever state is current; EndState then halts the task on
			// this same pass.
			if (extHalt) {
				fixStateMachine.assignState(new EndState());
			}
			fixStateMachine.proceed();
		}

		/**
		 * Subscribes the task to the config service's startup signal so the task runs again when
		 * startup completes.
		 */
		private class WaitingForConfigServiceStartupCompletedState extends
				StateMachine.State {

			public void enter() {
				fixConfigService
						.addStartupCompletedSignalable(isTask.asSignalable());
			}

			/**
			 * Polled on each run; the switch to ActiveState also runs leave, which removes the
			 * subscription.
			 */
			public void execute() {
				if (fixConfigService.isStartupCompleted()) {
					fixStateMachine.assignState(new ActiveState());
				}
			}

			public void leave() {
				fixConfigService
						.removeStartupCompletedSignalable(isTask.asSignalable());
			}
		}

		private class EndState extends StateMachine.State {

			public void execute() {
				haltTask();
			}
		}

		/**
		 * Main working state, entered once the config service has started; its execute pass runs
		 * every time the task is signalled.
		 */
		private class ActiveState extends StateMachine.State {

			public void enter() {
				// From here on, client acquires can proceed, because low-level access can now be
				// requested.
				fixExclusiveAccessController
						.setLowLevelExclusiveAccessUnavailable(false);
			}

			public void execute() {
				// Registered on every pass, so a change of owner on the config service reschedules
				// the task.
				fixConfigService.config()
						.addExclusiveAccessOwnerUpdatedSignalable(
								isTask.asSignalable());

				// Refreshes the replica flag, which depends on the config service's current owner,
				// and keeps the other flags.
				externalizeState(isConfigCommitted(),
						extState.isCommitProtection(), isConfigReplica());

				// While a low-level acquire is in flight, the pass stops here, so pending commits
				// and config pulls wait until it ends.
				if (intLowLevelAcquireResult != null) {
					if (!intLowLevelAcquireResult.isEnd()) {
						return;
					}

					// get throws the acquire failure; the finally clears the result either way, so
					// a new acquire can be started later.
					PbException exception = null;
					try {
						intLowLevelAcquireResult.get();
					} catch (final PbException e) {
						exception = e;
					} finally {
						intLowLevelAcquireResult = null;
					}

					// An acquire is only started when no low-level token is held, so none can
					// exist when it finishes.
					PbAsserts.assertNotPresent(intLowLevelOwnerToken,
							"intLowLevelOwnerToken");

					if (exception == null) {
						isTrs.append(getClass(), "processExclusiveAccess",
								"Aquiring low level exclusive access successful.");
						intLowLevelOwnerToken = PbOptional
								.of(fixLowLevelAcquireToken);
					} else {
						// A refused acquire is routine and is traced without marking the trace
						// notable; any other failure is marked notable.
						if (!(exception instanceof NoExclusiveAccessException)) {
							isTrs.setNotable();
						}

						isTrs.appendBuffer(getClass(),
								"processExclusiveAccess",
								"Aquiring low level exclusive access failed.",
								exception, false);
					}
				}

				// Another party can take or remove low-level access on the config service; the
				// local token is dropped once the service no longer names it as owner.
				if (intLowLevelOwnerToken.isPresent()) {
					final boolean lostExclusiveAccess = !fixConfigService
							.config().isExclusiveAccessOwner(
									intLowLevelOwnerToken.get());

					if (lostExclusiveAccess) {
						isTrs.appendFmt(getClass(), "execute",
								"Low level exclusive access removed. Token: %s",
								intLowLevelOwnerToken.get());
						intLowLevelOwnerToken = PbOptional.empty();
					}
				}

				// Wakes the task whenever the controller's clients need their requests processed.
				fixExclusiveAccessController.addProcessNeededSignalable(isTask
						.asSignalable());

				// While owning low-level access, the controller serves its clients; if none still
				// need it, access is handed back to the config service.
				if (intLowLevelOwnerToken.isPresent()) {
					boolean lowLevelAccessNeeded = false;

					if (fixExclusiveAccessController
							.processWhileLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
					}

					if (!lowLevelAccessNeeded) {
						fixConfigService
								.config()
								.releaseExclusiveAccess(
										intLowLevelOwnerToken.get());
						// After the release, the owner update reschedules the task, and the
						// ownership check above then clears the token.
						return;
					}
				} else {
					// Without low-level access, enforce and priority start at false and STANDARD
					// and are combined by the controller with its clients' pending requests.
					boolean lowLevelAccessNeeded = false;
					boolean lowLevelAccessEnforce = false;
					ExclusiveAccessPriority lowLevelAccessPriority = ExclusiveAccessPriority.STANDARD;

					if (fixExclusiveAccessController
							.processWhileNotLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
						lowLevelAccessEnforce |= fixExclusiveAccessController
								.orAcquireEnforce(lowLevelAccessEnforce);
						lowLevelAccessPriority = fixExclusiveAccessController
								.orAcquirePriority(lowLevelAccessPriority);
					}

					// Only one low-level acquire is in flight at a time; its end signal reruns
					// this pass to evaluate the result.
					if (lowLevelAccessNeeded) {
						PbAsserts.assertNull(intLowLevelAcquireResult,
								"intLowLevelAcquireResult");
						intLowLevelAcquireResult = fixConfigService
								.config()
								.acquireExclusiveAccess(
										fixLowLevelAcquireToken,
										lowLevelAccessEnforce,
										lowLevelAccessPriority);
						intLowLevelAcquireResult.addEndSignalable(isTask
								.asSignalable());
						return;
					}
				}

				// Lets every pending commit check whether its write to the config service has
				// ended and finish its future.
				intPendingOperations.processAll();

				// Registered every pass so any later change of the service's config reruns the
				// task.
				fixConfigService.config().addUpdatedSignalable(
						isTask.asSignalable());
				final PbOptional<AnynodeConfigSystemData> newLowLevelConfig = fixConfigService
						.config().get();
				// enforce is false, so an unchanged low-level config leaves the working copy and
				// the revision untouched.
				setLowLevelConfig(newLowLevelConfig, false);

				// Startup counts as complete only after the first full pass has pulled a low-level
				// config.
				if (!fixStartupCompletedSignal.isAsserted()) {
					fixStartupCompletedSignal.setAsserted();
				}
			}

			/**
			 * Leaving the active state blocks new client acquires again and stops listening for
			 * config updates.
			 */
			public void leave() {
				fixExclusiveAccessController
						.setLowLevelExclusiveAccessUnavailable(true);

				fixConfigService.config().removeUpdatedSignalable(
						isTask.asSignalable());
			}
		}

		/**
		 * One commit in flight: writes a snapshot of the working copy to the config service with
		 * the low-level token, then completes its own future from the service's answer.
		 */
		private static final class CommitOperation extends
				BaseReferenceCountedObject implements
				ReferenceCountedPendingOperation {

			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
					.newInstance(AnynodefeModule.INSTANCE,
							CommitOperation.class);

			// internal

			public CommitOperation(final AnynodeConfigWorkingCopyService.Imp closure,
					final ExclusiveAccessToken token,
					final PbIdentifier systemIdentifier,
					final ConfigStatusConfiguration config, final Originator originator) {
				super(SORT);
				PbArguments.checkNotNull(closure, "closure");
				PbArguments.checkNotNull(token, "token");
				PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
				PbArguments.checkNotNull(config, "config");

				fixClosure = closure;
				fixOriginator = References.retain(originator);

				// Keeps the configuration that was sent, so that process can later trace which
				// objects the config service changed.
				intLowLevelConfig = config;

				fixClosure.isTrs.append(getClass(), "", "Committing...");
				// The write starts as soon as the operation is constructed, before it is added to
				// the pending list.
				fixInnerResult = fixClosure.fixConfigService.config().set(
						token, systemIdentifier, config);
				// The end of the write reschedules the task, whose pass calls process.
				fixInnerResult.addEndSignalable(fixClosure.isTask
						.asSignalable());
			}

			// result

			public PbFutureResult<AnynodeConfigSystemData, PbException> getResult() {
				synchronized (isMonitor) {
					checkReleased();
					return fixResult;
				}
			}

			// process

			public final boolean process() {
				synchronized (isMonitor) {
					checkReleased();

					// Returns true once fixResult has ended and false while the write is still
					// running.
					if (fixResult.isEnd()) {
						return true;
					}

					if (!fixInnerResult.isEnd()) {
						return false;
					}

					PbOptional<AnynodeConfigSystemData> newLowLevelConfig;
					try {
						// An UnavailableException means the write ended without a config and is
						// reported as an unavailable result; any other exception fails the commit
						// immediately.
						newLowLevelConfig = PbOptional.of(fixInnerResult.get());
					} catch (UnavailableException e) {
						newLowLevelConfig = PbOptional.empty();
					} catch (PbException e) {
						fixClosure.isTrs.setNotable();
						fixClosure.isTrs.appendBuffer(getClass(), "process",
								"Committing failed.", e, false);
						fixResult.setException(e);
						return true;
					}

					// enforce is true, so the returned config replaces the working copy even when
					// it equals the last low-level config; commit protection is cleared and
					// committed becomes true.
					fixClosure.setLowLevelConfig(newLowLevelConfig, true);
					if (newLowLevelConfig.isPresent()) {
						// Lists the objects in the returned config that differ from what was sent;
						// for example, if two objects were written and the service adjusted one,
						// that one is listed.
						final ConfigStatusObjectTable modifiedObjects = newLowLevelConfig
								.get()
								.getData()
								.getObjects()
								.findModifiedObjects(
										intLowLevelConfig.getObjects());

						// For each adjusted object that existed in the sent configuration, its
						// sent version is collected so both sides can be compared.
						if (!modifiedObjects.isEmpty()) {
							final ConfigStatusObjectTable.Builder modifiedObjectsBeforeModification = ConfigStatusObjectTable.Builder
									.newInstance();
							for (final ConfigStatusObjectRecord<?, ?> object : modifiedObjects) {
								final PbOptional<ConfigStatusObjectRecord<?, ?>> modifiedObjectBeforeModification =
								intLowLevelConfig.getObjects().getObject(
										object.getName());
								if (modifiedObjectBeforeModification
										.isPresent()) {
									modifiedObjectsBeforeModification
											.add(modifiedObjectBeforeModification
													.get());
								}
							}

							// The comparison is built only when the trace accepts high-volume
							// messages, since it stores and compares both object sets.
							if (fixClosure.isTrs.isAcceptingHighVolumeMessages()) {
								final ArrayList<String> result = new ArrayList<String>();
								PbStore.logComparison(
										result,
										"",
										modifiedObjectsBeforeModification
												.build().store(false, false),
										modifiedObjects.store(false, false));
								PbBuffer.Builder bufferBuilder = PbBuffer.Builder
										.newInstance();
								for (final String line : result) {
									bufferBuilder.appendUtf8(line + "\n");
								}
								fixClosure.isTrs.appendFmtBuffer(getClass(),
										"process",
										"Configuration modified by commit.",
										bufferBuilder.build(), true);
							}
						}

						fixClosure.isTrs.append(getClass(), "process",
								"Committing successful.");

						// Events are offered before the future ends, so a queue consumer woken by
						// the result already finds the event.
						fixClosure.offerCommitEventToQueues(fixOriginator);

						fixResult.set(newLowLevelConfig.get());
					} else {
						// The write ended without a config, so the commit fails with
						// UnavailableException and no event is offered.
						fixClosure.isTrs.setNotable();
						fixClosure.isTrs.append(getClass(), "process",
								"Committing failed. New value unavailable.");
						fixResult.setException(UnavailableException
								.newInstance());
					}

					return true;
				}
			}

			// release

			protected void onRelease() {
				// Stops the task from being signalled by a write that nobody will process any
				// more.
				References.cleanup(fixOriginator);

				fixInnerResult.removeEndSignalable(fixClosure.isTask
						.asSignalable());
				// A commit released before it finished ends with a halt exception, so callers
				// waiting on the future never block forever.
				if (!fixResult.isEnd()) {
					fixResult.setException(PbHaltException.newInstance());
				}
			}

			private final AnynodeConfigWorkingCopyService.Imp fixClosure;
			private final Originator fixOriginator;
			/**
			 * Snapshot of what was sent, distinct from Imp's field of the same name, which is the
			 * live low-level mirror.
			 */
			private final ConfigStatusConfiguration intLowLevelConfig;
			private final SimpleFutureResult<AnynodeConfigSystemData, PbException> fixResult = SimpleFutureResult
					.newInstance();
			private final PbFutureResult<AnynodeConfigSystemData, PbException> fixInnerResult;
		}

		// release

		protected void onReleaseImpl() {
			// Pending operations are cleaned up before the config service and the controller they
			// refer to.
			References.cleanup(intPendingOperations);
			References.cleanup(fixConfigService);
			References.cleanup(fixExclusiveAccessController);
			References.cleanup(extCommitEventQueues);
			super.onReleaseImpl();
		}

		// internals

		private void setLowLevelConfig(
				final PbOptional<AnynodeConfigSystemData> lowLevelConfig,
				final boolean enforceIfPresent) {
			// An empty low-level config is ignored, so the previous mirror and working copy stay;
			// a present one is applied if it is new, different or enforced.
			if (lowLevelConfig.isPresent()
					&& (!intLowLevelConfig.isPresent()
							|| !intLowLevelConfig.equals(lowLevelConfig) || enforceIfPresent)) {

				boolean change = false;
				// change is true when enforced or when the system identifier, objects, telephony
				// tag definitions or general options differ; a difference only in other data keeps
				// change false.
				if (enforceIfPresent
						|| !intLowLevelConfig.isPresent()
						|| !intLowLevelConfig.get().getSystemIdentifier()
								.equals(
										lowLevelConfig.get()
												.getSystemIdentifier())
						|| !intLowLevelConfig.get().getData().getObjects()
								.equals(
										lowLevelConfig.get().getData()
												.getObjects())
						|| !intLowLevelConfig
								.get()
								.getData()
								.getTelephonyTagDefinitions()
								.equals(lowLevelConfig
										.get().getData()
										.getTelephonyTagDefinitions())
						|| !intLowLevelConfig.get().getData()
								.getGeneralOptions()
								.equals(lowLevelConfig
										.get().getData()
										.getGeneralOptions())) {
					change = true;
				}

				// The mirror is updated in every case; only the working copy handling below
				// depends on change.
				intLowLevelConfig = lowLevelConfig;
				PbAsserts.assertPresent(intLowLevelConfig, "intLowLevelConfig");

				// Objects, tags and options unchanged: keep the working copy's
				// versions of them on top of the new low level config.
				if (!change && extConfig.isPresent()) {
					externalizeConfig(PbOptional
							.of(AnynodeConfigSystemData
									.newInstance(
											intLowLevelConfig.get()
													.getSystemIdentifier(),
											intLowLevelConfig
													.get()
													.getData()
													.newBuilder()
													.setObjects(
															extConfig
																	.get()
																	.getData()
																	.getObjects())
													.setTelephonyTagDefinitions(
															extConfig
																	.get()
																	.getData()
																	.getTelephonyTagDefinitions())
													.setGeneralOptions(
															extConfig
																	.get()
																	.getData()
																	.getGeneralOptions())
													.build())));
				} else {
					// For example, if the config service reports a different object table, local
					// edits are discarded and the working copy becomes the low-level config.
					externalizeConfig(intLowLevelConfig);
				}

				// Any adopted low-level config turns commit protection off.
				externalizeState(isConfigCommitted(), false, isConfigReplica());
			}
		}

		private PbOptional<Boolean> isConfigCommitted() {
			// Committed is unknown (empty) unless both the working copy and the mirror exist;
			// otherwise it is true exactly when they are equal.
			PbOptional<Boolean> committed = PbOptional.empty();
			if (extConfig.isPresent() && intLowLevelConfig.isPresent()) {
				committed = PbOptional.of(extConfig.get().equals(
						intLowLevelConfig.get()));
			}
			return committed;
		}

		private boolean isConfigReplica() {
			// The config is treated as a replica when the config service's current exclusive
			// access owner holds PREFERRED priority; with no owner it is false.
			boolean replica = false;
			final PbOptional<ExclusiveAccessOwner> owner = this.fixConfigService
					.config().getExclusiveAccessOwner();
			if (owner.isPresent()) {
				replica = owner.get().getPriority() == ExclusiveAccessPriority.PREFERRED;
			}
			return replica;
		}

		private void externalizeState(
				final PbOptional<Boolean> committed,
				final boolean commitProtection, final boolean replica) {
			// Rebuilds the state and asserts the signal only on a real change; for example,
			// calling it with the same committed, protection and replica values does nothing
			// beyond refreshing the trace property.
			if (!committed.equals(extState.getCommitted())
					|| commitProtection != extState.isCommitProtection()
					|| replica != extState.isReplica()) {
				extState = extState.newBuilder()
						.setCommitted(committed)
						.setCommitProtection(commitProtection)
						.setReplica(replica)
						.build();
				// The asserted signal is replaced by a fresh one, so each instance marks one
				// update and later registrations attach to the new instance.
				extStateUpdatedSignal.setAsserted();
				extStateUpdatedSignal = Signal.newInstance();
			}

			// The trace property is rewritten on every call, even without a change.
			isTrs.setProperty("state", extState.store());
		}

		private void externalizeConfig(
				final PbOptional<AnynodeConfigSystemData> newConfig) {
			// Equal configs leave the revision and signal alone, so repeated writes of the same
			// value are not reported as updates.
			if (!extConfig.equals(newConfig)) {
				// Every visible change of the working copy, including one to empty, moves to the
				// next revision, which invalidates lastRevision values held by clients.
				extRevision = extRevision.next();
				extConfig = newConfig;
				// Asserts the signal that current listeners are registered on, then swaps in a
				// fresh one for the next update.
				extConfigUpdatedSignal.setAsserted();
				extConfigUpdatedSignal = Signal.newInstance();

				if (extConfig.isPresent()) {
					isTrs.appendFmtBuffer(getClass(), "run",
							"Config updated: [present], Revision: %d",
							extConfig.get().store(false, false, true), false,
							extRevision.intValue());
				} else {
					isTrs.appendFmt(getClass(), "run",
							"Config updated: [empty], Revision: %d",
							extRevision.intValue());
				}
			}
		}

		private void offerCommitEventToQueues(
				final Originator originator) {
			// Avoids creating an event when no queue is registered.
			if (extCommitEventQueues.isEmpty()) {
				return;
			}

			// One event instance is shared by all queues.
			final CommitEvent event = CommitEvent
					.newInstance(originator);
			try {
				for (CommitEventQueue queue : extCommitEventQueues) {
					queue.offer(event);
				}
			} finally {
				// Drops the reference created here after all offers have been made.
				References.cleanup(event);
			}
		}

		/**
		 * Drives the waiting, active and end states; it is only touched from startImpl and
		 * runImpl.
		 */
		private final StateMachine fixStateMachine = StateMachine.newInstance();
		private final ReferenceCountedPendingOperationList intPendingOperations = ReferenceCountedPendingOperationList
				.newInstance();
		private final AnynodeConfigService fixConfigService;
		private final ExclusiveAccessController fixExclusiveAccessController = ExclusiveAccessController
				.newInstance(new ExclusiveAccessControllerTraceOutputImpl(
						isTrs));
		/**
		 * One random token per instance, used for every low-level acquire and therefore the token
		 * the config service sees as owner.
		 */
		private final ExclusiveAccessToken fixLowLevelAcquireToken = ExclusiveAccessToken
				.newRandomInstance();
		/**
		 * Last config received from the config service; it stays empty until the first pull and is
		 * never reset to empty by setLowLevelConfig.
		 */
		private PbOptional<AnynodeConfigSystemData> intLowLevelConfig = PbOptional.empty();
		private final Signal fixStartupCompletedSignal = Signal.newInstance();
		/**
		 * Non-null only while a low-level acquire is in flight.
		 */
		private PbFutureResult<PbOptional<Void>, PbException> intLowLevelAcquireResult;
		/**
		 * Present only while this service owns low-level exclusive access; client edits assert
		 * this.
		 */
		private PbOptional<ExclusiveAccessToken> intLowLevelOwnerToken = PbOptional.empty();
		/**
		 * The client-visible working copy; it is empty until the first low-level config has been
		 * adopted.
		 */
		private PbOptional<AnynodeConfigSystemData> extConfig = PbOptional.empty();
		private Revision extRevision = Revision.getStartInstance();
		private Signal extConfigUpdatedSignal = Signal.newInstance();
		private AnynodeConfigState extState = AnynodeConfigState
				.getDefaultInstance();
		private Signal extStateUpdatedSignal = Signal.newInstance();
		/**
		 * Registered commit event queues, held by reference and cleaned up on release.
		 */
		private final ReferenceCountedObjectSet.Builder<CommitEventQueue>
		extCommitEventQueues = ReferenceCountedObjectSet.Builder.newInstance();

		/**
		 * Writes each controller event as a formatted line to the service's trace stream, naming
		 * the token and, for acquires, the enforce flag and priority.
		 */
		private static final class ExclusiveAccessControllerTraceOutputImpl
				implements ExclusiveAccessController.TraceOutput {

			private ExclusiveAccessControllerTraceOutputImpl(
					final TraceStream trs) {
				PbArguments.checkNotNull(trs, "trs");
				isTrs = trs;
			}

			public void acquireStart(final Class<?> clazz,
					final String method, final ExclusiveAccessToken token,
					final boolean enforce,
					final ExclusiveAccessPriority priority) {
				isTrs.appendFmt(clazz, method,
						"Acquiring exclusive access... Token: %s, Enforce: %b, Priority: %s",
						token, enforce, priority);
			}

			public void acquireFailedBecauseLowLevelExclusiveAccessUnavailable(
					final Class<?> clazz, final String method,
					final ExclusiveAccessToken token) {
				isTrs.appendFmt(
						clazz,
						method,
						"Acquiring exclusive access failed. Low level exclusive access unavailable. Token: %s",
						token);
			}

			public void acquireFailedBecausePriorityTooLow(final Class<?> clazz,
					final String method, final ExclusiveAccessToken token) {
				isTrs.appendFmt(clazz, method,
						"Acquiring exclusive access failed. Priority too low. Token: %s",
						token);
			}

			public void acquireFailedBecauseGettingLowLevelExclusiveAccessFailed(
					final Class<?> clazz, final String method,
					final ExclusiveAccessToken token) {
				isTrs.appendFmt(
						clazz,
						method,
						"Acquiring exclusive access failed. Getting low level exclusive access failed. Token: %s",
						token);
			}

			public void acquireFailedBecauseAborted(final Class<?> clazz,
					final String method, final ExclusiveAccessToken token) {
				isTrs.appendFmt(clazz, method,
						"Acquiring exclusive access failed. Aborted. Token: %s",
						token);
			}

			public void acquireEnd(final Class<?> clazz,
					final String method, final ExclusiveAccessToken token) {
				isTrs.appendFmt(clazz, method,
						"Acquiring exclusive access successful. Token: %s",
						token);
			}

			public void ownerRemoved(final Class<?> clazz,
					final String method, final ExclusiveAccessToken token) {
				isTrs.appendFmt(clazz, method,
						"Exclusive access removed. Token: %s", token);
			}

			private final TraceStream isTrs;
		}
	}
}
