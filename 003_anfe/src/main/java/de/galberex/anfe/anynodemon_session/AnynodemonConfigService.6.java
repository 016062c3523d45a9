package de.galberex.anfe.anynodemon_session;

import de.galberex.anfe.anynodemon_config.AnynodemonPartitioning;
import de.galberex.anfe.anynodemon_config.AnynodemonPartitioningSystemData;
import de.galberex.anfe.anynodemon_config.AnynodemonToDoTasksOptionsSystemData;
import de.galberex.anfe.config.tracing.TracingOptionsSystemData;
import de.galberex.base.Asserts;
import de.galberex.base.ConversionException;
import de.galberex.base.FutureResult;
import de.galberex.base.Optional;
import de.galberex.base.Signal;
import de.galberex.base.StateMachine;
import de.galberex.base.UnexpectedException;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.xzwo_system.CsConfigurationService;
import de.galberex.xzwo_system.CsConfigurationSystemData;
import de.galberex.xzwo_system.ExclusiveAccessController;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.NoExclusiveAccessException;

public final class AnynodemonConfigService extends AsyncHaltTaskTemplate {

	/**
	 * All work runs in the state machine on the task. The controllers share one low level
	 * exclusive access on the configuration service.
	 */
	private static final class Imp extends AsyncHaltTaskTemplate.Imp {

		private final StateMachine fixStateMachine = StateMachine.newInstance();

		private final CsConfigurationService fixCsConfigurationService;

		/**
		 * One random token for the lifetime of this instance. It identifies this service as the
		 * low level owner.
		 */
		private final ExclusiveAccessToken fixLowLevelAcquireToken = ExclusiveAccessToken.newRandomInstance();

		private final Signal fixStartupCompletedSignal = Signal.newInstance();

		private final ExclusiveAccessController fixPartitioningExclusiveAccessController = ExclusiveAccessController.newInstance(new PartitioningExclusiveAccessControllerTraceOutputImpl(this.isTrs));

		private final ExclusiveAccessController fixSystemIdentifierExclusiveAccessController = ExclusiveAccessController.newInstance(new SystemIdentifierExclusiveAccessControllerTraceOutputImpl(this.isTrs));

		private final ExclusiveAccessController fixConfigExclusiveAccessController = ExclusiveAccessController.newInstance(new ConfigExclusiveAccessControllerTraceOutputImpl(this.isTrs));

		private final ExclusiveAccessController fixIpcServersExclusiveAccessController = ExclusiveAccessController.newInstance(new IpcServersExclusiveAccessControllerTraceOutputImpl(this.isTrs));

		private final ExclusiveAccessController fixSmtpClientsExclusiveAccessController = ExclusiveAccessController.newInstance(new SmtpClientsExclusiveAccessControllerTraceOutputImpl(this.isTrs));

		private final ExclusiveAccessController fixEventTransportsExclusiveAccessController = ExclusiveAccessController.newInstance(new EventTransportsExclusiveAccessControllerTraceOutputImpl(this.isTrs));

		private final ExclusiveAccessController fixToDoTasksOptionsExclusiveAccessController = ExclusiveAccessController.newInstance(new ToDoTasksOptionsExclusiveAccessControllerTraceOutputImpl(this.isTrs));

		private final ExclusiveAccessController fixTracingOptionsExclusiveAccessController = ExclusiveAccessController.newInstance(new TracingOptionsExclusiveAccessControllerTraceOutputImpl(this.isTrs));

		private Optional<CsConfigurationSystemData> intLastCsConfiguration = Optional.empty();

		/**
		 * Null means no acquire is outstanding. Non-null means an acquire was started and its
		 * result not yet consumed.
		 */
		private FutureResult<Optional<Void>, UnexpectedException> intLowLevelAcquireResult;

		/**
		 * Present only while this service holds the low level exclusive access under the fixed
		 * token.
		 */
		private Optional<ExclusiveAccessToken> intLowLevelOwnerToken = Optional.empty();

		private Optional<AnynodemonToDoTasksOptionsSystemData> extToDoTasksOptions = Optional.empty();

		private Signal extToDoTasksOptionsUpdatedSignal = Signal.newInstance();

		private Optional<TracingOptionsSystemData> extTracingOptions = Optional.empty();

		private Signal extTracingOptionsUpdatedSignal = Signal.newInstance();

