/*
 * Runs up to two planned migrations as an asynchronous task, starting each one when the options
 * name it and removing it from the options once it ends. Callers write options into an external
 * copy and the task is scheduled; on each run the task adopts those options internally, reconciles
 * both migration slots, rebuilds the published to-do task options from the second migration, and
 * copies the possibly trimmed options back out. Each published value has its own signal, which is
 * asserted and then replaced on every change. Every public method locks the shared monitor and
 * fails once the object is released.
 */
package de.galberex.anfe.planned_migrations;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.planned_migrations.migration20210128.Migration20210128;
import de.galberex.anfe.planned_migrations.migration20210128.Migration20210128Options;
import de.galberex.anfe.planned_migrations.migration20210910.Migration20210910;
import de.galberex.anfe.planned_migrations.migration20210910.Migration20210910BackendMap;
import de.galberex.anfe.planned_migrations.migration20210910.Migration20210910ToDoTaskOptions;
import de.galberex.anfe.to_do_task.ToDoTaskOptionsSet;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

public final class PlannedMigrations extends AsyncHaltTaskTemplate
{
	public static final ReferenceCountedObjectSort SORT =
		ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE, PlannedMigrations.class);

	public static PlannedMigrations newInstance(
		final PlannedMigrationsOptions options,
		final BackendsService backendsService,
		final TraceAnchorFactory anchorFactory)
	{
		// The reference this factory holds on the new Imp is released in the finally block on both
		// success and failure, so after a successful return the Imp stays alive only through
		// whatever the superclass constructor keeps.
		final Imp imp = new Imp(options, backendsService, anchorFactory);
		try
		{
			return new PlannedMigrations(imp);
		}
		finally
		{
			References.cleanup(imp);
		}
	}

	private PlannedMigrations(final Imp imp)
	{
		super(SORT, imp);
	}

	public PlannedMigrationsOptions getOptions()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return imp().getOptions();
		}
	}

	public void setOptions(final PlannedMigrationsOptions options)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp().setOptions(options);
		}
	}

	public void addOptionsUpdatedSignalable(final Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp().addOptionsUpdatedSignalable(signalable);
		}
	}

	public void removeOptionsUpdatedSignalable(final Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp().removeOptionsUpdatedSignalable(signalable);
		}
	}

	public PbOptional<Migration20210128> getMigration20210128()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return imp().getMigration20210128();
		}
	}

	public PbOptional<Migration20210910> getMigration20210910()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return imp().getMigration20210910();
		}
	}

	public ToDoTaskOptionsSet getToDoTaskOptions()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return imp().getToDoTaskOptions();
		}
	}

	public void addToDoTaskOptionsUpdatedSignalable(final Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp().addToDoTaskOptionsUpdatedSignalable(signalable);
		}
	}

	public void removeToDoTaskOptionsUpdatedSignalable(
		final Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp().removeToDoTaskOptionsUpdatedSignalable(signalable);
		}
	}

	private Imp imp()
	{
		return (Imp)imp;
	}

	/**
	 * Holds all state; field prefixes separate the fixed service (fix), the state owned by the
	 * task run (int) and the values shown to callers (ext).
	 */
	private static final class Imp extends AsyncHaltTaskTemplate.Imp
	{
		public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(
				AnynodefeModule.INSTANCE, Imp.class);

		private final BackendsService fixBackendsService;

		/**
		 * Working copy of the options used by runImpl; it can differ from extOptions between a
		 * setOptions call and the next run, and runImpl may trim it when a migration ends.
		 */
		private PlannedMigrationsOptions intOptions;

		private PbOptional<Migration20210128> intMigration20210128 =
			PbOptional.empty();

		private PbOptional<Migration20210910> intMigration20210910 =
			PbOptional.empty();

		/**
		 * Value returned by getOptions and written by setOptions; runImpl overwrites it through
		 * externalizeOptions when the working copy changes.
		 */
		private PlannedMigrationsOptions extOptions;
		/**
		 * Replaced by a fresh Signal after each assertion, so a signalable added here is notified
		 * of one change only and must be added again to hear the next one.
		 */
		private Signal extOptionsUpdatedSignal = Signal.newInstance();

		private ToDoTaskOptionsSet extToDoTaskOptions =
			ToDoTaskOptionsSet.getEmptyInstance();

		private Signal extToDoTaskOptionsUpdatedSignal = Signal.newInstance();

		private Imp(
			final PlannedMigrationsOptions options,
			final BackendsService backendsService,
			final TraceAnchorFactory anchorFactory)
		{
			super(SORT, PlannedMigrations.class, anchorFactory);

			PbArguments.checkNotNull(options, "options");
			fixBackendsService =
				References.retain(backendsService);

			extOptions = options;
			intOptions = options;
		}

		public PlannedMigrationsOptions getOptions()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				return extOptions;
			}
		}

		public void setOptions(final PlannedMigrationsOptions options)
		{
			PbArguments.checkNotNull(options, "options");

			synchronized (isMonitor)
			{
				checkReleased();
				extOptions = options;
				// Only schedules a run; the new options take effect when runImpl copies them into
				// intOptions.
				isTask.schedule();
			}
		}

		public void addOptionsUpdatedSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				extOptionsUpdatedSignal.addSignalable(signalable);
			}
		}

		public void removeOptionsUpdatedSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				extOptionsUpdatedSignal.removeSignalable(signalable);
			}
		}

		public PbOptional<Migration20210128> getMigration20210128()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				// Returns its own retained reference, so the caller must release it independently
				// of this object.
				return References.retain(intMigration20210128);
			}
		}

		public PbOptional<Migration20210910> getMigration20210910()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				return References.retain(intMigration20210910);
			}
		}

		public ToDoTaskOptionsSet getToDoTaskOptions()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				return extToDoTaskOptions;
			}
		}

		public void addToDoTaskOptionsUpdatedSignalable(
			final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				extToDoTaskOptionsUpdatedSignal.addSignalable(signalable);
			}
		}

		public void removeToDoTaskOptionsUpdatedSignalable(
			final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				extToDoTaskOptionsUpdatedSignal.removeSignalable(signalable);
			}
		}

		@Override
		protected void startImpl()
		{
			isTask.schedule();
		}

		@Override
		protected void runImpl()
		{
			// A halt request takes precedence: no options are adopted and no migration is started
			// or cleaned up on this run.
			if (extHalt)
			{
				haltTask();
				return;
			}

			// The configuration is reported to the trace only when the adopted options actually
			// differ, not on every run.
			if (!intOptions.equals(extOptions))
			{
				intOptions = extOptions;
				isTrs.setConfiguration(intOptions.store());
			}

			final ToDoTaskOptionsSet.Builder newToDoTaskOptionsBuilder =
				ToDoTaskOptionsSet.Builder.newInstance();

			if (intMigration20210128.isPresent() &&
				intMigration20210128.get().isEnd())
			{
				// The slot is cleared only if the options still match the ones the migration ran
				// with. Example: migration started with options A and ended; if the options are
				// still A, the slot is removed and nothing restarts, but if they were changed to B
				// in the meantime, B stays and the next block starts a new migration with B on
				// this same run.
				if (intOptions.getMigration20210128().isPresent() &&
					intOptions.getMigration20210128().get().equals(
						intMigration20210128.get().getOptions()))
				{
					intOptions = intOptions.newBuilder().
						setMigration20210128(PbOptional.empty()).build();
				}

				intMigration20210128 = References.unset(intMigration20210128);
			}

			// A running migration is never replaced when its options change; a new one is created
			// only once the slot is empty, either initially or after the previous migration ended
			// above.
			if ((!intMigration20210128.isPresent()) &&
				intOptions.getMigration20210128().isPresent())
			{
				intMigration20210128 = References.set(
					intMigration20210128,
					Migration20210128.newInstance(
						intOptions.getMigration20210128().get(),
						fixBackendsService, isTrs.parentAnchorFactory()));

				// Ending the migration wakes this task so the finished migration can be collected
				// on a later run.
				intMigration20210128.get().addEndSignalable(
					isTask.asSignalable());
			}

			PbOptional<Migration20210910ToDoTaskOptions>
				migration20210910ToDoTaskOptions = PbOptional.empty();

			if (intMigration20210910.isPresent())
			{
				if (intMigration20210910.get().isEnd())
				{
					if (intOptions.getMigration20210910().isPresent() &&
						intOptions.getMigration20210910().get().equals(
							intMigration20210910.get().getOptions()))
					{
						intOptions = intOptions.newBuilder().
							setMigration20210910(PbOptional.empty()).build();
					}

					intMigration20210910 = References.unset(
						intMigration20210910);
				}
				else
				{
					// Added again on every run while the migration is active, and the current
					// to-do task options are read right after registering, so a change between
					// runs is not missed.
					intMigration20210910.get().
						addToDoTaskOptionsUpdatedSignalable(
							isTask.asSignalable());

					migration20210910ToDoTaskOptions =
						intMigration20210910.get().getToDoTaskOptions();
				}
			}

			if ((!intMigration20210910.isPresent()) &&
				intOptions.getMigration20210910().isPresent())
			{
				intMigration20210910 = References.set(
					intMigration20210910,
					Migration20210910.newInstance(
						intOptions.getMigration20210910().get(),
						fixBackendsService, isTrs.parentAnchorFactory()));

				intMigration20210910.get().
					addToDoTaskOptionsUpdatedSignalable(
						isTask.asSignalable());

				// Holds because the only earlier assignment happens when the migration is present
				// and not ended, and in that case this creation branch cannot run.
				PbAsserts.assertNotPresent(migration20210910ToDoTaskOptions,
					"migration20210910ToDoTaskOptions");
				migration20210910ToDoTaskOptions =
					intMigration20210910.get().getToDoTaskOptions();

				intMigration20210910.get().addEndSignalable(
					isTask.asSignalable());
			}

			if (migration20210910ToDoTaskOptions.isPresent())
			{
				newToDoTaskOptionsBuilder.add(
					migration20210910ToDoTaskOptions.get());
			}

			// The published set contains only the second migration's to-do task options, or
			// nothing when that migration is absent or has just ended.
			final ToDoTaskOptionsSet newToDoTaskOptions =
				newToDoTaskOptionsBuilder.build();

			// Subscribers are signalled only on a real change; an unchanged set leaves the current
			// signal in place.
			if (!extToDoTaskOptions.equals(newToDoTaskOptions))
			{
				extToDoTaskOptions = newToDoTaskOptions;
				extToDoTaskOptionsUpdatedSignal.setAsserted();
				extToDoTaskOptionsUpdatedSignal = Signal.newInstance();
			}

			// Runs last, so trimming done for an ended migration becomes visible to getOptions and
			// its subscribers within the same run.
			externalizeOptions();
		}

		@Override
		protected void onReleaseImpl()
		{
			// Signalables are detached before the migrations are released, so later events from
			// them no longer reach this task.
			if (intMigration20210128.isPresent())
			{
				intMigration20210128.get().removeEndSignalable(
					isTask.asSignalable());
			}

			if (intMigration20210910.isPresent())
			{
				intMigration20210910.get().
					removeToDoTaskOptionsUpdatedSignalable(
						isTask.asSignalable());

				intMigration20210910.get().removeEndSignalable(
					isTask.asSignalable());
			}

			// Subscribers are told the to-do task options became empty; if the set was already
			// empty, no signal fires.
			if (!extToDoTaskOptions.isEmpty())
			{
				extToDoTaskOptions = ToDoTaskOptionsSet.getEmptyInstance();
				extToDoTaskOptionsUpdatedSignal.setAsserted();
				extToDoTaskOptionsUpdatedSignal = Signal.newInstance();
			}

			References.cleanup(fixBackendsService);
			References.cleanup(intMigration20210128);
			References.cleanup(intMigration20210910);

			super.onReleaseImpl();
		}

		/**
		 * Publishes the working copy only when it differs from extOptions, then asserts and
		 * replaces the options signal.
		 */
		private void externalizeOptions()
		{
			if (!intOptions.equals(extOptions))
			{
				extOptions = intOptions;
				extOptionsUpdatedSignal.setAsserted();
				extOptionsUpdatedSignal = Signal.newInstance();
			}
		}
	}
}
