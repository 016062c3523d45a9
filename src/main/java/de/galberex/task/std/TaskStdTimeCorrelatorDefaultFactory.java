/*
 * Keeps one replaceable, process-wide factory that builds TaskTimeCorrelator objects wired to a
 * no-op trace anchor factory. _startup installs it, _shutdown clears it, getInstance reads it, and
 * setInstance swaps in another and returns the old one; every access goes through one lock.
 * getInstance and setInstance assert a current instance, so _startup must run first.
 */
package de.galberex.task.std;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultFactory;
import de.galberex.task.TaskTimeCorrelator;
import de.galberex.trace.NoOpTraceAnchorFactory;

public class TaskStdTimeCorrelatorDefaultFactory implements PbDefaultFactory<TaskTimeCorrelator> {

	/**
	 * Guards instance; all four static accessors lock on it.
	 */
	private static Object monitor = new Object();

	private static TaskStdTimeCorrelatorDefaultFactory instance;

	public static void _startup() {
		synchronized (monitor) {
			instance = new TaskStdTimeCorrelatorDefaultFactory();
		}
	}

	public static void _shutdown() {
		synchronized (monitor) {
			instance = null;
		}
	}

	public static TaskStdTimeCorrelatorDefaultFactory getInstance() {
		synchronized (monitor) {
			PbAsserts.assertNotNull(instance, "instance");
			return instance;
		}
	}

	public static TaskStdTimeCorrelatorDefaultFactory setInstance(TaskStdTimeCorrelatorDefaultFactory factoryInstance) {
		PbArguments.checkNotNull(factoryInstance, "factoryInstance");

		final TaskStdTimeCorrelatorDefaultFactory result;
		synchronized (monitor) {
			PbAsserts.assertNotNull(instance, "instance");
			result = instance;
			instance = factoryInstance;
		}
		return result;
	}

	@Override
	public TaskTimeCorrelator newInstance() {
		return TaskTimeCorrelator.newInstance(NoOpTraceAnchorFactory.instance());
	}
}