		private void externalizeToDoTasksOptions(Optional<AnynodemonToDoTasksOptionsSystemData> newToDoTasksOptions) {
			// Nothing is signalled or traced when the options are equal, so repeated identical
			// updates cause no wake-ups.
			if (!this.extToDoTasksOptions.equals(newToDoTasksOptions)) {
				this.extToDoTasksOptions = newToDoTasksOptions;
				this.extToDoTasksOptionsUpdatedSignal.setAsserted();
				// Waiters hold the old signal, which stays asserted. Replacing it gives later
				// waiters a fresh, unasserted signal for the next change.
				this.extToDoTasksOptionsUpdatedSignal = Signal.newInstance();
				if (this.extToDoTasksOptions.isPresent()) {
					this.isTrs.appendBuffer(this.getClass(), "externalizeToDoTasksOptions", "ToDoTasks options updated: [present]", this.extToDoTasksOptions.get().store(), false);
				}
				else {
					this.isTrs.append(this.getClass(), "externalizeToDoTasksOptions", "ToDoTasks options updated: [empty]");
				}
			}
		}

		private void externalizeTracingOptions(Optional<TracingOptionsSystemData> newTracingOptions) {
			if (!this.extTracingOptions.equals(newTracingOptions)) {
				this.extTracingOptions = newTracingOptions;
				this.extTracingOptionsUpdatedSignal.setAsserted();
				this.extTracingOptionsUpdatedSignal = Signal.newInstance();
				if (this.extTracingOptions.isPresent()) {
					this.isTrs.appendBuffer(this.getClass(), "externalizeTracingOptions", "Tracing options updated: [present]", this.extTracingOptions.get().store(false), false);
				}
				else {
					this.isTrs.append(this.getClass(), "externalizeTracingOptions", "Tracing options updated: [empty]");
				}
			}
		}

		/**
		 * Waits until the configuration service has finished starting before any configuration is
		 * read.
		 */
		private class WaitingForCsConfigurationServiceStartupCompletedState extends StateMachine.State {

			@Override
			public void enter() {
				// Registered before execute checks the flag, so a completion that happens in
				// between still wakes the task.
				Imp.this.fixCsConfigurationService.addStartupCompletedSignalable(Imp.this.isTask.asSignalable());
			}

			@Override
			public void execute() {
				// The ActiveState is entered only once the configuration service reports startup
				// completed. leave then removes the startup signalable.
				if (Imp.this.fixCsConfigurationService.isStartupCompleted()) {
					Imp.this.fixStateMachine.assignState(new ActiveState());
				}
			}

			@Override
			public void leave() {
				// Unregisters the startup signalable, since it is not needed once ActiveState is
				// assigned.
				Imp.this.fixCsConfigurationService.removeStartupCompletedSignalable(Imp.this.isTask.asSignalable());
			}
		}

		/**
		 * Each pass mirrors the configuration, settles a finished acquire, detects lost ownership,
		 * then lets the controllers decide whether to acquire, keep or release the shared low
		 * level access.
		 */
		private class ActiveState extends StateMachine.State {

