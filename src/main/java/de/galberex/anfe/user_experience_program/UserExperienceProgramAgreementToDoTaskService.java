package de.galberex.anfe.user_experience_program;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

/**
 * The user experience program agreement to do task service.
 *
 */
public final class UserExperienceProgramAgreementToDoTaskService extends SyncHaltTaskTemplate
{
	/**
	 * The sort.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE, UserExperienceProgramAgreementToDoTaskService.class);

	/**
	 * Creates an instance.
	 *
	 * @param userExperienceProgramService the user experience program service
	 * @param anchorFactory the anchor factory
	 * @return the instance
	 */
	public static UserExperienceProgramAgreementToDoTaskService newInstance(
			UserExperienceProgramService userExperienceProgramService, TraceAnchorFactory anchorFactory)
	{
		final Imp imp = new Imp(userExperienceProgramService, anchorFactory);
		try {
			return new UserExperienceProgramAgreementToDoTaskService(imp);
		}
		finally {
			// The service template is expected to retain the implementation, so the local
			// reference is always released.
			References.cleanup(imp);
		}
	}

	/**
	 * Regular object constructor.
	 *
	 * @param imp the implementation
	 */
	private UserExperienceProgramAgreementToDoTaskService(Imp imp)
	{
		super(SORT, imp);
	}

	/**
	 * @see Imp#getValue()
	 */
	public PbOptional<UserExperienceProgramAgreementToDoTaskOptions> getValue()
	{
		synchronized (isMonitor) {
			checkReleased();

			return imp().getValue();
		}
	}

	/**
	 * @see Imp#addValueUpdatedSignalable(Signalable)
	 */
	public void addValueUpdatedSignalable(Signalable signalable)
	{
		PbArguments.checkNotNull(signalable, "signalable");

		synchronized (isMonitor) {
			checkReleased();

			imp().addValueUpdatedSignalable(signalable);
		}
	}

	/**
	 * @see Imp#removeValueUpdatedSignalable(Signalable)
	 */
	public void removeValueUpdatedSignalable(Signalable signalable)
	{
		PbArguments.checkNotNull(signalable, "signalable");

		synchronized (isMonitor) {
			checkReleased();

			imp().removeValueUpdatedSignalable(signalable);
		}
	}

	/**
	 * @see #imp
	 */
	private Imp imp()
	{
		return (Imp)imp;
	}

	/**
	 * The implementation.
	 */
	static final class Imp extends SyncHaltTaskTemplate.Imp
	{
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
				AnynodefeModule.INSTANCE, Imp.class);

		/**
		 * The internal user experience program service.
		 */
		private final UserExperienceProgramService fixUserExperienceProgramService;

		/**
		 * @see Imp#getValue()
		 */
		private PbOptional<UserExperienceProgramAgreementToDoTaskOptions> extValue = PbOptional.empty();

		/**
		 * @see Imp#addValueUpdatedSignalable(Signalable)
		 */
		private Signal extValueUpdatedSignal = Signal.newInstance();

		/**
		 * Regular object constructor.
		 *
		 * @param userExperienceProgramService the user experience program service
		 * @param anchorFactory the anchor factory
		 */
		private Imp(UserExperienceProgramService userExperienceProgramService, TraceAnchorFactory anchorFactory)
		{
			super(SORT, UserExperienceProgramAgreementToDoTaskService.class, anchorFactory);

			PbArguments.checkNotNull(userExperienceProgramService, "userExperienceProgramService");

			// Retained here and released in onReleaseImpl after the signalable is removed.
			fixUserExperienceProgramService = References.retain(userExperienceProgramService);
		}

		/**
		 * Gets the to do task options.
		 *
		 * @return the to do task options, if task must be shown to the user, otherwise {@link Optional#empty()}
		 */
		public PbOptional<UserExperienceProgramAgreementToDoTaskOptions> getValue()
		{
			synchronized (isMonitor) {
				checkReleased();

				// Empty means no agreement task is pending.
				return extValue;
			}
		}

		/**
		 * Adds a signalable which is signaled when the value is updated.
		 *
		 * @param signalable the signalable
		 */
		public void addValueUpdatedSignalable(Signalable signalable)
		{
			PbArguments.checkNotNull(signalable, "signalable");

			synchronized (isMonitor) {
				checkReleased();

				extValueUpdatedSignal.addSignalable(signalable);
			}
		}

		/**
		 * Removes a signalable which is signaled when the value is updated.
		 *
		 * @param signalable the signalable
		 */
		public void removeValueUpdatedSignalable(Signalable signalable)
		{
			PbArguments.checkNotNull(signalable, "signalable");

			synchronized (isMonitor) {
				checkReleased();

				extValueUpdatedSignal.removeSignalable(signalable);
			}
		}

		@Override
		protected void onReleaseImpl()
		{
			// Cleanup.
			fixUserExperienceProgramService.removeOptionsUpdatedSignalable(isTask.asSignalable());
			// Released only after the task signalable is unregistered, which needs a live service.
			References.cleanup(fixUserExperienceProgramService);

			super.onReleaseImpl();
		}

		@Override
		protected void startImpl()
		{
			// Start task.
			isTask.schedule();
		}

		protected void runImpl()
		{
			isTrs.append(getClass(), "run", "Checking...");

			// Add signalable.
			fixUserExperienceProgramService.addOptionsUpdatedSignalable(isTask.asSignalable());

			// Check set value.
			final PbOptional<UserExperienceProgramAgreementToDoTaskOptions> newValue;
			{
				final PbOptional<UserExperienceProgramAgreement> agreement = fixUserExperienceProgramService
						.getAgreement();

				// Any recorded agreement, agreed or declined, removes the need for the task.
				if (agreement.isPresent()) {
					isTrs.append(getClass(), "run", "No Task required.");
					newValue = PbOptional.empty();
				}
				else {
					isTrs.append(getClass(), "run", "Task required.");
					newValue = PbOptional.of(UserExperienceProgramAgreementToDoTaskOptions.getInstance());
				}
			}

			// Check if value must be changed.
			if (!newValue.equals(extValue)) {
				isTrs.append(getClass(), "run", "Value updated.");

				// Set value and notify signalable.
				extValue = newValue;
				extValueUpdatedSignal.setAsserted();
				// Each asserted signal is replaced by a fresh one, so waiters registered
				// afterwards wait for the next change; signalables added earlier stay on the old
				// asserted signal.
				extValueUpdatedSignal = Signal.newInstance();
			}
		}
	}
}