			@Override
			public void execute() {
				// The updated signalable is registered before the value is read, so a change made
				// between the two still wakes the task. It is re-added on every pass.
				Imp.this.fixCsConfigurationService.value().addUpdatedSignalable(Imp.this.isTask.asSignalable());
				Optional<CsConfigurationSystemData> newCsConfiguration = Imp.this.fixCsConfigurationService.value().get();
				// The partitioning is rebuilt and externalized only when the configuration
				// actually changed, including a change to or from empty.
				if (!Imp.this.intLastCsConfiguration.equals(newCsConfiguration)) {
					Imp.this.intLastCsConfiguration = newCsConfiguration;
					Optional<AnynodemonPartitioningSystemData> newPartitioning = Optional.empty();
					if (newCsConfiguration.isPresent()) {
						try {
							newPartitioning = Optional.of(AnynodemonPartitioningSystemData.newInstance(newCsConfiguration.get().getSystemIdentifier(), AnynodemonPartitioning.fromCsConfiguration(newCsConfiguration.get().getData())));
						}
						catch (ConversionException e) {
							Imp.this.isTrs.appendExceptionNotable(this.getClass(), "execute", "The conversion of the CsConfiguration failed.", e);
						}
					}
					externalizePartitioning(newPartitioning);
				}
				// Startup counts as completed after the first configuration, possibly empty, has
				// been handled. It is asserted only once.
				if (!Imp.this.fixStartupCompletedSignal.isAsserted()) {
					Imp.this.fixStartupCompletedSignal.setAsserted();
				}
				// While an acquire is still running, return before processing the controllers.
				// This keeps them from starting a second acquire. The end signalable added at the
				// acquire wakes the task again.
				if (Imp.this.intLowLevelAcquireResult != null) {
					if (!Imp.this.intLowLevelAcquireResult.isEnd()) {
						return;
					}
					UnexpectedException exception = null;
					try {
						Imp.this.intLowLevelAcquireResult.get();
					}
					catch (UnexpectedException e) {
						exception = e;
					}
					finally {
						// Cleared in finally so a finished result is consumed exactly once,
						// whether it succeeded or threw. A new acquire is allowed after this.
						Imp.this.intLowLevelAcquireResult = null;
					}
					// A result can only arrive while access is not owned, because acquiring
					// happens only in the not-owner branch.
					Asserts.assertNotPresent(Imp.this.intLowLevelOwnerToken, "intLowLevelOwnerToken");
					if (exception == null) {
						Imp.this.isTrs.append(this.getClass(), "execute", "Aquiring low level exclusive access successful.");
						Imp.this.intLowLevelOwnerToken = Optional.of(Imp.this.fixLowLevelAcquireToken);
					}
					else {
						// A NoExclusiveAccessException is a plain refusal and is traced at normal
						// level. Any other failure marks the trace as notable.
						if (!(exception instanceof NoExclusiveAccessException)) {
							Imp.this.isTrs.setNotable();
						}
						Imp.this.isTrs.appendBuffer(this.getClass(), "execute", "Aquiring low level exclusive access failed.", exception, false);
					}
				}
				Imp.this.fixCsConfigurationService.value().addExclusiveAccessOwnerUpdatedSignalable(Imp.this.isTask.asSignalable());
				// Ownership can be lost without a release from here. The owner-updated signalable
				// registered just above wakes the task, and the token is dropped so the not-owner
				// branch runs.
				if (Imp.this.intLowLevelOwnerToken.isPresent() && !Imp.this.fixCsConfigurationService.value().isExclusiveAccessOwner(Imp.this.intLowLevelOwnerToken.get())) {
					Imp.this.isTrs.appendFmt(this.getClass(), "execute", "Low level exclusive access removed. Token: %s", new Object[]{Imp.this.intLowLevelOwnerToken.get()});
					Imp.this.intLowLevelOwnerToken = Optional.empty();
				}
				Imp.this.fixPartitioningExclusiveAccessController.addProcessNeededSignalable(Imp.this.isTask.asSignalable());
				Imp.this.fixSystemIdentifierExclusiveAccessController.addProcessNeededSignalable(Imp.this.isTask.asSignalable());
				Imp.this.fixConfigExclusiveAccessController.addProcessNeededSignalable(Imp.this.isTask.asSignalable());
				Imp.this.fixIpcServersExclusiveAccessController.addProcessNeededSignalable(Imp.this.isTask.asSignalable());
				Imp.this.fixSmtpClientsExclusiveAccessController.addProcessNeededSignalable(Imp.this.isTask.asSignalable());
				Imp.this.fixEventTransportsExclusiveAccessController.addProcessNeededSignalable(Imp.this.isTask.asSignalable());
				Imp.this.fixToDoTasksOptionsExclusiveAccessController.addProcessNeededSignalable(Imp.this.isTask.asSignalable());
				Imp.this.fixTracingOptionsExclusiveAccessController.addProcessNeededSignalable(Imp.this.isTask.asSignalable());
				// Every controller's process method must run on each pass, so the checks are
				// separate ifs rather than one short-circuiting expression. Skipping a call would
				// leave that controller unprocessed until the next wake-up.
				if (Imp.this.intLowLevelOwnerToken.isPresent()) {
					boolean lowLevelAccessNeeded = false;
					if (Imp.this.fixPartitioningExclusiveAccessController.processWhileLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
					}
					if (Imp.this.fixSystemIdentifierExclusiveAccessController.processWhileLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
					}
					if (Imp.this.fixConfigExclusiveAccessController.processWhileLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
					}
					if (Imp.this.fixIpcServersExclusiveAccessController.processWhileLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
					}
					if (Imp.this.fixSmtpClientsExclusiveAccessController.processWhileLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
					}
					if (Imp.this.fixEventTransportsExclusiveAccessController.processWhileLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
					}
					if (Imp.this.fixToDoTasksOptionsExclusiveAccessController.processWhileLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
					}
					if (Imp.this.fixTracingOptionsExclusiveAccessController.processWhileLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
					}
					// Release only when no controller still needs the low level access. The token
					// is not cleared here. It is dropped on a later pass, when the owner check
					// above finds it no longer owns access.
					if (!lowLevelAccessNeeded) {
						Imp.this.fixCsConfigurationService.value().releaseExclusiveAccess(Imp.this.intLowLevelOwnerToken.get());
					}
				}
				else {
					boolean lowLevelAccessNeeded = false;
					boolean lowLevelAccessEnforce = false;
					ExclusiveAccessPriority lowLevelAccessPriority = ExclusiveAccessPriority.STANDARD;
					if (Imp.this.fixPartitioningExclusiveAccessController.processWhileNotLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
						// Requests are merged across controllers. Enforce is ORed, starting from
						// false, and each controller may raise the priority from STANDARD. A
						// single acquire then serves all of them.
						lowLevelAccessEnforce = Imp.this.fixPartitioningExclusiveAccessController.orAcquireEnforce(lowLevelAccessEnforce);
						lowLevelAccessPriority = Imp.this.fixPartitioningExclusiveAccessController.orAcquirePriority(lowLevelAccessPriority);
					}
					if (Imp.this.fixSystemIdentifierExclusiveAccessController.processWhileNotLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
						lowLevelAccessEnforce = Imp.this.fixSystemIdentifierExclusiveAccessController.orAcquireEnforce(lowLevelAccessEnforce);
						lowLevelAccessPriority = Imp.this.fixSystemIdentifierExclusiveAccessController.orAcquirePriority(lowLevelAccessPriority);
					}
					if (Imp.this.fixConfigExclusiveAccessController.processWhileNotLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
						lowLevelAccessEnforce = Imp.this.fixConfigExclusiveAccessController.orAcquireEnforce(lowLevelAccessEnforce);
						lowLevelAccessPriority = Imp.this.fixConfigExclusiveAccessController.orAcquirePriority(lowLevelAccessPriority);
					}
					if (Imp.this.fixIpcServersExclusiveAccessController.processWhileNotLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
						lowLevelAccessEnforce = Imp.this.fixIpcServersExclusiveAccessController.orAcquireEnforce(lowLevelAccessEnforce);
						lowLevelAccessPriority = Imp.this.fixIpcServersExclusiveAccessController.orAcquirePriority(lowLevelAccessPriority);
					}
					if (Imp.this.fixSmtpClientsExclusiveAccessController.processWhileNotLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
						lowLevelAccessEnforce = Imp.this.fixSmtpClientsExclusiveAccessController.orAcquireEnforce(lowLevelAccessEnforce);
						lowLevelAccessPriority = Imp.this.fixSmtpClientsExclusiveAccessController.orAcquirePriority(lowLevelAccessPriority);
					}
					if (Imp.this.fixEventTransportsExclusiveAccessController.processWhileNotLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
						lowLevelAccessEnforce = Imp.this.fixEventTransportsExclusiveAccessController.orAcquireEnforce(lowLevelAccessEnforce);
						lowLevelAccessPriority = Imp.this.fixEventTransportsExclusiveAccessController.orAcquirePriority(lowLevelAccessPriority);
					}
					if (Imp.this.fixToDoTasksOptionsExclusiveAccessController.processWhileNotLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
						lowLevelAccessEnforce = Imp.this.fixToDoTasksOptionsExclusiveAccessController.orAcquireEnforce(lowLevelAccessEnforce);
						lowLevelAccessPriority = Imp.this.fixToDoTasksOptionsExclusiveAccessController.orAcquirePriority(lowLevelAccessPriority);
					}
					if (Imp.this.fixTracingOptionsExclusiveAccessController.processWhileNotLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
						lowLevelAccessEnforce = Imp.this.fixTracingOptionsExclusiveAccessController.orAcquireEnforce(lowLevelAccessEnforce);
						lowLevelAccessPriority = Imp.this.fixTracingOptionsExclusiveAccessController.orAcquirePriority(lowLevelAccessPriority);
					}
					if (lowLevelAccessNeeded) {
						// At most one acquire may be pending. The early return while a result is
						// outstanding, and its clearing in finally, keep this true.
						Asserts.assertNull(Imp.this.intLowLevelAcquireResult, "intLowLevelAcquireResult");
						Imp.this.isTrs.append(this.getClass(), "execute", "Aquiring low level exclusive access...");
						// The same fixed token is used for every acquire. Ownership is later
						// checked and released with it.
						Imp.this.intLowLevelAcquireResult = Imp.this.fixCsConfigurationService.value().acquireExclusiveAccess(Imp.this.fixLowLevelAcquireToken, lowLevelAccessEnforce, lowLevelAccessPriority);
						Imp.this.intLowLevelAcquireResult.addEndSignalable(Imp.this.isTask.asSignalable());
					}
				}
			}

			@Override
			public void leave() {
				Imp.this.fixCsConfigurationService.value().removeUpdatedSignalable(Imp.this.isTask.asSignalable());
			}
		}

	}

}
